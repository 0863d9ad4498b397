/*
 * Stand-in of BGAPhotoPicker's BGAImage (the library is not served by the registry): a working replacement written
 * from the app's callers. download() loads an image (http(s) URL, file:// URL or local path) as a Bitmap with Glide
 * and hands it to the delegate on the main thread. Call it on the main thread.
 */
package cn.bingoogolapple.photopicker.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import cn.bingoogolapple.photopicker.util.BGAPhotoPickerUtil;

public class BGAImage {
    private BGAImage() {
    }

    public static void download(final String path, final BGAImageLoader.DownloadDelegate delegate) {
        Glide.with(BGAPhotoPickerUtil.getApp()).asBitmap().load(path).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                delegate.onSuccess(path, resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                delegate.onFailed(path);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
