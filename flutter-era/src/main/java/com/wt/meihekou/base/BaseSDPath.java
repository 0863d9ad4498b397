package com.wt.meihekou.base;

import android.os.Environment;

import java.io.File;

/**
 * @Description: 公共文件夹名称
 */
public class BaseSDPath {

    /**
     * SD卡目录
     */
    public static final String SD_DIR = Environment.getExternalStorageDirectory()+File.separator;


    /**
     * 基础文件夹名称
     */
    public static final String BASD_FILE_DIR = "MeiHeKou"+ File.separator;

    /**
     * 应用基础文件夹
     */
    public static final String BASE_SDCARD_PATH = SD_DIR + BASD_FILE_DIR;

    //图片地址
    public static final String BASE_IMG_PATH = BASE_SDCARD_PATH + "images/";

    //相册
    public static final String BASE_ALBUM_IMG_PATH = SD_DIR+"DCIM/Camera/";

    //文件地址
    public static final String BASE_FILE_PATH = BASE_SDCARD_PATH + "files/";

    //视频存放文件夹
    public static final String BASE_VIDEO_PATH = BASE_SDCARD_PATH + "videos/";

    //音乐存放文件夹
    public static final String BASE_MUSIC_PATH = BASE_SDCARD_PATH + "music/";

}
