/*
 * Reads a file's length and formats byte counts as text, with units that step by 1024.
 */
package move.app.sd.util;

import java.io.File;
import java.text.DecimalFormat;

public class AppSize {
    /**
     * Returns the length in bytes as a double, or 0 when the path does not exist.
     */
    public static Double getSize(String file_path) {
        File file;
        double file_size;
        file = new File(file_path);
        if (file.exists()) {
            file_size = file.length();
        } else {
            file_size = 0;
        }
        return file_size;
    }

    /**
     * Units change only when the size is strictly above a threshold: 1536 gives 1.5 KB, while
     * exactly 1048576 stays at 1024 KB. The ###.## pattern keeps up to two decimals and drops
     * trailing zeros.
     */
    public static String sizeString(Double file_size) {
        String unit = "Bytes";
        if (file_size > 1048576 * 1024) {
            file_size = file_size / (1048576 * 1024);
            unit = "GB";
        } else if (file_size > 1048576) {
            file_size = file_size / 1048576;
            unit = "MB";
        } else if (file_size > 1024) {
            file_size = file_size / 1024;
            unit = "KB";
        }
        DecimalFormat df = new DecimalFormat("###.##");
        return df.format(file_size) + " " + unit;
    }

    /**
     * Gives the same result as sizeString(getSize(path)); a missing file yields 0 Bytes.
     */
    public static String calculateSize(String file_path) {
        File file;
        double file_size;
        String unit = "Bytes";
        file = new File(file_path);
        if (file.exists()) {
            file_size = file.length();
            if (file_size > 1048576 * 1024) {
                file_size = file_size / (1048576 * 1024);
                unit = "GB";
            } else if (file_size > 1048576) {
                file_size = file_size / 1048576;
                unit = "MB";
            } else if (file_size > 1024) {
                file_size = file_size / 1024;
                unit = "KB";
            }
        } else {
            file_size = 0;
        }
        DecimalFormat df = new DecimalFormat("###.##");
        return df.format(file_size) + " " + unit;
    }
}
