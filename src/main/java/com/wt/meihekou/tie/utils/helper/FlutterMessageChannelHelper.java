/*
 * Keeps one shared Flutter BasicMessageChannel behind a lazily created singleton. One caller
 * stores the channel with setBasicMessageChannel, and other callers fetch it later with
 * getBasicMessageChannel, which returns null until a channel is set.
 */
package com.wt.meihekou.tie.utils.helper;

import io.flutter.plugin.common.BasicMessageChannel;

/**
 * des为Flutter 传递消息助手
 */
public class FlutterMessageChannelHelper {
    private static FlutterMessageChannelHelper mInstance;
    /**
     * Static, so the stored channel is shared no matter which instance reads it.
     */
    private static BasicMessageChannel mMessageChannel;

    public static FlutterMessageChannelHelper getInstance() {
        if (mInstance == null) {
            synchronized (FlutterMessageChannelHelper.class) {
                if (mInstance == null) {
                    mInstance = new FlutterMessageChannelHelper();
                }
            }
        }
        return mInstance;
    }

    public void setBasicMessageChannel(BasicMessageChannel messageChannel) {
        mMessageChannel = messageChannel;
    }

    public BasicMessageChannel getBasicMessageChannel() {
        return mMessageChannel;
    }
}
