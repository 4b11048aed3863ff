/*
 * Prepares a picture for upload in two decodes. A bounds-only pass picks a power-of-two sample
 * size. The sampled bitmap is then re-encoded as JPEG at falling quality until it fits the byte
 * limit, and the bytes go to a new temp file. Callers must check for "" rather than null.
 */
package com.welvalix.work.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    private static final int MAX_SIDE = 1920;
    private static final int MAX_BYTES = 5 * 1024 * 1024;

    /**
     * Writes a JPEG copy of the picture, at most 1920 px on its long side and under 5 MB, to a
     * temporary file. Returns its path, or "" when the picture cannot be read or written.
     */
    public static String compressImageUpload(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Doubles the sample until the long side fits. For 4000×3000: 4000 > 1920, 2000 >
            // 1920, then 1000, so the sample is 4 and the bitmap is 1000×750.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // An unreadable file gives null here; its bounds were -1, so the loop above never ran.
            if (bitmap == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int quality = 90;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // Lowers quality by 10 per pass, from 90 down to 10 at the lowest, clearing the buffer
            // and encoding the same bitmap again each time.
            while (out.size() > MAX_BYTES && quality > 10) {
                quality -= 10;
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            // The pixels are no longer needed once the JPEG bytes are in the buffer.
            bitmap.recycle();
            // Each call makes a new uniquely named file in the default temp directory; nothing
            // here deletes it.
            File file = File.createTempFile("upload", ".jpg");
            FileOutputStream fos = new FileOutputStream(file);
            try {
                out.writeTo(fos);
            } finally {
                fos.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any failure, including decoding or file I/O, yields "".
            return "";
        }
    }
}
