package co.evrirex.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Picture helpers for user photos: download, round crop, and the bytes kept in the database.
 */
public class ImageUtils {

    private static final int PLACEHOLDER_SIZE = 64;

    /**
     * Returns null when the server answers with something that is not a picture, and throws when
     * it cannot be reached.
     */
    public static Bitmap bitmapFromUrl(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Crops the picture to a circle inside a white ring borderWidth wide, with margin transparent
     * pixels around it. A null picture (no download, or a failed one) gives a plain grey circle.
     */
    public static Bitmap getCircleCroppedBitmap(Bitmap bitmap, int borderWidth, int margin) {
        int size = bitmap == null ? PLACEHOLDER_SIZE : Math.min(bitmap.getWidth(), bitmap.getHeight());
        int full = size + 2 * (borderWidth + margin);
        Bitmap output = Bitmap.createBitmap(full, full, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float centre = full / 2f;

        paint.setColor(Color.WHITE);
        canvas.drawCircle(centre, centre, size / 2f + borderWidth, paint);

        if (bitmap == null) {
            paint.setColor(Color.GRAY);
            canvas.drawCircle(centre, centre, size / 2f, paint);
            return output;
        }

        Bitmap photo = Bitmap.createBitmap(full, full, Bitmap.Config.ARGB_8888);
        Canvas photoCanvas = new Canvas(photo);
        photoCanvas.drawCircle(centre, centre, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        int offset = borderWidth + margin;
        photoCanvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
                new Rect(offset, offset, offset + size, offset + size), paint);
        canvas.drawBitmap(photo, 0, 0, null);
        return output;
    }

    public static class DbBitmapUtility {

        /** The picture as PNG bytes, for a BLOB column. */
        public static byte[] getBytes(Bitmap bitmap) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            return stream.toByteArray();
        }
    }
}
