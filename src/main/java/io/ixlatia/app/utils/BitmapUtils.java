/*
 * Image helpers held in one shared INSTANCE: building image URLs from the configured base address,
 * reading a file's pixel size without decoding it, and making small JPEG thumbnails. compressThumb
 * picks target sizes and asks decodeSampled for a subsampled copy. It then lowers JPEG quality in
 * steps until the bytes fit MAX_THUMB_BYTES.
 */
package io.ixlatia.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import io.ixlatia.app.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public final class BitmapUtils {

    public static final BitmapUtils INSTANCE;

    /**
     * Byte cap for a thumbnail. The quality loop still stops at quality 20 if the cap is exceeded.
     */
    private static final int MAX_THUMB_BYTES = 32768;

    private BitmapUtils() {
    }

    /**
     * Re-encodes the bitmap as quality-80 JPEG and decodes it again. It subsamples only when the
     * image is larger than the request in both directions, using the larger ratio. For 1000x600
     * requested as 200x200 the ratios are 5 and 3, so the sample size is 5. For 200x600 the ratios
     * are 5 and 1, so the copy keeps full size.
     */
    public final Bitmap decodeSampled(Bitmap bitmap, int reqWidth, int reqHeight) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, (OutputStream)output);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int widthSample = (int)Math.ceil((float)width / (float)reqWidth);
        int heightSample = (int)Math.ceil((float)height / (float)reqHeight);
        if (widthSample > 1 && heightSample > 1) {
            if (widthSample > heightSample) {
                opts.inSampleSize = widthSample;
            } else {
                opts.inSampleSize = heightSample;
            }
        }
        opts.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeByteArray(output.toByteArray(), 0, output.toByteArray().length, opts);
        // Throws if decoding produced no bitmap, so callers never receive null.
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(decoded, "BitmapFactory.decodeByte…toByteArray().size, opts)");
        return decoded;
    }

    /**
     * Keys starting with "http:" or "https:" are returned unchanged. Other keys get the base
     * prepended, with a slash added only if the base lacks one, so base "b" and key "k" give
     * "b/k".
     */
    public final String getImageUrl(String key) {
        return !key.startsWith("http:") && !key.startsWith("https:") ? AppConfig.instance.getImageUrl() + (AppConfig.instance.getImageUrl().endsWith("/")?"":"/") + key : key;
    }

    /**
     * Unlike getImageUrl, this always prefixes the base and appends "-", the format and ".jpg".
     * Base "b", key "k" and format "f" give "b/k-f.jpg".
     */
    public final String buildImageUrl(String key, String format) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(key, "key");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(format, "format");
        return AppConfig.instance.getImageUrl() +  (AppConfig.instance.getImageUrl().endsWith("/")?"":"/") + key + "-" + format + ".jpg";
    }

    /**
     * Images within 200x200 keep their size. For larger ones, the longer side's target stays 200
     * and the shorter is rounded down to a multiple of 200, at least 200, so 1000x600 gives
     * 200x600 and 800x150 gives 200x200.
     */
    public final byte[] compressThumb(Bitmap bmp) {
        int oldWidth = bmp.getWidth();
        int oldHeight = bmp.getHeight();
        int newWidth = 200;
        int newHeight = 200;
        if (oldWidth > newWidth || oldHeight > newHeight) {
            if (oldWidth > oldHeight) {
                newHeight = Math.max(oldHeight / 200, 1) * 200;
            } else {
                newWidth = Math.max(oldWidth / 200, 1) * 200;
            }
        } else {
            newWidth = oldWidth;
            newHeight = oldHeight;
        }

        Bitmap thumbBitmap = decodeSampled(bmp, newWidth, newHeight);
        int options1 = 80;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] result;
        int byteCount;
        try {
            // Tries quality 80, 70 and so on down to 20 until the JPEG is at most 32768 bytes. The
            // first pass always runs, so an image already that small is still encoded once.
            do {
                output.reset();
                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, options1, (OutputStream)output);
                byteCount = output.toByteArray().length;
                Log.i("thumbBitmap", "compress options" + options1 + " and bytes:" + byteCount);
                options1 -= 10;
            } while(byteCount > MAX_THUMB_BYTES && options1 > 10);

            result = output.toByteArray();
            output.close();
            Log.i("thumbBitmap", "compress result:" + result.length);
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception, returns whatever the last finished pass left in the buffer, which
            // may be empty.
            result = output.toByteArray();
        }
        return result;
    }

    /**
     * Only bounds are decoded, so no pixel memory is used. An unreadable file reports -1 for both
     * sides.
     */
    public final int[] getImageSize(String filePath) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(filePath, "filePath");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    static {

        INSTANCE = new BitmapUtils();
    }
}
