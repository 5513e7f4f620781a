package app.print.label;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;

public class MemoryFileUtil {

    /**
     * Returns null on any failure, including null data. The memory file is always closed, so the
     * result is a duplicate that outlives it.
     */
    public static ParcelFileDescriptor createDescriptor(String name, byte[] data) {
        ParcelFileDescriptor pfd = null;
        MemoryFile mfile = null;
        try {
            mfile = new MemoryFile(name, data.length);
            mfile.allowPurging(true); // Try to enforce unpinning.
            mfile.writeBytes(data, 0, 0, data.length); // Fill the memory file
            pfd = duplicateDescriptor(mfile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeQuietly(mfile, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pfd;
    }

    /**
     * Gets the MemoryFile's descriptor through reflection and returns a duplicate of it,
     * so that it stays valid after the MemoryFile is closed.
     *
     * @return a copy of parcelFileDescriptor for the passed memoryFile.
     */
    private static ParcelFileDescriptor duplicateDescriptor(MemoryFile memoryFile) {
        // Any failed reflection or dup step returns null instead of throwing.
        try {
            Method methodGetFileDescriptor = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
            methodGetFileDescriptor.setAccessible(true);
            return ParcelFileDescriptor.dup((FileDescriptor) methodGetFileDescriptor.invoke(memoryFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Either argument may be null. The descriptor is closed before the memory file.
     */
    public static void closeQuietly(MemoryFile memoryFile, ParcelFileDescriptor pfd) {
        if (pfd != null) {
            try {
                pfd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (memoryFile != null) {
            memoryFile.close();
        }

    }
}
