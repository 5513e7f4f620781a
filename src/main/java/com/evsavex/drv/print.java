/*
 * Wraps a native label-printer driver behind instance methods that check load and device state
 * before each native call. The static block sets a flag from the device manufacturer. load() uses
 * that flag or a caller override to decide whether to load the native library, and it may pick a
 * serial port path for one model. open() then gets a device handle, and close() releases it. The
 * static isLoadOk flag and the per-instance printerStatus gate the calls: a status below 2
 * triggers a status query, and the filter, font and open-by-config paths refuse to run below 3.
 * Most features go through two multiplexed native entry points chosen by a sub-command code, with
 * extra options packed bit by bit into int arguments.
 */
package com.evsavex.drv;

import app.print.label.CharArrayUtils;

import android.os.Build;

public class print {

	/**
	 * Plain holder of position, size and font cell dimensions, handed to the native PrintNString
	 * call in PrintString; it has no logic of its own.
	 */
	public static class GcRect {
		 public int x;
		 public int y;
		 public int bottom;
		 public int right;
	     public int width;
	     public int height;
	     public int font_w;
	     public int font_h;
	}

	/**
	 * Static, so every instance shares it; only the static initializer sets it, and load() reads
	 * it to decide whether to load the native library.
	 */
	public static  boolean isEvsavexDev = false;
	/**
	 * Static flag checked before native calls; disableLoad can clear it and resetLoadStatus
	 * restores it from isFirstLoadOk, so it can differ from the real load result.
	 */
	public static boolean isLoadOk=false;
	/**
	 * Holds the result of the last load() call; isLoadOk() reports this value, and disableLoad
	 * does not change it.
	 */
	public static boolean isFirstLoadOk=false;
	
	/**
	 * Zero until open() succeeds; isReady treats only positive values as an open device, so a -1
	 * from Drv_OpenDev leaves the instance not ready, and close() resets it to zero.
	 */
	private int deviceHandle;
	/**
	 * Drv_GetLanguageType returns the low nibble, and Drv_GetArabFmt_RightAlign reads bit 1 of the
	 * high nibble.
	 */
	private int languageType;
	
	/**
	 * Holds either a value read through SDK_GET_STATUS or, in open(), the new handle; both writers
	 * act only while it is below 2, so once it reaches 2 no method here changes it again.
	 */
	private       int     printerStatus = 0;
	/**
	 * Set together with devicePath only for one model in load(); open() uses the path-based open
	 * only when both are set.
	 */
	private       int     portType      = 0;
	private       String  devicePath    = null;
	/**
	 * Width given to load(), sent as the BufSize argument of the open-by-config call.
	 */
	private       int     maxWidth      = 0;
	

	static{
	        String cuManu = null;
	        char[] mManuDev = null;
	        
	        // The length check comes first so indexes 0 to 6 are always in range; each letter is
	        // compared in both cases, so the manufacturer match ignores case.
	        if (((cuManu=Build.MANUFACTURER) != null)&&(cuManu.length() == 7)){
	        	mManuDev = cuManu.toCharArray();
	        	if (((mManuDev[0] == 'g')||(mManuDev[0] == 'G')) 
	        	    &&((mManuDev[1] == 'o')||(mManuDev[1] == 'O'))
	        	    &&((mManuDev[2] == 'o')||(mManuDev[2] == 'O'))
	        	    &&((mManuDev[3] == 'd')||(mManuDev[3] == 'D'))
	        	    &&((mManuDev[4] == 'c')||(mManuDev[4] == 'C'))
	        	    &&((mManuDev[5] == 'o')||(mManuDev[5] == 'O'))
	        	    &&((mManuDev[6] == 'm')||(mManuDev[6] == 'M'))) {
	        		
	        		// Only a full seven-letter match sets the flag; for any other manufacturer,
	        		// load() needs IsCustDev true to proceed.
	        		isEvsavexDev = true;
	        	}
	        }

	 }
	    
	/**
	 * Queries the driver only while the status is below 2 and the library is loaded; after a value
	 * of 2 or more is stored, later calls do nothing.
	 */
	private void refreshStatus(){ 
	    if ((printerStatus < 2)&&(isLoadOk == true))
	    	printerStatus = GcIoCtrl(SDK_GET_STATUS, null, 0, null, 0, null);
	}
	
