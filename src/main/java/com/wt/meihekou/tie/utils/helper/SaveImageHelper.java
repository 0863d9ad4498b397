/*
 * Saves one image at a time from a URL into the app album folder, naming the file by the MD5 of
 * the URL plus ".png". mSavePhotoTask marks a save in progress: savePic returns early while it is
 * set. A successful download hands the bitmap to that task, while a failure, completion or
 * cancellation clears it. Images already on disk only produce a toast naming their folder.
 */
package com.wt.meihekou.tie.utils.helper;

import android.content.Context;
import android.graphics.Bitmap;

import cn.bingoogolapple.photopicker.imageloader.BGAImage;
import cn.bingoogolapple.photopicker.imageloader.BGAImageLoader;
import cn.bingoogolapple.photopicker.util.BGAAsyncTask;
import cn.bingoogolapple.photopicker.util.BGAPhotoPickerUtil;
import cn.bingoogolapple.photopicker.util.BGASavePhotoTask;

import com.wt.meihekou.R;
import com.wt.meihekou.pro.BaseSDPath;

import java.io.File;

public class SaveImageHelper implements BGAAsyncTask.Callback<Void>{
    private BGASavePhotoTask mSavePhotoTask;
    private Context mContext;
    public SaveImageHelper(Context context) {
        mContext = context;
    }

    public synchronized void savePic(String url) {
        // A second request during an unfinished save returns silently without a toast.
        if (mSavePhotoTask != null) {
            return;
        }

        if (url.startsWith("file")) {
            File file = new File(url.replace("file://", ""));
            if (file.exists()) {
                BGAPhotoPickerUtil.showSafe("图片已保存至" + file.getParentFile().getAbsolutePath() + "文件夹");
                return;
            }
        }

        // The same URL always maps to the same file, so saving it again just reports the folder.
        final File file = new File(BaseSDPath.BASE_ALBUM_IMG_PATH, BGAPhotoPickerUtil.md5(url) + ".png");
        if (file.exists()) {
            BGAPhotoPickerUtil.showSafe("图片已保存至" + file.getParentFile().getAbsolutePath() + "文件夹");
            return;
        }

        // The task is assigned before the download starts, so calls arriving meanwhile already see
        // a save in progress.
        mSavePhotoTask = new BGASavePhotoTask(this, mContext,file);
        BGAImage.download(url, new BGAImageLoader.DownloadDelegate() {
            @Override
            public void onSuccess(String url,Bitmap bitmap) {
                // The task may have been cleared by then, in which case the bitmap is dropped.
                if(mSavePhotoTask != null){
                    mSavePhotoTask.setBitmapAndPerform(bitmap);
                }
            }

            @Override
            public void onFailed(String url) {
                // Clearing the marker lets the user retry after a failed download.
                mSavePhotoTask = null;
                BGAPhotoPickerUtil.show(R.string.bga_pp_save_img_failure);
            }
        });
    }


    @Override
    public void onPostExecute(Void aVoid) {
        // Called back by the save task once it finishes, which frees the helper for the next
        // image.
        mSavePhotoTask = null;
    }

    @Override
    public void onTaskCancelled() {
        mSavePhotoTask = null;
    }
}
