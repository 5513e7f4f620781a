/*
 * Adapts the PrinterDriver calls to a USB print engine chosen by vendor and product id. Text
 * columns, barcodes and bitmaps become PrintItem objects in a shared queue, which the flush calls
 * hand to the engine in one batch. Settings are held in fields, applied when connect builds the
 * engine, and forwarded at once when an engine already exists. One lock object guards the queue
 * and the engine reference, and a flush with no engine discards the queued items.
 */
package app.printer.usb;

import app.print.label.PrintItem;
import app.printer.PrinterDriver;
import app.printer4.PrinterLauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.evsavex.gcprinter.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

public class UsbPrinter extends PrinterDriver {
  /**
   * Set by connect and cleared only by a successful disconnect; every method that touches it
   * checks for null.
   */
  private UsbPrintEngine engine = null;
  
  /**
   * A value of 0 means unset; createEngine passes only positive widths to the engine.
   */
  private int maxWidth = 0;
  
  private boolean forceMaxWidth = false;
  
  private boolean hasHandler = false;
  
  private int layoutMode = 0;
  
  /**
   * A flush assigns a fresh list rather than clearing this one, so a batch already given to the
   * engine is left untouched here.
   */
  private List<PrintItem> printItems = new ArrayList<>();
  
  /**
   * Guards engine and printItems together.
   */
  private final Object lock = new Object();
  
  private int vendorId = 0;
  
  private int productId = 0;
  
  /**
   * Used by the engine from its creation until setColorType changes it.
   */
  private int colorType = 4;
  
  public UsbPrinter(int vid, int pid) {
    this.vendorId = vid;
    this.productId = pid;
  }
  
  /**
   * Runs only inside connect's lock. It replays the stored settings so that configuration done
   * before connect takes effect on the new engine.
   */
  private void createEngine(Context context) {
    this.engine = new UsbPrintEngine(context);
    this.engine.setLayoutMode(this.layoutMode);
    if (this.maxWidth > 0)
      this.engine.setMaxWidth(this.maxWidth, this.forceMaxWidth); 
    this.engine.setHasHandler(this.hasHandler);
    this.engine.setColorType(this.colorType);
  }
  
  // Maps the caller's font index to the engine's word size; unlisted values pass through unchanged.
  private int mapFontSize(int font) {
    switch (font) {
      default:
        return font;
      case 0:
        return 1;
      case 7:
        return 6;
      case 8:
        return 7;
      case 9:
        return 8;
      case 10:
        return 9;
      // 6 leaves the switch and reaches the final return, giving 0. For example 9 gives 8, and 4
      // stays 4.
      case 6:
        break;
    } 
    return 0;
  }
  
  public void setColorType(int colorType) {
    // Stored even without an engine, so createEngine applies it later.
    this.colorType = colorType;
    synchronized (this.lock) {
      if (this.engine != null)
        this.engine.setColorType(this.colorType); 
      return;
    } 
  }
  
  @Override
  public int connect(Context context, ServiceCallback serviceCallback) {
    // No engine is created for a null context, so connect can be retried.
    if (context == null)
      return 0; 
    synchronized (this.lock) {
      // Once an engine exists, even one whose connect failed, this only reports its state and
      // never reconnects. Only disconnect can clear the engine.
      if (this.engine != null) {
        if (this.engine.isConnected())
          return 1; 
        return 0;
      } 
      createEngine(context);
      boolean connected = this.engine.connect(this.vendorId, this.productId, serviceCallback);
      if (connected)
        return 1; 
    } 
    return 0;
  }
  
  @Override
  public void disconnect(boolean isForce) {
    // Runs before the lock and whether or not an engine exists.
    PrinterLauncher.clearListener();
    synchronized (this.lock) {
      // The engine is kept when close returns false, and connect then only reports that engine's
      // state.
      if (this.engine != null && this.engine.close(isForce))
        this.engine = null; 
      return;
    } 
  }
  