	/**
	 * Needs both a positive handle and the loaded flag, so guarded methods also return early after
	 * disableLoad even with an open device.
	 */
	private boolean isReady(){
		if (deviceHandle > 0&&(isLoadOk == true))
			return true;
		else 
			return false;
		}

	
    // IOCTL CMD
    private static final int QR_BARCODE_TYPE = 0x81;                                    // QR

	/**
	 * ENUM_* values serve as array indexes 0 to 3 and as zero or one arguments and return values
	 * in the methods below.
	 */
	private static final int ENUM_TWO	 	       = 0x2;
	private static final int ENUM_THREE	           = 0x3;
	private static final int ENUM_ZERO	           = 0x0;
	private static final int ENUM_ONE 	           = 0x1;
    private static final int CODE_0 		       = 0x0;
    private static final int CODE_1                = 0x1;
    private static final int CODE_2                = 0x2;
    private static final int CODE_3                = 0x3;
    private static final int CODE_4                = 0x4;
    private static final int CODE_5                = 0x5;
    private static final int CODE_6                = 0x6;
    private static final int CODE_7                = 0x7;
    private static final int CODE_8                = 0x8;
    private static final int CODE_9                = 0x9;
    private static final int CODE_10               = 0xA;                               
    private static final int SDK_BARCODE           = 0xB;                                // barcode
    private static final int CODE_12               = 0xC;
    private static final int CODE_13               = 0xD;
    private static final int CODE_14               = 0xE;
    private static final int CODE_15               = 0xF;
    private static final int CODE_16               = 0x10;                              
    private static final int CODE_17               = 0x11;                               
    private static final int CODE_18               = 0x12;
    private static final int CODE_19               = 0x13;
    private static final int CODE_20               = 0x14;
    private static final int CODE_21               = 0x15;
    private static final int CODE_22               = 0x16;
    private static final int CODE_23               = 0x17;
    private static final int CODE_24               = 0x18;
    private static final int CODE_25               = 0x19;
    private static final int CODE_26               = 0x1a;
    private static final int CODE_27               = 0x1B;
    private static final int CODE_28               = 0x1C;
    private static final int CODE_29               = 0x1D;
    private static final int CODE_30               = 0x1E;
    private static final int CODE_31               = 0x1F;
    private static final int CODE_32               = 0x20;
    private static final int CODE_33               = 0x21;
    private static final int CODE_34               = 0x22;
    private static final int CODE_35               = 0x23;
    private static final int CODE_36               = 0x24;
    private static final int CODE_37               = 0x25;
    private static final int CODE_38               = 0x26;
    private static final int CODE_39               = 0x27;
    private static final int CODE_40               = 0x28;
    private static final int CODE_41               = 0x29;
    private static final int CODE_42               = 0x2A;
    private static final int CODE_43               = 0x2B;
    private static final int CODE_44               = 0x2C;
    private static final int SDK_SET_LANGUAGE      = 0x2D;                               // 设置语言方式
    private static final int SDK_ARABIC_FORMAT     = 0x2E;                               // ARABIC Format
    private static final int SDK_CHECK_SPECIAL_CHAR = 0x2F;                                // check special char
    private static final int CODE_48               = 0x30;
    private static final int CODE_49               = 0x31;

    private static final int CODE_50               = 0x32;
    private static final int CODE_51               = 0x33;
    private static final int CODE_52               = 0x34;
    private static final int SDK_OPEN_DEV_BY_CONFIG = 0x35;                                // open device by config
    private static final int CODE_54               = 0x36;
    private static final int CODE_55               = 0x37;
    private static final int CODE_56               = 0x38;
    private static final int CODE_57               = 0x39;
    private static final int SDK_GET_LIB_VER       = 0x3A;                                // Get Lib Version
    private static final int SDK_GET_FW_VER        = 0x3B;                                // Get FW Version

    private static final int SDK_GET_STATUS        = 0x3C;                                // Get Status
    private static final int SDK_BMP_FILTER_INT    = 0x3D;                                // BMP Filter, int output
    private static final int SDK_BMP_FILTER_BYTE   = 0x3E;                                // BMP Filter, byte output
    private static final int SDK_SET_FONT_TYPE     = 0x3F;                                // SET FONT TYPE
    private static final int CODE_64               = 0x40;
	public  static final int SDK_BMP_FILTER_H_COM  = 0x41;                                // H Char Filter Com

	
    
