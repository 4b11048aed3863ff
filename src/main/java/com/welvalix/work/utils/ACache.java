/*
 * Stores strings, serialized objects and JPEG bitmaps as single files keyed by name under the app
 * cache dir. Each put overwrites the key's file whatever type it held before, and each getter
 * reads the file back in its own format. A getter returns null when the file is missing or cannot
 * be read. Write errors are printed and swallowed, and put returns nothing to check.
 */
package com.welvalix.work.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A file cache in the app cache dir ("ACache"): one file per key, named after the key.
 */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    private File newFile(String key) {
        // The dir is created on every lookup, so file() and remove() also create it if it is
        // absent.
        dir.mkdirs();
        // Separators become "_", which keeps every entry inside the dir. As a result "a/b" and
        // "a_b" share one file.
        return new File(dir, key.replace(File.separatorChar, '_'));
    }

    public void put(String key, String value) {
        try (FileOutputStream out = new FileOutputStream(newFile(key))) {
            // A null string is stored as an empty file, so getAsString later returns "" rather
            // than null.
            out.write(value == null ? new byte[0] : value.getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(newFile(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void put(String key, Bitmap value) {
        if (value == null)
            return;
        try (FileOutputStream out = new FileOutputStream(newFile(key))) {
            value.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The entry's file, or null if there is none. */
    public File file(String key) {
        File f = newFile(key);
        return f.exists() ? f : null;
    }

    public String getAsString(String key) {
        File f = file(key);
        if (f == null)
            return null;
        try (FileInputStream in = new FileInputStream(f)) {
            // The whole file is read into one buffer sized from its length. The loop repeats
            // because read may return fewer bytes than asked, and it stops early at end of file.
            byte[] bytes = new byte[(int) f.length()];
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0)
                    break;
                n += r;
            }
            return new String(bytes, 0, n, "utf-8");
        } catch (Exception e) {
            return null;
        }
    }

    public Object getAsObject(String key) {
        File f = file(key);
        if (f == null)
            return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public Bitmap getAsBitmap(String key) {
        File f = file(key);
        // decodeFile gives null when the file cannot be decoded as an image.
        return f == null ? null : BitmapFactory.decodeFile(f.getPath());
    }

    public boolean remove(String key) {
        // Returns false when the key has no file.
        return newFile(key).delete();
    }
}
