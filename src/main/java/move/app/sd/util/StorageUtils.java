/*
 * Reports internal and external storage capacity, either as raw byte counts from StatFs or as
 * formatted strings. The long-returning methods query the data partition or the primary external
 * storage directory, and the external ones return 0 unless that storage is both mounted and
 * removable. The SD card string methods first look under /storage for a removable volume, then
 * fall back to primary external storage, and format the result through readableFileSize.
 */
package move.app.sd.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;

public class StorageUtils {

    /**
     * True only when the primary external storage is mounted and removable, so on a device whose
     * primary storage is built in, the external byte counts below return 0.
     */
    public static boolean externalMemoryAvailable() {
        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        return Environment.isExternalStorageRemovable() && isSDPresent;

    }

    /**
     * Free bytes on the data partition are available blocks times block size; 1,000,000 blocks of
     * 4096 bytes give 4,096,000,000. Both operands are long variables, so the product is computed
     * in long.
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Same calculation as above, using the total block count instead of the free one.
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getBlockCount();
        return availableBlocks * blockSize;
    }

    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }

    public static long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {

            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getBlockCount();

            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * Takes the first entry under /storage that the platform reports as removable, on API 21 and
     * later; an entry whose check throws is logged and skipped. Returns an empty string when
     * /storage cannot be listed or the found path no longer exists. With no removable entry it
     * returns the primary external storage's free space if that storage is removable, and 0
     * otherwise.
     */
    public static String getExternalSdCardAvailableSize() {
        final String PATH = "/storage";

        String physicalRemovableSDcardPath = "";

        File storageDir = new File(PATH);
        if (storageDir.exists()) {
            File[] files = storageDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.exists()) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(file)) {
                                physicalRemovableSDcardPath = file.getAbsolutePath();
                                break;
                            }
                        } catch (Exception ex) {
                            Log.e("TAG", ex.toString());
                        }
                    }
                }
            } else {
                return "";
            }
        }

        String sdCardSize = "";
        if (!physicalRemovableSDcardPath.isEmpty()) {
            File sdCard = new File(physicalRemovableSDcardPath);
            if (sdCard.exists()) {
                sdCardSize = availableSize(sdCard);
            }
        } else {
            if(externalMemoryAvailable()){
                sdCardSize =  availableSize(Environment.getExternalStorageDirectory());
            } else{
                sdCardSize = "0";
            }
        }

        return sdCardSize;
    }

    /**
     * Uses the same search and fallbacks as getExternalSdCardAvailableSize but reports total
     * capacity rather than free space.
     */
    public static String getExternalSdCardSize() {
        final String PATH = "/storage";

        String physicalRemovableSDcardPath = "";

        File storageDir = new File(PATH);
        if (storageDir.exists()) {
            File[] files = storageDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.exists()) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(file)) {
                                physicalRemovableSDcardPath = file.getAbsolutePath();
                                break;
                            }
                        } catch (Exception ex) {
                            Log.e("TAG", ex.toString());
                        }
                    }
                }
            } else {
                return "";
            }
        }

        String sdCardSize = "";
        if (!physicalRemovableSDcardPath.isEmpty()) {
            File sdCard = new File(physicalRemovableSDcardPath);
            if (sdCard.exists()) {
                sdCardSize = totalSize(sdCard);
            }
        } else {
            if(externalMemoryAvailable()){
                sdCardSize =  totalSize(Environment.getExternalStorageDirectory());
            } else{
                sdCardSize = "0";
            }
        }
        return sdCardSize;
    }

    // return total Size
    private static String totalSize(File root) {
        long blockSize, totalBlocks;
        StatFs stat = new StatFs(root.getPath());
        // The long getters exist from API 18; older releases use the int getters, whose values are
        // widened to long before multiplying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }

        long totalSize = blockSize * totalBlocks;
        return readableFileSize(totalSize);
    }

    // return available Space
    private static String availableSize(File root) {
        long blockSize, availBlocks;
        StatFs stat = new StatFs(root.getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availBlocks = stat.getAvailableBlocks();
        }

        // Available blocks are those usable by the app, so this can be less than the disk's raw
        // free space.
        long availableSpace = blockSize * availBlocks;
        return readableFileSize(availableSpace);
    }

    // Converts a byte Size into
    // human readable format
    private static String formatSize(long byteSize) {
        long kilobyte = 1024;
        long megabyte = kilobyte * 1024;
        String suffix = null;

        if (byteSize >= kilobyte) {
            suffix = "KB";
            byteSize = byteSize / kilobyte;
            if (byteSize >= kilobyte) {
                suffix = "MB";
                byteSize /= kilobyte;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(
                Long.toString(byteSize));

        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    public static String readableFileSize(long size) {
        // Zero and negative sizes give the bare string 0, with no unit.
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // The unit index is the integer part of the base-1024 logarithm: 1536 gives index 1 and
        // prints 1.5 kB, while 5368709120 gives index 3 and prints 5 GB.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}