	/**
	 * These natives are linked from the library loaded in load(); calling one that was never
	 * linked throws UnsatisfiedLinkError, which is why the public wrappers check isLoadOk first.
	 */
	private native static  int OpenPrnDev()  ;                         // 打开打印机设备 
	private native static void ClosePrnDev() ;                         // 关闭打印机设备 
	private native static  int SetPrnPower(int nPower);                // 设置电源 
    private native static  int prnFlushToDrv(); 
    private native static  int PrintNString(GcRect strRect, int Opt,  char[] InBuf, int[] OutSize, int[] lpElement, int AlignType);
    /**
     * Multiplexed entry: nSubCmd selects the operation, and the size arguments often carry packed
     * options rather than lengths, as the callers below show.
     */
    private native static  int GcIoCtrl(int nSubCmd, char[] InBuf, int BufSize,  char[] OutBuf, int OutBufSize, byte[] cConfig);
	private native static  int GcIoNewCtrl(int nSubCmd, int[] InBuf, int BufSize, int[] OutBuf, int OutBufSize, int Opt, byte[] cConfig);

    private native static  int prnGetStatus(int nMode);
    private native static  int prnSetPrintDensity(int bSave, int value);
    private native static  int prnSetPrintSpeed(int bSave, int value); 
    private native static  int prnWalk8Line();
    private native static  int prnSetMinBusyBuf(int nStartBuf, int nStopBuf);
	private native static  int GetPrnTemperature();
	private native static  int GetPrnMissPaperStaus();

	private native static  int PrintBmp(int x, int y, int cx, int cy, char []lpBmpData);
	private native static  int GetCharWidth(char ulCode, int FontSize);
	
    private native static  int prnOpenEcho(int nEnable);
    
	/**
	 * Does nothing but copy isLoadOk into isFirstLoadOk unless the manufacturer flag or IsCustDev
	 * is true; it must run before open(), since the other methods check isLoadOk.
	 */
	public void load(boolean IsCustDev,int width) {
		
		    char []  modeInfo_p = null;
		    char [] cuModel = null;
            
            if ((isEvsavexDev == true)||(IsCustDev == true)){
            	
            	modeInfo_p = Build.MODEL.toCharArray();
            	maxWidth = width;

            	// do-while(false) makes a breakable block: any mismatch in the five-character
            	// model check skips the port setup, leaving portType 0 and devicePath null so
            	// open() uses OpenPrnDev.
            	do{ 
            		       cuModel = modeInfo_p;
            		       if ((cuModel.length != 5) ||(cuModel[0] != 'G') || (cuModel[1] != 'T') ||(cuModel[2] != '8') || (cuModel[3] != '1') ||(cuModel[4] != 'H'))
            		       	   break;

            		       portType   = ENUM_ONE;
            			   devicePath = "/dev/ttyHS1";
         				 
            	} while (false);



            	// Catching Throwable also covers the UnsatisfiedLinkError that loadLibrary throws
            	// when the library is missing, leaving isLoadOk false instead of ending the app.
            	try{
        		             System.loadLibrary("btprn2_jni"); 
        		             isLoadOk=true;
        	      } catch(Throwable e) {
        		             isLoadOk=false;
        	      }
   
	         } 

             // Runs even when loading was skipped, so with neither flag set isFirstLoadOk takes
             // whatever isLoadOk held from an earlier call.
             print.isFirstLoadOk = isLoadOk;
	         
		
		
    }

	

	/**
	 * Repeat calls return the existing positive handle without reopening; it returns 0 when the
	 * library is not loaded.
	 */
	public int open() {
		if (deviceHandle > 0) return deviceHandle;
		if (isLoadOk == false) return 0;
		
		// With a configured path, the path bytes go through Drv_OpenDev, which returns -1 while
		// the status is below 3; otherwise the default native open is used.
		if  ((portType == ENUM_ONE)&&(devicePath != null))
			deviceHandle = Drv_OpenDev(devicePath.getBytes());
			else
		    this.deviceHandle = OpenPrnDev();
		// While the status is below 2 the handle itself becomes the status, so a handle of 3 or
		// more unlocks the gated calls; at 2 or more the stored language type is sent to the
		// driver again.
		if (printerStatus < 2) printerStatus = this.deviceHandle;
		if (printerStatus >= 2) Drv_SetLanguageType(languageType);   

		return this.deviceHandle;
	}
	
