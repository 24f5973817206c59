/*
 * Saves an Android Bitmap to a file as a JPEG at full quality, encoding the whole image into
 * memory first and then writing the bytes in one call.
 */
package com.youdao.mrtime.global;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * Writes the bitmap as JPEG, replacing any content. Write errors are printed and thrown on to
     * the caller.
     */
    public static void saveBitmap(File file, Bitmap bm) throws IOException {
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bitmap2bytes(bm));
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing in finally releases the stream whether the write succeeded or threw.
            if (fos != null)
                fos.close();
        }
    }

    private static byte[] bitmap2bytes(Bitmap bm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting, and the result is held in a byte array, so
        // memory use grows with the encoded size.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
