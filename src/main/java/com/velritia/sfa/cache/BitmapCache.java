/*
 * Serves list-row images through SFA's memory cache, keyed by the caller's string: a hit is
 * returned as it is, and a miss is decoded at about the shown size and stored. Bitmap resources
 * are first measured with a bounds-only decode and then decoded with a power-of-two sample size.
 * Resources that are not bitmaps are drawn into a new bitmap instead.
 */
package com.velritia.sfa.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.velritia.sfa.SFA;

/**
 * Decodes drawable resources at the size they are shown and keeps them in the app's bitmap memory
 * cache (SFA's LruCache), so list rows do not decode the same image again.
 */
public class BitmapCache {

    /**
     * The bitmap cached under key, or the resource decoded with the largest power-of-two sample
     * size that keeps it at least reqWidth x reqHeight, then cached under key.
     */
    public static Bitmap getDecodedSampledBitmapFromCache(Resources res, int resId, String key, int reqWidth, int reqHeight) {
        // The key must encode both the resource and the size, because a hit is returned whatever
        // reqWidth and reqHeight this call asks for.
        Bitmap bitmap = SFA.get().getBitmapFromMemCache(key);
        if (bitmap == null) {
            bitmap = decodeSampledBitmapFromResource(res, resId, reqWidth, reqHeight);
            if (bitmap != null) {
                SFA.get().addBitmapToMemoryCache(key, bitmap);
            }
        }
        return bitmap;
    }

    /** dp to pixels on this device. */
    public static float pxFromDp(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        if (options.outWidth <= 0 || options.outHeight <= 0) {
            // not a bitmap file (e.g. a shape): draw it at the requested size
            return drawResource(res, resId, reqWidth, reqHeight);
        }

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // no size known (wrap_content / match_parent): decode in full
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Doubles the sample size while the halved image still covers the request, so the
            // result never drops below it. Example: 2000x1000 with 500x250 requested gives halves
            // of 1000x500; the loop stops at 4 and decodes 500x250.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @SuppressWarnings("deprecation")
    private static Bitmap drawResource(Resources res, int resId, int width, int height) {
        Drawable drawable = res.getDrawable(resId);
        // An unsized request falls back to the drawable's own size, at least 1 pixel, because
        // createBitmap rejects a zero size and a drawable without an intrinsic size reports -1.
        int w = width > 0 ? width : Math.max(1, drawable.getIntrinsicWidth());
        int h = height > 0 ? height : Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