	/**
	 * Refreshes the status if it is below 2, returns 0 when not loaded and -1 below 3, and
	 * otherwise opens by config with devConfig_p as the config bytes and maxWidth as BufSize.
	 */
	public int Drv_OpenDev(byte[] devConfig_p){
		
		  if (isLoadOk == false) return 0;
	      
		  if (printerStatus < 2) refreshStatus();
		  
		  if (printerStatus < 3) return -1;

		  return GcIoNewCtrl(SDK_OPEN_DEV_BY_CONFIG,  null, maxWidth, null,  ENUM_ZERO, ENUM_ZERO, devConfig_p);
		  
	  }

	/**
	 * Reports isFirstLoadOk, the real load result, not the isLoadOk flag that disableLoad and
	 * resetLoadStatus toggle.
	 */
	public boolean isLoadOk() {
		return print.isFirstLoadOk;
	}
	
	/**
	 * Clears the shared static flag, so every instance stops making guarded native calls until
	 * resetLoadStatus runs.
	 */
	public void disableLoad(){
		isLoadOk=false;
	}
	
    public  void  resetLoadStatus(){
    
    	isLoadOk = print.isFirstLoadOk;
    }


	/**
	 * Calls the native close only when ready, but always zeroes the handle; printerStatus is left
	 * as it was, so the status-gated calls keep their last state.
	 */
	public void close() {
		if (this.isReady()) 
			ClosePrnDev();
        this.deviceHandle = 0;
	}

	
	/**
	 * Needs only the loaded library, not an open device, and returns -1 when not loaded, where
	 * most wrappers return 0.
	 */
	public int Drv_SetPrnPower(int OnOff) {   
		if (isLoadOk == true) return SetPrnPower(OnOff);
		else return -1;
	}

    //打印字符串
    public int PrintString(GcRect mGcRect, int nFormat, char[] strShow, int baseAddr, int[] strLen, int[] fontSize, int FontName){   
    	  // strLen[0] is the char count; a count below 1 or a device that is not ready returns 0
    	  // with no native call.
    	  if ((strLen[0] < ENUM_ONE)||(isReady() == false)) return ENUM_ZERO;

          char [] fontStr = null;
    	  // With baseAddr above 0, a fresh array of strLen[0] chars is filled by
    	  // CharArrayUtils.copyCharsAt from strShow at baseAddr, so baseAddr 4 and strLen[0] 3
    	  // send a three-char array; a baseAddr of 0 or less passes strShow as it is.
    	  if (baseAddr > ENUM_ZERO){
              fontStr = new char[strLen[0]];
              CharArrayUtils.copyCharsAt(fontStr, 0, strShow, baseAddr, strLen[0]);
              return PrintNString(mGcRect, nFormat, fontStr, strLen, fontSize, FontName);
             }
    	  else {
                return PrintNString(mGcRect, nFormat, strShow, strLen, fontSize, FontName);
    	  }

         
    }
    
    public boolean  Drv_GetArabFmt_RightAlign(){   
    	// Shift binds tighter than the masks: for languageType 0x21, (0x21>>4)&0xF is 2 and 2&2 is
    	// 2, so it returns false; for 0x01 the result is 0 and it returns true.
    	return ((languageType>>4&0xF&ENUM_TWO) <= ENUM_ZERO);

    }

    public int Drv_GetLanguageType(){  
    	return (languageType&0xF);
    }

    // low and high nibble of the type are passed to the driver separately
    public void Drv_SetLanguageType(int type) {  
    	     // The type is stored before the load check, so open() can send it later even when
    	     // this call made no native call.
    	     languageType = type;
             if (isLoadOk==false) return;
             // For type 0x21 the driver gets 1 as BufSize and 2 as OutBufSize.
             GcIoCtrl(SDK_SET_LANGUAGE, null, type&0xF, null, type>>4&0xF, null);
    }
    