  @Override
  public boolean isDeviceSupported() {
    return true;
  }
  
  @Override
  public void printJson(String json) {}
  
  @Override
  public void printThreeColumnsInverse(String strLeft, int fontLeft, String strMid, int fontMid, String strRight, int fontRight, boolean isInverse) {
    // Marks whether the row has started yet. The first non-empty column gets true and later ones
    // false; with only a right column, that item gets true.
    boolean newLine = true;
    if (!TextUtils.isEmpty(strLeft)) {
      PrintItem leftItem = new PrintItem();
      leftItem.setText(strLeft);
      leftItem.setWordSize(mapFontSize(fontLeft));
      // Column alignments are fixed: 1 left, 2 middle, 3 right.
      leftItem.setAlign(1);
      leftItem.setPrintType(0);
      leftItem.setInverse(isInverse);
      leftItem.setNewLine(true);
      newLine = false;
      synchronized (this.lock) {
        this.printItems.add(leftItem);
      } 
    } 
    if (!TextUtils.isEmpty(strMid)) {
      PrintItem midItem = new PrintItem();
      // In mode 1 the middle column gets a leading space
      if (this.layoutMode == 1 && strMid.charAt(0) != ' ') {
        midItem.setText(" " + strMid);
      } else {
        midItem.setText(strMid);
      } 
      midItem.setWordSize(mapFontSize(fontMid));
      midItem.setAlign(2);
      midItem.setPrintType(0);
      midItem.setInverse(isInverse);
      midItem.setNewLine(newLine);
      newLine = false;
      synchronized (this.lock) {
        this.printItems.add(midItem);
      } 
    } 
    if (!TextUtils.isEmpty(strRight)) {
      PrintItem rightItem = new PrintItem();
      rightItem.setText(strRight);
      rightItem.setWordSize(mapFontSize(fontRight));
      rightItem.setAlign(3);
      rightItem.setPrintType(0);
      rightItem.setInverse(isInverse);
      rightItem.setNewLine(newLine);
      synchronized (this.lock) {
        this.printItems.add(rightItem);
      } 
    } 
  }
  
  @Override
  public void printThreeColumns(String strLeft, int fontLeft, String strMid, int fontMid, String strRight, int fontRight) {
    printThreeColumnsInverse(strLeft, fontLeft, strMid, fontMid, strRight, fontRight, false);
  }
  
  @Override
  public void drawBarcode(String str, int align, int type, int height) {
    PrintItem printItem = new PrintItem();
    printItem.setBarcodeType(type);
    printItem.setText(str);
    printItem.setAlign(align);
    // The height is stored as word size for print type 2, and setLine marks the barcode as its own
    // line.
    printItem.setWordSize(height);
    printItem.setLine(true);
    printItem.setPrintType(2);
    synchronized (this.lock) {
      this.printItems.add(printItem);
    } 
  }
  
  @Override
  public void printObject(Object info) {
    // Unchecked cast: a non-List throws ClassCastException, while null or empty input returns
    // without touching the queue.
    List<PrintItem> list = (List)info;
    if (list == null)
      return; 
    if (list.size() < 1)
      return; 
    synchronized (this.lock) {
      this.printItems.addAll(list);
    } 
  }
  
  @Override
  public void printQueued(boolean bAutoWalkingPaper) {
    synchronized (this.lock) {
      // No engine call is made when nothing is queued.
      if (!this.printItems.isEmpty()) {
        if (this.engine != null)
          this.engine.print(this.printItems, bAutoWalkingPaper); 
        // The queue is reset even with no engine, so its items are lost.
        this.printItems = new ArrayList<>();
      } 
      return;
    } 
  }
  
