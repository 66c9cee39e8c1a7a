/*
 * Decodes a content uri into a bounded bitmap over two separately opened streams: the first pass
 * reads only the size, which fixes a power-of-two sample size, the second decodes at that coarser
 * size, and a last scaling gives the exact target.
 */
package com.galroza.backgrounderaser.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class Constants {

    /**
     * Decodes the picture at uri no larger than width x height, keeping its aspect ratio, and
     * downsampled while decoding. Throws IOException when the uri holds no readable picture.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not a picture: " + uri);
        }
        // Capped at 1 so a small picture is never enlarged: 4000x3000 into 1080x1785 gives min(1,
        // 0.27, 0.595) = 0.27, a target of 1080x810.
        float scale = Math.min(1f, Math.min((float) width / options.outWidth, (float) height / options.outHeight));
        // At least 1, since a long, thin picture could otherwise truncate to 0, which
        // createScaledBitmap rejects.
        int targetWidth = Math.max(1, (int) (options.outWidth * scale));
        int targetHeight = Math.max(1, (int) (options.outHeight * scale));
        options.inSampleSize = 1;
        // Doubles while the next halving stays at or above the target: 4000/2 = 2000 ≥ 1080 and
        // 1500 ≥ 810, but 4000/4 = 1000 < 1080, so 2000x1500 is decoded.
        while (options.outWidth / (options.inSampleSize * 2) >= targetWidth
                && options.outHeight / (options.inSampleSize * 2) >= targetHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            throw new IOException("Not a picture: " + uri);
        }
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