    public  int Drv_ArabTextFormat(char[] inBuf, int inBufSize, char[] outBuf){   
    	if (isLoadOk==false) return ENUM_ZERO;
        // inBufSize goes as BufSize and ENUM_ZERO as OutBufSize; the native result is returned
        // unchanged.
        return GcIoCtrl(SDK_ARABIC_FORMAT, inBuf, inBufSize, outBuf, ENUM_ZERO, null);
    }
   
    
    public int Drv_CheckSpecialChar(int option, char[] inBuf, int stAddr, int InBufSize) {
    	    int argLen = ENUM_ZERO;
    	    // option takes the high 16 bits and stAddr the low 16 bits of one int passed as
    	    // OutBufSize; option 1 with stAddr 5 gives 0x00010005, and the masks drop bits outside
    	    // each half.
    	    argLen = (option<<16)&0xFFFF0000;
     	    argLen += stAddr&0xFFFF;
             		
            if (isLoadOk==false) return ENUM_ZERO;
            return GcIoCtrl(SDK_CHECK_SPECIAL_CHAR, inBuf, InBufSize, null, argLen, null);
    }
    
	/**
	 * Uses a fixed 64-char buffer; the native call returns the length used, and exactly that many
	 * chars are copied into the returned array; it returns null when not loaded.
	 */
	public char[] Drv_GetLibVer() {                                                //获取库版本 
		 int lenOut = 0;
    	 char [] cuBuffer = new char[64];
    	 char [] verInfo = null;
		 
    	 if (isLoadOk==false) return null;

         lenOut = GcIoCtrl(SDK_GET_LIB_VER, null, ENUM_ZERO, cuBuffer,  64, null);  
           
         verInfo = new char[lenOut];
         CharArrayUtils.copyChars(verInfo, cuBuffer, lenOut);
         
         return verInfo;
	}

	/**
	 * Works like Drv_GetLibVer but requires an open device instead of only the loaded library.
	 */
	public char[] Drv_GetPrnVer() {                                             //获取打印机版本 
		
		char [] cuBuffer = new char[64];
	    char [] cuFwInfo = null;
		
		 int lenOut = 0;;
		 
		 if (isReady() == false)    return null;

		 lenOut = GcIoCtrl(SDK_GET_FW_VER, null, ENUM_ZERO, cuBuffer, 64, null);
		 
		 cuFwInfo = new char[lenOut];
         CharArrayUtils.copyChars(cuFwInfo, cuBuffer, lenOut);

		 return cuFwInfo;
    }

	/**
	 * The three Drv_BmpHFilter overloads share one gate: w_h goes as OutBuf, clrSn as BufSize,
	 * cCnt as OutBufSize and outImg_p in the config slot; this one passes vIsPre unchanged as Opt.
	 */
	public int Drv_BmpHFilter(int[] inBmp_p, byte[] outImg_p, int[] w_h, int clrSn, int cCnt, int vIsPre) {

		       if (isLoadOk==false) return ENUM_ZERO;

		       if (printerStatus < 2) refreshStatus();

		       if (printerStatus < 3) return ENUM_ZERO;

		       return GcIoNewCtrl(SDK_BMP_FILTER_H_COM, inBmp_p, clrSn, w_h, cCnt, vIsPre, outImg_p);

	}
	
