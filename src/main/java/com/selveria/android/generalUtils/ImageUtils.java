package com.selveria.android.generalUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.v4.content.ContextCompat;

import com.selveria.adventure.Adventure;
import com.selveria.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding, orientation and saving of the adventure's images.
 */
public final class ImageUtils {
    private static final int ICON_SIZE = 128;

    private ImageUtils() {
    }

    /**
     * The icon file of the adventure, or a plain square of the primary colour when the path is
     * null or the file can't be read.
     */
    public static Bitmap getIcon(String path, Context context, Adventure adventure) {
        Bitmap icon = null;
        if (path != null) {
            File file = NetworkUtils.getAdventureFile(context, adventure, path);
            icon = decodeFile(file.getAbsolutePath(), ICON_SIZE, ICON_SIZE);
        }
        if (icon == null) {
            icon = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
            icon.eraseColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
        return icon;
    }

    /**
     * Decodes the file, halving its size until it fits in the bounds; null when it can't be read.
     */
    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Turns the bitmap upright according to the EXIF orientation of the file it came from.
     */
    public static Bitmap modifyOrientation(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            default:
                return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the drawable as a PNG file of the app's files dir.
     */
    public static void saveImage(int drawableId, String fileName, Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException ignored) {
        }
    }
}
