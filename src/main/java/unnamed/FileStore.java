package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one serialized object per file.
 */
public final class FileStore {

    private FileStore() {
    }

    /**
     * The object stored at path, or null when the file is missing or cannot be read back.
     */
    public static Object read(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fileIn = null;
        ObjectInputStream in = null;
        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn);
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null || fileIn != null) {
                try {
                    (in != null ? in : fileIn).close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Replaces the file at path with the serialized object. A failure is logged.
     */
    public static void write(Object obj, String path) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }
}