	public int Drv_BmpHFilter(int[] inBmp_p, byte[] outImg_p, int[] w_h, int clrSn, int cCnt, int vIsPre, int cuRange) {

		                if (isLoadOk==false) return ENUM_ZERO;

		                if (printerStatus < 2) refreshStatus();

		                if (printerStatus < 3) return ENUM_ZERO;

		                // vIsPre fills the low byte and cuRange byte 2 of Opt; vIsPre 1 with
		                // cuRange 0x20 gives 0x00200001.
		                return GcIoNewCtrl(SDK_BMP_FILTER_H_COM, inBmp_p, clrSn, w_h, cCnt, (vIsPre&0xFF) + ((cuRange&0xFF)<<16), outImg_p);

	}
	
public int Drv_BmpHFilter(int[] inBmp_p, byte[] outImg_p, int[] w_h, int clrSn, int cCnt, int vIsPre, int cuRange, int cMax, int cMin) {

		               if (isLoadOk==false) return ENUM_ZERO;

		               if (printerStatus < 2) refreshStatus();

		               if (printerStatus < 3) return ENUM_ZERO;

		              // Opt layout is vIsPre in bits 0 to 7, cMin in 8 to 15, cuRange in 16 to 23
		              // and cMax in 24 to 31; values 1, 0x10, 0x20 and 0xF0 give 0xF0201001, a
		              // negative int with the same bits.
		              return GcIoNewCtrl(SDK_BMP_FILTER_H_COM, inBmp_p, clrSn, w_h, cCnt, (vIsPre&0xFF) + ((cuRange&0xFF)<<16) + ((cMin&0xFF)<<8) + ((cMax&0xFF)<<24), outImg_p);

	     
	  }
	
/**
 * Byte-output form: OutBuf is null, dimSn goes as OutBufSize, cCnt as Opt, and outImg_p takes the
 * config slot.
 */
public int Drv_BmpFilter(int[] inBmp_p, byte[] outImg_p, int clrSn, int dimSn, int cCnt) {
             if (isLoadOk==false) return ENUM_ZERO;

             if (printerStatus < 2) refreshStatus();

             if (printerStatus < 3) return ENUM_ZERO;

             return GcIoNewCtrl(SDK_BMP_FILTER_BYTE, inBmp_p, clrSn, null, dimSn, cCnt, outImg_p);
         
           

}
		
public int Drv_BmpFilter(int[] inBmp_p, byte[] outImg_p, int clrSn, int dimSn, int cCnt, int cuRange) {
     if (isLoadOk==false) return ENUM_ZERO;

     if (printerStatus < 2) refreshStatus();

     if (printerStatus < 3) return ENUM_ZERO;

     // Packs like the matching Drv_BmpHFilter overload, with cCnt in the low byte in place of
     // vIsPre.
     return GcIoNewCtrl(SDK_BMP_FILTER_BYTE, inBmp_p, clrSn, null, dimSn, (cCnt&0xFF) + ((cuRange&0xFF)<<16), outImg_p);
     

}
	
public int Drv_BmpFilter(int[] inBmp_p, byte[] outImg_p, int clrSn, int dimSn, int cCnt, int cuRange, int cMax, int cMin) {
     if (isLoadOk==false) return ENUM_ZERO;

     if (printerStatus < 2) refreshStatus();

     if (printerStatus < 3) return ENUM_ZERO;

     return GcIoNewCtrl(SDK_BMP_FILTER_BYTE, inBmp_p, clrSn, null, dimSn, (cCnt&0xFF) + ((cuRange&0xFF)<<16) + ((cMin&0xFF)<<8) + ((cMax&0xFF)<<24), outImg_p);


}

	
	/**
	 * Int-output form: outBmp_p goes as OutBuf and the config slot is null; the gating and packing
	 * match the byte-output overloads.
	 */
	public int Drv_BmpFilter (int[] inBmp_p, int[] outBmp_p, int clrSn, int dimSn, int cCnt) {
        if (isLoadOk==false) return ENUM_ZERO;

        if (printerStatus < 2) refreshStatus();

        if (printerStatus < 3) return ENUM_ZERO;

       return GcIoNewCtrl(SDK_BMP_FILTER_INT, inBmp_p, clrSn, outBmp_p, dimSn, cCnt, null);

	}
		
	public int Drv_BmpFilter (int[] inBmp_p, int[] outBmp_p, int clrSn, int dimSn, int cCnt, int cuRange) {
	     	if (isLoadOk==false) return ENUM_ZERO;
	
	        if (printerStatus < 2) refreshStatus();
	
	        if (printerStatus < 3) return ENUM_ZERO;

	       return GcIoNewCtrl(SDK_BMP_FILTER_INT, inBmp_p, clrSn, outBmp_p, dimSn, (cCnt&0xFF) + ((cuRange&0xFF)<<16), null);

	}
	
	public int Drv_BmpFilter(int[] inBmp_p, int[] outBmp_p, int clrSn, int dimSn, int cCnt, int cuRange, int cMax, int cMin) {
		
		                if (isLoadOk==false) return ENUM_ZERO;

		                if (printerStatus < 2) refreshStatus();

		                if (printerStatus < 3) return ENUM_ZERO;

		               return GcIoNewCtrl(SDK_BMP_FILTER_INT, inBmp_p, clrSn, outBmp_p, dimSn, (cCnt&0xFF) + ((cuRange&0xFF)<<16) + ((cMin&0xFF)<<8) + ((cMax&0xFF)<<24), null);

	}
	
