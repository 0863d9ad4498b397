/*
 * Hands every load to Glide: plain, circle-cropped or blurred into an ImageView, or set as a
 * view's background. getInstance returns one shared object that keeps no fields of its own, so
 * calls never affect each other. The blur is a nested BitmapTransformation that shrinks the
 * bitmap, then averages it along rows and then along columns; its radius feeds both its disk cache
 * key and its equals and hashCode, so results for different radii are cached apart.
 */
package com.valtavia.library.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.security.MessageDigest;

/**
 * Loads pictures (an address or a file path) into views, through Glide.
 */
public class ImageUtil {
    private static ImageUtil instance;

    /**
     * Created lazily on the first call; synchronized so two threads calling at once still end up
     * with a single instance.
     */
    public static synchronized ImageUtil getInstance() {
        if (instance == null) {
            instance = new ImageUtil();
        }
        return instance;
    }

    public void loadImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Cropped to a circle; placeholder is shown while loading (0 for none).
     */
    public void loadCircleImage(Context context, ImageView imageView, String url, int placeholder) {
        RequestOptions options = RequestOptions.circleCropTransform();
        // 0 is never a valid resource id, so it stands for no placeholder and the options stay the
        // plain circle crop.
        if (placeholder != 0) {
            options = options.placeholder(placeholder);
        }
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * Blurred over about radius pixels; placeholder is shown while loading.
     */
    public void loadBlurImage(Context context, ImageView imageView, String url, int placeholder, int radius) {
        Glide.with(context).load(url)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(radius)).placeholder(placeholder))
                .into(imageView);
    }

    /**
     * Sets the picture as the view's background.
     */
    public void setBackgroundByView(Context context, View view, String url) {
        Glide.with(context).load(url).into(new CustomViewTarget<View, Drawable>(view) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                getView().setBackground(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                // Glide may reuse a drawable it has cleared, so the view must stop showing it; the
                // placeholder, possibly null, takes its place.
                getView().setBackground(placeholder);
            }
        });
    }

    /**
     * Shrinks the picture four times and box-blurs it; the view scales it back up.
     */
    private static class BlurTransformation extends BitmapTransformation {
        private static final int SAMPLING = 4;
        private final int radius;

        BlurTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // Integer division by SAMPLING, floored at 1: 1080 x 720 becomes 270 x 180, and a 3 x
            // 3 picture still gives a 1 x 1 bitmap.
            int width = Math.max(1, toTransform.getWidth() / SAMPLING);
            int height = Math.max(1, toTransform.getHeight() / SAMPLING);
            Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true);
            int[] pixels = new int[width * height];
            int[] passed = new int[width * height];
            small.getPixels(pixels, 0, width, 0, 0, width, height);
            // The radius shrinks with the picture and is floored at 1: radius 25 gives 6, radius 2
            // gives 1, so even a small radius still blurs.
            int r = Math.max(1, radius / SAMPLING);
            blurPass(pixels, passed, width, height, r, true);
            blurPass(passed, pixels, width, height, r, false);
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }

        /** Averages each pixel with the r pixels on each side of it, along rows or along columns. */
        private static void blurPass(int[] in, int[] out, int width, int height, int r, boolean alongRows) {
            int lines = alongRows ? height : width;
            int length = alongRows ? width : height;
            for (int line = 0; line < lines; line++) {
                for (int i = 0; i < length; i++) {
                    int a = 0, red = 0, green = 0, blue = 0, n = 0;
                    // The window is clipped at the edges, so n varies: with r = 6 the first pixel
                    // averages 7 pixels, an inner one 13.
                    for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                        int p = in[alongRows ? line * width + k : k * width + line];
                        // >>> keeps the alpha unsigned; >> would sign-extend any alpha of 128 or
                        // more into a negative sum.
                        a += p >>> 24;
                        red += (p >> 16) & 0xff;
                        green += (p >> 8) & 0xff;
                        blue += p & 0xff;
                        n++;
                    }
                    // Integer division truncates each mean, e.g. a red sum of 1000 over n = 13
                    // gives 76, before the four channels are packed into one ARGB int.
                    out[alongRows ? line * width + i : i * width + line] =
                            (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | (blue / n);
                }
            }
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // The radius is part of the key, so a blur of another radius is never read back for
            // this one.
            messageDigest.update(("ImageUtil.BlurTransformation" + radius).getBytes(CHARSET));
        }

        @Override
        public boolean equals(Object o) {
            // Equal only for the same radius, matching the disk key; hashCode is built from the
            // same string, so equal objects hash alike.
            return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
        }

        @Override
        public int hashCode() {
            return ("ImageUtil.BlurTransformation" + radius).hashCode();
        }
    }
}
