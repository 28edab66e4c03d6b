/*
 * Packs a file or a directory tree into a ZIP archive, and unpacks an archive into a target
 * directory. Both methods report success as a boolean and print any exception instead of throwing
 * it. createZip collects files with the recursive getFiles. addFilesToZip then names each entry by
 * cutting a fixed-length path prefix and writes each whole file. extractZip walks the entries,
 * rejects any entry whose canonical path leaves the target directory, and copies entry data in
 * 1024-byte blocks.
 */
package de.evmevel.skin.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * packt or uppackt ZIP
 * 
 */
public class ZipHandler {

    /**
     * unzips the given ZIP archive into the local filesystem
     * @param archiveFile - zip file
     * @param targetDir
     * @return true if all OK
     */
    public static boolean extractZip(File archiveFile, File targetDir) {
        try {
            targetDir.mkdirs();
            // Canonical paths resolve "..", so an entry such as "../x" resolves outside the target
            // and is caught by the prefix check below.
            String targetPath = targetDir.getCanonicalPath();
            // The trailing separator stops a sibling directory such as /out2 from passing a prefix
            // test against /out.
            String targetPrefix = targetPath.endsWith(File.separator) ? targetPath : targetPath + File.separator;
            FileInputStream streamFileIn = new FileInputStream(archiveFile);
            ZipInputStream streamZipIn = new ZipInputStream(streamFileIn);
            ZipEntry entryZip = streamZipIn.getNextEntry();
            byte[] bytes = new byte[1024];
            while (entryZip != null) {
                File f = new File(targetDir, entryZip.getName());
                String entryPath = f.getCanonicalPath();
                // An entry that resolves to the target itself is allowed. On rejection the stream
                // is closed and the exception becomes a false result, while entries already
                // extracted stay on disk.
                if (!entryPath.equals(targetPath) && !entryPath.startsWith(targetPrefix)) {
                    streamZipIn.close();
                    throw new IOException("Zip entry outside of target directory: " + entryZip.getName());
                }
                if (entryZip.isDirectory()) {
                    f.mkdirs();
                } else {
                    // Parent directories are created here as well, because a file entry can come
                    // before, or without, an entry for its directory.
                    f.getParentFile().mkdirs();
                    int count = 0;
                    FileOutputStream streamFileOut = new FileOutputStream(f);
                    // read returns -1 at the end of the current entry, which ends the loop. A read
                    // of 0 bytes writes nothing.
                    while (count > -1) {
                        count = streamZipIn.read(bytes, 0, 1024);
                        if (count > 0) {
                            streamFileOut.write(bytes, 0, count);
                        }
                    }
                    streamFileOut.flush();
                    streamFileOut.close();
                }
                streamZipIn.closeEntry();
                entryZip = streamZipIn.getNextEntry();
            }
            streamZipIn.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * creates a zip file comprising the given input files
     * @param source - directory comprising files to zip (or a single file to zip)
     * @param zipFile
     * @return true if all OK
     */
    public static boolean createZip(File source, File zipFile) {
        try {
            FileOutputStream streamFileOut;
            Vector<File> files;
            int prefixLength;
            ZipOutputStream streamZipOut;
            streamFileOut = new FileOutputStream(zipFile);
            streamZipOut = new ZipOutputStream(streamFileOut);
            streamZipOut.setLevel(Deflater.BEST_COMPRESSION);
            if (source.isDirectory()) {
                files = ZipHandler.getFiles(source);
                // The +1 drops the separator after the directory. For example, source /a/src and
                // file /a/src/x/y.txt give the entry name x/y.txt.
                prefixLength = source.getAbsolutePath().length() + 1;
            } else {
                files = new Vector<File>();
                files.add(source);
                // For a single file the prefix is its parent directory, so the entry name is just
                // the file's name.
                prefixLength = source.getParentFile().getAbsolutePath().length() + 1;
            }
            ZipHandler.addFilesToZip(files, streamZipOut, prefixLength, "");
            // finish writes the archive's closing directory records, and close then releases the
            // file stream.
            streamZipOut.finish();
            streamZipOut.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 
     * @param files
     * @param streamZipOut
     * @param prefixLength - length of the path prefix cut off for the entry names
     * @param dirZipEntry - prepended to every entry name
     * @throws Exception
     */
    private static void addFilesToZip(Vector<File> files, ZipOutputStream streamZipOut, int prefixLength, String dirZipEntry)
            throws Exception {
        for (int i = 0; i < files.size(); i++) {
            File file = files.elementAt(i);
            // Backslashes become forward slashes, so Windows paths give ZIP-style names.
            // dirZipEntry is "" when called from createZip.
            String fileName = dirZipEntry + file.getAbsolutePath().substring(prefixLength).replaceAll("\\\\", "/");
            ZipEntry zae = new ZipEntry(fileName);
            streamZipOut.putNextEntry(zae);
            // The whole file is read into one buffer sized from file.length() and is then written
            // as the entry's data.
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream streamDataIn = new DataInputStream(new FileInputStream(file));
            streamDataIn.readFully(bytes);
            streamDataIn.close();
            streamZipOut.write(bytes);
            streamZipOut.flush();
            zae.setTime(file.lastModified());
        }
    }

    /**
     * (recursively) gets all files found below the given directory
     * @param directory
     * @return
     */
    private static Vector<File> getFiles(File directory) {
        Vector<File> files = new Vector<File>();
        // Only regular files are collected. Directories are descended into but get no entry of
        // their own, so empty directories are not archived.
        File[] allFilesAndDirs = directory.listFiles();
        for (int i = 0; i < allFilesAndDirs.length; i++) {
            File fileOrDir = allFilesAndDirs[i];
            if (fileOrDir.isDirectory()) {
                files.addAll(ZipHandler.getFiles(fileOrDir));
            } else {
                files.add(fileOrDir);
            }
        }
        return files;
    }

    /**
     * @param args
     */
    public static void main(String[] args) {
        // A round trip: the folder is zipped, and the archive is then extracted into a second
        // folder.
        File file = new File("D:\\temp\\zipunzip\\zipFile1.zip");
        ZipHandler.createZip(new File("D:\\temp\\zipunzip\\folder1"), file);
        ZipHandler.extractZip(file, new File("D:\\temp\\zipunzip\\folder2"));
        System.err.println("Finished!");
    }
}
