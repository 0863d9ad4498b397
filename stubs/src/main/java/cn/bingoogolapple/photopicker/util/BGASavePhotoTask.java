/*
 * Stand-in of BGAPhotoPicker's BGASavePhotoTask (the library is not served by the registry): a working replacement
 * written from the app's callers. setBitmapAndPerform(bitmap) writes the bitmap as PNG to the file given at
 * construction (making its folder), asks the media scanner to index it and shows a toast with the folder, or a
 * failure toast; the callback then gets onPostExecute.
 */
package cn.bingoogolapple.photopicker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BGASavePhotoTask extends BGAAsyncTask<Void, Void> {
    private final Context mContext;
    private final File mNewFile;
    private Bitmap mBitmap;

    public BGASavePhotoTask(Callback<Void> callback, Context context, File newFile) {
        super(callback);
        mContext = context.getApplicationContext();
        mNewFile = newFile;
    }

    public void setBitmapAndPerform(Bitmap bitmap) {
        mBitmap = bitmap;
        execute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        File dir = mNewFile.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(mNewFile)) {
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            BGAPhotoPickerUtil.showSafe("图片保存失败");
            return null;
        }
        MediaScannerConnection.scanFile(mContext, new String[]{mNewFile.getAbsolutePath()}, null, null);
        BGAPhotoPickerUtil.showSafe("图片已保存至" + dir.getAbsolutePath() + "文件夹");
        return null;
    }
}
