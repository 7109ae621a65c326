/*
 * Chooses and manages the app's on-disk storage. The root is a hidden folder on writable external
 * storage or, failing that, the app's internal files directory, and initDirs creates image and db
 * subfolders under it. Image files are named by hashing a source name and adding a letter suffix
 * for each image type. The cleanup methods delete cached images, loose files under the root, files
 * older than four days and digest files. imageDir is filled lazily by getImageDir, while
 * resolveDbPath depends on dbDir having been set by an earlier initDirs call.
 */
package unnamed;

import android.os.Environment;

import com.jalrelia.yidian.HipuApplication;

import java.io.File;
import java.io.FilenameFilter;

public class FileStorageUtil {

    private static final String TAG = FileStorageUtil.class.getSimpleName();
    /**
     * Null until initDirs runs; getImageDir triggers that on first use.
     */
    public static String imageDir = null;	// the picture directory

    public static String dbDir = null;

    public static String getFilesDirPath() {
        return HipuApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
    }

    public static String getExternalDirPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.yidian";
    }

    public static boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // get the root directory
    private static String getStorageRoot()
    {
        // Internal storage is the fallback when external storage is unmounted or not writable.
        String root = getFilesDirPath();

        if (isExternalMounted()) {
            File exDirPath = Environment.getExternalStorageDirectory();
            if (exDirPath != null && exDirPath.canWrite())
                root = exDirPath.getAbsolutePath() + File.separator + ".yidian";
        }
        return root;
    }

    /**
     * Each call recomputes both paths from the current storage state, so a later call can move
     * them between external and internal storage.
     */
    public static void initDirs() {
        imageDir = getStorageRoot() + File.separator + "image";
        File imgDir = new File(imageDir);
        if (!imgDir.exists())
            imgDir.mkdirs();

        dbDir = getStorageRoot() + File.separator + "db";
        File dbDirFile = new File(dbDir);
        dbDirFile.mkdirs();
    }

    /**
     * With external storage mounted, the name is placed under dbDir; otherwise it is returned
     * unchanged. This relies on dbDir having been set by initDirs, which this method does not
     * call.
     */
    public static String resolveDbPath(String endPath) {
        return isExternalMounted() ? dbDir + File.separator + endPath : endPath;
    }

    public static String getImageDir() {
        if (imageDir != null)
            return imageDir;

        initDirs();
        return imageDir;
    }

    /**
     * Example: type 2 gives the image directory, a slash, and the hashed name ending in "_m".
     */
    public static String getImageFilePath(String name, int type) {
        return getImageDir() + "/" + suffixFileName(name, type);
    }

    // file name is the hash of the name plus a suffix for the image size type
    public static final String suffixFileName(String name, int type)
    {
        String addName = "";
        String newName = "";
        String strCrc = HashUtil.crc32Hex(name);
        // Types 0 to 3 and 5 to 12 each get their own letter; type 4 and any other value fall to
        // the default "_t".
        switch (type) {
            case 0:
                addName = strCrc + "_o";
                newName = addName;
                break;
            case 1:
                addName = strCrc + "_l";
                newName = addName;
                break;
            case 2:
                addName = strCrc + "_m";
                newName = addName;
                break;
            case 3:
                addName = strCrc + "_s";
                newName = addName;
                break;
            case 5:
                addName = strCrc + "_c";
                newName = addName;
                break;
            case 6:
                addName = strCrc + "_n";
                newName = addName;
                break;
            case 7:
                addName = strCrc + "_p";
                newName = addName;
                break;
            case 8:
                addName = strCrc + "_f";
                newName = addName;
                break;
            case 9:
                addName = strCrc + "_d";
                newName = addName;
                break;
            case 10:
                addName = strCrc + "_a";
                newName = addName;
                break;
            case 11:
                addName = strCrc + "_w";
                newName = addName;
                break;
            case 12:
                addName = strCrc + "_r";
                newName = addName;
                break;
            default:
                newName = strCrc + "_t";
                break;
        }

        return newName;
    }

    public static void deleteRecursively(File f) {
        new StringBuilder("Going to delete path:\n").append(f.getPath());
        // A path that is not a directory is left in place. Subdirectories are emptied recursively
        // before the directory itself is deleted, since File.delete fails on non-empty
        // directories.
        if (f.isDirectory()) {
            String[] list = f.list();
            for (int i = 0; i < list.length; i++) {
                File toDel = new File(f, list[i]);
                if (toDel.isDirectory()) {
                    deleteRecursively(toDel);
                } else {
                    boolean ret = toDel.delete();
                    if (!ret) {
                        new StringBuilder("delete file failed:").append(toDel.getAbsolutePath());
                    }
                }
            }
            f.delete();
        }
    }

    private static void deleteFilesIn(File f) {
        new StringBuilder("Going to delete files under path:\n").append(f.getPath());
        if (f.isDirectory()) {
            String[] list = f.list();
            for (int i = 0; i < list.length; i++) {
                File toDel = new File(f, list[i]);
                // Only direct entries are deleted; a subdirectory that still has content survives
                // because File.delete refuses non-empty directories.
                toDel.delete();
            }
        }
    }

    public static void clearSubDir(String subDir) {
        // The sub-path is resolved under internal storage, not under getStorageRoot.
        String path = FileStorageUtil.getFilesDirPath() + '/' + subDir;
        File f = new File(path);
        deleteRecursively(f);
    }

    public static void clearCache() {
        // delete the image files
        String imgPath = FileStorageUtil.getImageDir();
        File imgDir = new File(imgPath);
        deleteFilesIn(imgDir);

        // Only plain files directly under the storage root are removed; the image and db folders
        // are skipped. Any exception, including one from a null listing, is swallowed.
        try {
            File f = new File(getStorageRoot());
            String[] list = f.list();
            for (int i = 0; i < list.length; i++) {
                File toDel = new File(f, list[i]);
                if(toDel.isDirectory())
                    continue;

                toDel.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sums file lengths recursively; a directory that does not exist counts as 0.
     */
    public static long getDirSize(File dir) {
        if (dir.exists()) {
            long result = 0;
            File[] fileList = dir.listFiles();
            for(int i = 0; i < fileList.length; i++){
                if (fileList[i].isDirectory()) {
                    result += getDirSize(fileList[i]);
                } else {
                    result += fileList[i].length();
                }
            }
            return result;
        }
        return 0;

    }

    public static void clearExpiredFiles()
    {
        // Four days is 345,600,000 ms, which still fits in int arithmetic before it is subtracted
        // from the long clock.
        long deadline = System.currentTimeMillis() - (4 * 24* 3600 * 1000);	// files modified more than 4 days ago
        String imgPath = FileStorageUtil.getImageDir();
        File ff = new File(imgPath);
        if (ff.isDirectory()) {
            // When the image path ends in "splash", the method returns here, skipping the
            // internal-files pass and the database clear as well.
            if(imgPath.endsWith("splash")) {
                return;
            }
            String[] nameList = ff.list();
            for (int i = 0; i < nameList.length; i ++) {
                File file = new File(ff, nameList[i]);
                if (file.isDirectory()) {
                    continue;
                }
                if (file.lastModified() < deadline) {
                    file.delete();
                }
            }
        }

        ff = HipuApplication.getInstance().getApplicationContext().getFilesDir();
        String[] nameList = ff.list();
        for (int i = 0; i < nameList.length; i++) {
            File file = new File(ff, nameList[i]);
            // In internal storage, only plain files ending in "_o" (the suffix suffixFileName
            // gives type 0) are aged out.
            if (!file.isDirectory() && file.getName().endsWith("_o") && file.lastModified() < deadline) {
                file.delete();
            }
        }
        ImageDatabase.clearImages();
    }

    public static String getDigestPath(int digestStatus, String docId) {
        // Example: status 1 and docId "abc" give the files directory plus "/digest_1_abc", which
        // deleteDigestFiles later matches by its "digest_" prefix.
        return FileStorageUtil.getFilesDirPath() + "/digest_" + digestStatus + "_" + docId;
    }

    public static void deleteDigestFiles() {
        String imgPath = FileStorageUtil.getFilesDirPath();
        final File ff = new File(imgPath);
        File[] children = ff.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                if (filename.startsWith("digest_")) {
                    return true;
                }
                return false;
            }

        });
        // listFiles returns null when the directory cannot be listed; this guard covers that case.
        if (children != null) {
            for (File file : children) {
                file.delete();
            }
        }
    }
}
