/*
 * Writes a file or a whole directory tree into a ZipOutputStream that the caller opens and closes.
 * addToZip stores a regular file as one entry named zipPath, and for a directory it calls
 * addDirectoryToZip, which calls back into addToZip for each child. That mutual recursion walks
 * the tree depth-first, and directories get no entries of their own. Each putNextEntry closes the
 * previous entry, so the caller must close or finish zos.
 */
package app.device.net;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.common.base.strings.DebugLog;

public class ZipUtils {
    public static void addToZip(String zipPath, String fullpath, ZipOutputStream zos) throws Exception {
        File fileOrDirectory = new File(fullpath);
        if (fileOrDirectory.isDirectory()) {
            addDirectoryToZip(zipPath, fullpath, zos);
            return;
        }
        String fileName = fileOrDirectory.getName();
        int lastDotIndex = fileName.lastIndexOf('.');
        // A dot counts as the extension start only if it comes after both separators.
        int lastSeparatorIndex = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        // Example: "log.txt" gives "txt", while "archive" has no dot and gives an empty extension.
        String extension = lastDotIndex > lastSeparatorIndex ? fileName.substring(lastDotIndex + 1) : "";
        // nested zip files are skipped
        if (!extension.equalsIgnoreCase("zip")) {
            byte[] byteBuffer = new byte[1024];
            FileInputStream fileInputStream = new FileInputStream(fullpath);
            try {
                zos.putNextEntry(new ZipEntry(zipPath));
                while (true) {
                    int readBytesCount = fileInputStream.read(byteBuffer);
                    // read returns -1 at end of file, which ends the copy. The finally block still
                    // closes the input stream.
                    if (readBytesCount > 0) {
                        zos.write(byteBuffer, 0, readBytesCount);
                    } else {
                        return;
                    }
                }
            } finally {
                fileInputStream.close();
            }
        }
    }

    public static void addDirectoryToZip(String zipPath, String srcFolder, ZipOutputStream zos) throws Exception {
        for (String fileName : new File(srcFolder).list()) {
            // An empty zipPath puts the children at the archive root under their bare names.
            // Otherwise DebugLog.join builds the nested entry name from zipPath, "/" and the
            // child's name.
            if (zipPath.equals("")) {
                addToZip(fileName, srcFolder + "/" + fileName, zos);
            } else {
                addToZip(DebugLog.join(zipPath, "/", fileName), srcFolder + "/" + fileName, zos);
            }
        }
    }
}