  @Override
  public void drawBitmap(Bitmap bitmap, int align, boolean bAutoWalkingPaper) {
    PrintItem printItem = new PrintItem();
    printItem.setBitmap(bitmap);
    printItem.setAlign(align);
    printItem.setWordSize(0);
    printItem.setPrintType(1);
    printItem.setNewLine(true);
    synchronized (this.lock) {
      this.printItems.add(printItem);
      // When the flag is false the bitmap stays queued until another flush.
      if (bAutoWalkingPaper) {
        if (this.engine != null)
          this.engine.print(this.printItems, bAutoWalkingPaper); 
        this.printItems = new ArrayList<>();
      } 
      return;
    } 
  }
  
  @Override
  public void printBitmap(Bitmap bitmap) {
    if (bitmap != null) {
      PrintItem printItem = new PrintItem();
      printItem.setBitmap(bitmap);
      printItem.setAlign(0);
      printItem.setWordSize(0);
      printItem.setPrintType(1);
      printItem.setNewLine(true);
      synchronized (this.lock) {
        this.printItems.add(printItem);
        // Calls the print overload without the paper flag.
        if (this.engine != null)
          this.engine.print(this.printItems); 
        this.printItems = new ArrayList<>();
      } 
    } else {
      // No bitmap: just flush whatever is queued
      synchronized (this.lock) {
        if (!this.printItems.isEmpty()) {
          if (this.engine != null)
            this.engine.print(this.printItems); 
          this.printItems = new ArrayList<>();
        } 
      } 
    } 
  }
  
  @Override
  public boolean openCashBox() {
    // Returns false when there is no engine.
    synchronized (this.lock) {
      if (this.engine != null)
        return this.engine.openCashBox(); 
      return false;
    } 
  }
  
  @Override
  public boolean showLcdBitmap(Bitmap bitmap) {
    return false;
  }
  
  @Override
  public Context getContext() {
    // Returns null before connect and after disconnect has dropped the engine.
    if (this.engine != null)
      return this.engine.getContext(); 
    return null;
  }
  
  @Override
  public void setMaxWidth(int maxWidth, boolean isForce) {
    this.forceMaxWidth = isForce;
    synchronized (this.lock) {
      // Stored also while an engine exists, so an engine created later gets the same width.
      this.maxWidth = maxWidth;
      // Non-positive widths go straight to an existing engine, though createEngine would skip
      // them.
      if (this.engine != null) {
        this.engine.setMaxWidth(maxWidth, this.forceMaxWidth);
      } 
      return;
    } 
  }
  
  @Override
  public void setHandler(Handler handler) {
    // Only the presence of a handler is recorded, not the Handler itself.
    this.hasHandler = handler != null;
    synchronized (this.lock) {
      if (this.engine != null)
        this.engine.setHasHandler(this.hasHandler); 
      return;
    } 
  }
  
  @Override
  public int getStatus() {
    synchronized (this.lock) {
      if (this.engine != null)
        return this.engine.getStatus(); 
      // Returns 0 when there is no engine.
      return 0;
    } 
  }
  
  @Override
  public void printBitmapAligned(Bitmap bitmap, int align, boolean bAutoWalkingPaper) {
    PrintItem printItem = new PrintItem();
    printItem.setBitmap(bitmap);
    printItem.setAlign(align);
    printItem.setWordSize(0);
    printItem.setPrintType(1);
    printItem.setNewLine(true);
    // Always flushes every queued item with this bitmap at the end; bAutoWalkingPaper only goes to
    // the engine.
    synchronized (this.lock) {
      this.printItems.add(printItem);
      if (this.engine != null)
        this.engine.print(this.printItems, bAutoWalkingPaper); 
      this.printItems = new ArrayList<>();
    } 
  }
  
  @Override
  public void setLayoutMode(int mode) {
    // printThreeColumnsInverse also reads this to decide whether the middle text gets a leading
    // space.
    this.layoutMode = mode;
    synchronized (this.lock) {
      if (this.engine != null)
        this.engine.setLayoutMode(this.layoutMode);
    }
  }
}
