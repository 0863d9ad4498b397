/*
 * Builds fixed storage paths once, when the class loads, from the external storage root. App
 * folders nest under BASE_SDCARD_PATH, while BASE_ALBUM_IMG_PATH sits directly under the root;
 * each path ends in a separator, so file names can be appended directly.
 */
package com.wt.meihekou.pro;

import android.os.Environment;

import java.io.File;

public class BaseSDPath {
    public static final String SD_DIR = Environment.getExternalStorageDirectory() + File.separator;
    public static final String BASD_FILE_DIR = "MeiHeKou" + File.separator;
    public static final String BASE_SDCARD_PATH = SD_DIR + BASD_FILE_DIR;

    // 缓存图片路径
    public static final String BASE_IMG_PATH = BASE_SDCARD_PATH + "images/";
    // 相册图片路径
    public static final String BASE_ALBUM_IMG_PATH = SD_DIR + "DCIM/Camera/";
    // 缓存文件路径
    public static final String BASE_FILE_PATH = BASE_SDCARD_PATH + "files/";
    // 视频缓存路径
    public static final String BASE_VIDEO_PATH = BASE_SDCARD_PATH + "videos/";
    // 音乐路径
    public static final String BASE_MUSIC_PATH = BASE_SDCARD_PATH + "music/";
}