    /**
     * The font id rides in the BufSize slot; the native result is discarded, so the caller gets no
     * failure signal.
     */
    public void Drv_SetFontType(int font_id) {
		        if (isLoadOk==false) return;

		        if (printerStatus < 2) refreshStatus();

				if (printerStatus < 3) return;

				GcIoNewCtrl(SDK_SET_FONT_TYPE, null, font_id, null,  ENUM_ZERO, ENUM_ZERO, null);

	}
	
	/**
	 * mBarCodeData goes as the input buffer, mWide as BufSize and mBitMap as the output buffer,
	 * with type and height sharing OutBufSize.
	 */
	public int Drv_Alg_BarCode(char [] mBarCodeData, char []mBitMap, int mWide, int mHight, int mType){   
	    	 
        int mHeightType = ENUM_ZERO; 
        
        // type in the high half, height in the low half
        mHeightType = (mType<<16)&0xFFFF0000;
        // For QR type 0x81 and height 0 the packed value is 0x00810000; heights above 0xFFFF are
        // cut to their low 16 bits.
        mHeightType += (mHight&0xFFFF);
        
    	if (isLoadOk==false) return ENUM_ZERO;
        return GcIoCtrl(SDK_BARCODE, mBarCodeData, mWide, mBitMap, mHeightType, null);       
    }
	
	/**
	 * Sends QR settings as a four-char input through the barcode call with zero width and height;
	 * the four-char BitMap only fills the output slot, and the result is discarded.
	 */
	public void Drv_Alg_QRCode_Parameter(int nErrLevel, int nVer, int bAutoExtent, int nMaskingNo) {
        char []pData = new char[4];
    	char []BitMap = new char[4];
     	pData[ENUM_ZERO] = (char)nErrLevel;
     	pData[ENUM_ONE] = (char)nVer;
     	pData[ENUM_TWO] = (char)bAutoExtent;
     	pData[ENUM_THREE] = (char)(nMaskingNo+ENUM_ONE);            // masking number is sent offset by one

     	Drv_Alg_BarCode(pData,BitMap,ENUM_ZERO,ENUM_ZERO,QR_BARCODE_TYPE);
    }
	
	
	   /**
	    * These wrappers forward only when isReady, otherwise they return 0, which a caller cannot
	    * tell apart from a native result of 0.
	    */
	   public int Drv_prnFlushToDrv(){        
		   if (isReady()) return prnFlushToDrv(); else return ENUM_ZERO;          
		      }

	   public int Drv_prnGetStatus(int nMode){  
		   if (isReady()) return prnGetStatus(nMode); else return ENUM_ZERO;  	                  
		         }

	   public int Drv_prnSetPrintDensity(int bSave, int value){  
		   if (isReady()) return prnSetPrintDensity(bSave, value); else return ENUM_ZERO;  	                  
		       }

	   public int Drv_prnSetPrintSpeed(int bSave, int value){  
		   if (isReady()) return prnSetPrintSpeed(bSave, value); else return ENUM_ZERO;  	                  
		   } 

	   public int Drv_prnWalk8Line(){  
		   if (isReady()) return prnWalk8Line(); else return ENUM_ZERO;  	                  
		   } 

	   public int Drv_GetPrnTemperature(){  
		   if (isReady()) return GetPrnTemperature(); else return ENUM_ZERO; 	                  
		   } 
	   
	   public int Drv_prnSetMinBusyBuf(int nStartBuf, int nStopBuf){  
		   if (isReady()) return prnSetMinBusyBuf(nStartBuf, nStopBuf); else return ENUM_ZERO;  	                  
		   } 

	   public int Drv_GetPrnMissPaperStatus(){  
		   if (isReady()) return GetPrnMissPaperStaus(); else return ENUM_ZERO;  	                  
		   }

	   public int Drv_PrintBmp(int x, int y, int cx, int cy, char []lpBmpData){  
		   if (isReady()) return PrintBmp(x, y, cx, cy, lpBmpData); else return ENUM_ZERO;  	                  
		   } 

	   /**
	    * Unlike the wrappers around it, this needs only the loaded library, not an open device.
	    */
	   public int Drv_GetCharWidth(char ulCode, int FontSize){  
		   if (isLoadOk) return GetCharWidth(ulCode, FontSize); else return ENUM_ZERO;  	                  
		   } 

	   public int Drv_prnOpenEcho(int nEnable){  
		   if (isReady()) return prnOpenEcho(nEnable); else return ENUM_ZERO;  	                  
		   }

}
