/*
 * Lists videos and images from MediaStore external storage and wraps each row in a VideoFileInfo
 * holding its content URI, file path and display name. Video rows also carry a duration. A lazily
 * created singleton holds the application context's ContentResolver for both queries. getAllVideo
 * keeps only rows whose display name ends in ".mp4". getAllPictrue keeps every image row and marks
 * it with file type 1. Either query returns an empty list when the resolver gives back a null
 * cursor.
 */
package com.wt.meihekou.utils.helper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.valtavia.library.utils.log.HHLog;
import com.wt.meihekou.http.resp.VideoFileInfo;

import java.util.ArrayList;

public class VideoManagerHelper {
    private static VideoManagerHelper sInstance;

    private final Uri mUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    private final ContentResolver mContentResolver;

    private final Context mContext;

    private VideoManagerHelper(Context context) {
        // The application context is used so that the long-lived singleton does not hold on to the
        // caller's activity.
        this.mContext = context.getApplicationContext();
        this.mContentResolver = context.getApplicationContext().getContentResolver();
    }

    /**
     * Only the context from the first call is used; contexts passed later are ignored.
     */
    public static VideoManagerHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VideoManagerHelper(context);
        }
        return sInstance;
    }

    public ArrayList<VideoFileInfo> getAllVideo() {
        ArrayList<VideoFileInfo> videoFileInfos = new ArrayList<>();
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION};
        // A null selection and sort order return all rows in the provider's default order.
        Cursor cursor = mContentResolver.query(mUri, projection, null, null, null);
        if (cursor == null) {
            return videoFileInfos;
        }
        // On an empty cursor moveToFirst returns false, and the empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                VideoFileInfo fileItem = new VideoFileInfo();
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                // The content URI is the collection URI plus the row id, so id 42 gives
                // EXTERNAL_CONTENT_URI followed by "/42".
                Uri fileUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                fileItem.setFileUri(fileUri);
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                fileItem.setFilePath(path);
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                fileItem.setFileName(name);
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                // A negative duration is stored as 0, so callers never see values below zero.
                if (duration < 0) {
                    duration = 0;
                }
                fileItem.setDuration(duration);
                // The suffix test is case-sensitive, so "clip.MP4" and null names are skipped,
                // though every row is still logged below.
                if (fileItem.getFileName() != null && fileItem.getFileName().endsWith(".mp4")) {
                    videoFileInfos.add(fileItem);
                }
                HHLog.w("fileItem = " + fileItem.toString());
            } while (cursor.moveToNext());
        }
        cursor.close();
        return videoFileInfos;
    }

    public ArrayList<VideoFileInfo> getAllPictrue() {
        // 图片列表
        ArrayList<VideoFileInfo> videoFileInfos = new ArrayList<>();

        String[] projection = new String[] { MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DESCRIPTION};

        Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, null);
        if (cursor == null){
            return videoFileInfos;
        }
        // A fresh cursor sits before the first row, so moveToNext visits each row and skips the
        // loop when there are none.
        while (cursor.moveToNext()) {
            VideoFileInfo fileItem = new VideoFileInfo();
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri fileUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            fileItem.setFileUri(fileUri);
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            fileItem.setFilePath(path);
            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
            fileItem.setFileName(name);
            // Type 1 marks an image; getAllVideo never sets the type, so video entries keep
            // VideoFileInfo's default.
            fileItem.setFileType(1);
            videoFileInfos.add(fileItem);
        }
        cursor.close();
        return videoFileInfos;
    }

}
