// Stand-in for the device's storage statistics (android.os.StatFs), a Robolectric shadow: Robolectric's
// own reports 0 bytes free everywhere, so every sender refuses its file; this one answers the real
// space of the folder's file system, in 4 KiB blocks. A device folder the host lacks (such as /data)
// is answered by its nearest existing parent.
package host;

import android.os.StatFs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(StatFs.class)
public class FreeSpaceStatFs {

    private static final int BLOCK_SIZE = 4096;

    private File folder;

    @Implementation
    protected void __constructor__(String path) {
        restat(path);
    }

    @Implementation
    protected void restat(String path) {
        folder = new File(path).getAbsoluteFile();
        // A missing path is answered by a parent here, where the platform's StatFs throws
        // IllegalArgumentException.
        while (!folder.exists() && folder.getParentFile() != null) {
            folder = folder.getParentFile();
        }
    }

    @Implementation
    protected long getAvailableBytes() {
        return folder.getUsableSpace();
    }

    @Implementation
    protected long getFreeBytes() {
        return folder.getFreeSpace();
    }

    @Implementation
    protected long getTotalBytes() {
        return folder.getTotalSpace();
    }

    @Implementation
    protected int getBlockSize() {
        return BLOCK_SIZE;
    }

    @Implementation
    protected long getBlockSizeLong() {
        return BLOCK_SIZE;
    }

    @Implementation
    protected int getBlockCount() {
        return (int) getBlockCountLong();
    }

    @Implementation
    protected long getBlockCountLong() {
        return getTotalBytes() / BLOCK_SIZE;
    }

    @Implementation
    protected int getFreeBlocks() {
        return (int) getFreeBlocksLong();
    }

    @Implementation
    protected long getFreeBlocksLong() {
        return getFreeBytes() / BLOCK_SIZE;
    }

    @Implementation
    protected int getAvailableBlocks() {
        return (int) getAvailableBlocksLong();
    }

    @Implementation
    protected long getAvailableBlocksLong() {
        return getAvailableBytes() / BLOCK_SIZE;
    }
}
