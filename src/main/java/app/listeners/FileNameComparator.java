/*
 * Orders File objects with directories before files, then by name using String.compareTo, which is
 * case-sensitive. Both branches of the mode switch run the same code, so every mode value gives
 * this same ordering.
 */
package app.listeners;

import java.io.File;
import java.util.Comparator;

public final class FileNameComparator implements Comparator {
    public final int mode;

    @Override
    public int compare(Object obj, Object obj2) {
        File file1;
        File file2;
        switch (this.mode) {
            case 0:
                file1 = (File) obj;
                file2 = (File) obj2;
                // A path that is neither a directory nor a file, such as one that does not exist,
                // falls through to the name comparison.
                if (file1.isDirectory() && file2.isFile()) {
                    return -1;
                }
                if (file1.isFile() && file2.isDirectory()) {
                    return 1;
                }
                return file1.getName().compareTo(file2.getName());
            default:
                file1 = (File) obj;
                file2 = (File) obj2;
                if (file1.isDirectory() && file2.isFile()) {
                    return -1;
                }
                if (file1.isFile() && file2.isDirectory()) {
                    return 1;
                }
                return file1.getName().compareTo(file2.getName());
        }
    }

    public FileNameComparator(int i) {
        this.mode = i;
    }
}
