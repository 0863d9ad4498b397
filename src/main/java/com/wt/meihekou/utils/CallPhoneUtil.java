/*
 * Places or prepares phone calls for a number string. Both public entry points first ask
 * hasSimCard, which reads the SIM state from the telephony service; if it reports no card they
 * only show a toast. callPhone dials at once with ACTION_CALL when the CALL_PHONE permission is
 * already granted, and otherwise shows a toast and opens the system settings screen.
 * callPhoneToDial only opens the dialer with the number filled in.
 */
package com.wt.meihekou.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.valtavia.library.utils.log.HHLog;
import com.valtavia.library.utils.toast.ToastManager;

/**
 * 拨打电话工具类
 */
public class CallPhoneUtil {

    /**
     * * 方法描述：直接拨打电话
     */
    public static void callPhone(Context context, String phoneNumber){
        if(hasSimCard(context)){
            // The URI is built before the permission check but is used only in the granted branch.
            Uri uri = Uri.parse("tel:"+phoneNumber);
            //检查未授权的权限
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ToastManager.showShortText(context, "请到设置中打开电话权限");
                Intent dialIntent = new Intent(Settings.ACTION_SETTINGS);
                context.startActivity(dialIntent);
            } else {
                // ACTION_CALL starts the call with no confirmation step, which is why this branch
                // is reached only with CALL_PHONE granted.
                Intent intent = new Intent(Intent.ACTION_CALL);
                //包含着我们所要操作的数据：这个Uri对象包含了我们要拨打的号码；
                intent.setData(uri);
                //开启系统拨号器；
                context.startActivity(intent);
            }
        }else{
            ToastManager.showShortText(context,"无SIM卡");
        }
    }

    /**
     * * 方法描述：跳转到拨号界面
     *
     * @param phoneNumber
     *            电话号码
     */
    public static void callPhoneToDial(Context context, String phoneNumber) {
        if(hasSimCard(context)){
            Uri uri = Uri.parse("tel:"+phoneNumber);

            // The dial screen needs no permission: the user places the call there.
            Intent intent = new Intent(Intent.ACTION_DIAL );
            //包含着我们所要操作的数据：这个Uri对象包含了我们要拨打的号码；
            intent.setData(uri);
            //开启系统拨号器；
            context.startActivity(intent);
        }else{
            ToastManager.showShortText(context,"无SIM卡");
        }
    }

    /**
     * * 方法描述：获取是否有sim卡
     *
     * @return true:有  false:无
     */
    public static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only ABSENT and UNKNOWN count as no card. Any other state, such as a locked or not-ready
        // SIM, leaves result true, so the call is still attempted.
        int simState = telephonyManager.getSimState();
        boolean result = true;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // 没有SIM卡
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
            default:
                break;
        }
        if(result){
            // Both outcomes are logged at error level.
            HHLog.e("有SIM卡");
        }else{
            HHLog.e("无SIM卡");
        }
        return result;
    }
}
