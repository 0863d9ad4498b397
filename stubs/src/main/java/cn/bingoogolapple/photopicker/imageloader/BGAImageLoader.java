/*
 * Stand-in of BGAPhotoPicker's image loader type (the library is not served by the registry): written from the
 * app's callers, which only use its DownloadDelegate with BGAImage.download.
 */
package cn.bingoogolapple.photopicker.imageloader;

import android.graphics.Bitmap;

public interface BGAImageLoader {
    interface DownloadDelegate {
        void onSuccess(String url, Bitmap bitmap);

        void onFailed(String url);
    }
}
