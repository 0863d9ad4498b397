/*
 * Shares a web page link to WeChat (a single chat or the timeline) and to QQ or Qzone. The
 * constructor builds both SDK clients from the app ids in Configs, and every share method sends
 * through those clients. WeChat requests carry a 150-pixel PNG thumbnail made by bmpToByteArray
 * and a transaction id from buildTransaction. QQ results go to a new BaseUiListener, which only
 * logs and dismisses the dialog.
 */
package com.wt.meihekou.utils.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.wt.meihekou.R;
import com.wt.meihekou.config.Configs;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ShareUtils {
	private Context mContext;

	private IWXAPI wxApi = null;
	private Tencent mTencent = null;

	public ShareUtils(Context context){
		mContext = context;
		// The WeChat client is created here with the app id, but it is never registered with that
		// id in this code.
		wxApi = WXAPIFactory.createWXAPI(context, Configs.BaseKey.getWX_APPID(), true);
		mTencent = Tencent.createInstance(Configs.BaseKey.getQQ_OPENID(),context);
	}

	/**
	 * Both width and height are set to this value, so a non-square image is stretched to 150x150
	 * rather than cropped.
	 */
	private static final int THUMB_SIZE = 150;

	// 分享到微信好友
	public void shareWXAction(String title, String webMsg, String url, Bitmap thumbBitmap) {
		// With no WeChat client the call returns silently, and the thumbnail bitmap is left
		// untouched.
		if( wxApi == null ) return ;

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = webMsg;
		if( thumbBitmap != null ){
            // The source bitmap is recycled by this call, so callers must not draw or reuse
            // it once it is passed in.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumbBitmap, THUMB_SIZE, THUMB_SIZE, true);
            // createScaledBitmap can return the source object itself when it is already 150x150.
            // The identity check keeps that object alive until bmpToByteArray compresses it and
            // then recycles it.
            if (thumbBmp != thumbBitmap) thumbBitmap.recycle();
            msg.thumbData = ShareUtils.bmpToByteArray(thumbBmp, true);
        }
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The id is "webpage" followed by the current milliseconds, so two shares in different
		// milliseconds get distinct ids.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Scene 0 targets a single WeChat chat, and scene 1 in shareWXTimelineAction targets the
		// timeline.
		req.scene = 0;
		wxApi.sendReq(req);
	}

	// 分享到微信朋友圈
	public void shareWXTimelineAction(String title, String webMsg, String url, Bitmap thumbBitmap) {
		if( wxApi == null ) return ;

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = webMsg;
        if( thumbBitmap != null ){
            // The thumbnail handling matches shareWXAction, so the caller's bitmap is recycled
            // here as well.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumbBitmap, THUMB_SIZE, THUMB_SIZE, true);
            if (thumbBmp != thumbBitmap) thumbBitmap.recycle();
            msg.thumbData = ShareUtils.bmpToByteArray(thumbBmp, true);
        }

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = 1;
		wxApi.sendReq(req);
	}

	//分享到QQ
	public void shareQQAction(final Activity activity, String title, String webMsg, String url){
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", webMsg);
		params.putString("targetUrl", url);
		params.putInt("imageUrl",R.mipmap.logo);
		params.putString("appName",mContext.getResources().getString(R.string.app_name));
		mTencent.shareToQQ(activity, params, new BaseUiListener());
	}

	//分享到QQZoon
	public void shareQQZoneAction(final Activity activity, String title, String webMsg, String url){
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);//标题
		params.putString("summary", webMsg);//摘要
		params.putString("targetUrl", url);//内容地址
		params.putInt("imageUrl",R.mipmap.logo);
		ArrayList<String> imageUrls = new ArrayList<String>();
		params.putStringArrayList("imageUrl", imageUrls);
		// The Qzone share is started on a new background thread, and its result still goes to a
		// BaseUiListener.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mTencent.shareToQzone(activity, params, new BaseUiListener());
			}
		}).start();
	}

	/**
	 * Compresses the bitmap to PNG bytes; PNG is lossless, so the quality of 100 has no effect.
	 * The bitmap is recycled only after compress has written every byte to the stream.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String buildTransaction(final String type) {
		// A null type gives only the millisecond timestamp as the id.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
