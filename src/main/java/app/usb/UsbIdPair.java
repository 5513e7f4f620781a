/*
 * Holds a vid and pid integer pair in public fields with matching getters.
 */
package app.usb;

public class UsbIdPair {

    public int vid;
    public int pid;
    public UsbIdPair(int vid, int pid) {
        this.vid = vid;
        this.pid = pid;
    }


    public int getPid() {
        return pid;
    }

    public int getVid() {
        return vid;
    }

}
