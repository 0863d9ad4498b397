/*
 * Hosts the Flutter UI and ties it to native features. When the engine is configured, the
 * generated plugins, a custom plugin and a string message channel are all set up on the engine's
 * messenger. The channel is also handed to the FlutterMessageChannelHelper singleton so other code
 * can send on the same channel. On creation the activity requests the step-counting permission on
 * Android P and above, then binds and starts StepService if the device has a step sensor. When a
 * child activity returns a shop id, the id is forwarded to Dart as JSON over the channel.
 */
package com.wt.meihekou;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;

import com.valtavia.library.utils.log.HHLog;
import com.wt.meihekou.plugin.FlutterPluginJumpToAct;
import com.wt.meihekou.utils.step.service.StepService;
import com.wt.meihekou.utils.step.utils.StepCountCheckUtil;
import com.wt.meihekou.utils.dialog.TipsDialog;
import com.wt.meihekou.tie.utils.helper.FlutterMessageChannelHelper;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StringCodec;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainAct extends FlutterActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Compared with the result code, not the request code, so any started activity that returns
     * 1001 with data triggers the shop callback.
     */
    private int SHOW_SHOP_RESULT_CODE = 1001;

    /**
     * Assigned in configureFlutterEngine and used again in onActivityResult to send messages to
     * Dart.
     */
    private BasicMessageChannel messageChannel = null;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // Generated plugins are registered before the custom plugin and the message channel, all
        // on the same DartExecutor messenger.
        GeneratedPluginRegistrant.registerWith(flutterEngine);

        registerCustomPlugin(flutterEngine.getDartExecutor().getBinaryMessenger());// 注册自定义插件

        //得到BasicMessageChannel实例
        messageChannel = new BasicMessageChannel<String>(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.jzhu.counter/plugin", StringCodec.INSTANCE);
        //初始化
        FlutterMessageChannelHelper.getInstance().setBasicMessageChannel(messageChannel);
    }

    private void registerCustomPlugin(BinaryMessenger messenger) {
        HHLog.w("messenger>>>>>>>>>>>>>>$messenger");
        new FlutterPluginJumpToAct(this).registerWith(messenger);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The permission check and step service start run on every creation of this activity.
        HHLog.w(">>>>>>>>>>>onCreate");

        //初始化计步服务
        requestPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HHLog.w(">>>>>>>>>>>onResume");

    }

    @Override
    protected void onPause() {
        super.onPause();
        HHLog.w(">>>>>>>>>>>onPause");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HHLog.w("回到MainActivity>>>>>onActivityResult>>>>>>" + requestCode + ">>>>>>>>>>" + resultCode + ">>>>>>>>>>>>" + data);
        // Bundle.getInt returns 0 if the key is missing, so a 1001 result without shopId sends
        // {"shopId":0}; shopId 42 sends {"shopId":42}.
        if (data != null && resultCode == SHOW_SHOP_RESULT_CODE) {
            int shopId = data.getExtras().getInt("shopId");

            //回调给Flutter，进入商家详情
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("shopId", shopId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HHLog.w("商家详情，shopId：" + jsonObject.toString());

            // The Dart side's reply is only logged and does not change any state here.
            messageChannel.send(jsonObject.toString(), new BasicMessageChannel.Reply<String>() {
                @Override
                public void reply(String jsonMsg) {
                    HHLog.i("收到Flutter的消息回复：" + jsonMsg);
                }
            });
        }
    }

    /*****************************************以下为计步******************************************************/

    /**
     * 隐式动态获取组权限
     */
    private static final int PERMISSION_REQUEST_CODE = 9999;
    /**
     * The only permission requested, and the one checked before the step service starts.
     */
    private String[] permissionsGroup = {
            android.Manifest.permission.ACTIVITY_RECOGNITION //计步

    };

    /**
     * EasyPermissions calls this method again once every permission requested with
     * PERMISSION_REQUEST_CODE has been granted.
     */
    @AfterPermissionGranted(PERMISSION_REQUEST_CODE)
    private void getPermissions() {
        if (hasLocationAndContactsPermissions()) {
            //已经打开权限
            startStepService();
        } else {
            //没有打开
            EasyPermissions.requestPermissions(this, "申请权限", PERMISSION_REQUEST_CODE, permissionsGroup);
        }
    }

    /**
     * Returns true only if every entry in permissionsGroup is already granted.
     */
    public Boolean hasLocationAndContactsPermissions() {
        return EasyPermissions.hasPermissions(this, permissionsGroup);
    }

    /**
     * A denial does nothing, so the step service is not started until permission is granted later.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result must be passed to EasyPermissions, or neither the granted or denied callbacks
        // nor the annotated method will run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //框架要求必须这么写
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Starts the service once the request is granted; the same check also runs through
        // getPermissions.
        startStepService();
    }

    private void requestPermission() {

        // Below Android P the service starts with no runtime permission request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //权限问题
            getPermissions();
        } else {
            //不需要授权
            //初始化服务
            startStepService();
        }
    }

    /**
     * 开始计步
     */
    private void startStepService() {
        /**
         * 判断是否支持计步传感器
         */
        if (StepCountCheckUtil.Companion.isSupportStepCountSensor(this)) {
            /**
             * 开启计步服务
             */
            setupService();
        }
    }

    private ServiceConnection conn = new onConnection();
    /**
     * Holds bindService's return value so that onDestroy only unbinds a connection that was made.
     */
    private boolean isBind = false;

    private void setupService() {

        Intent intent = new Intent(this, StepService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, so the bind alone would start
        // it.
        isBind = bindService(intent, conn, BIND_AUTO_CREATE);

        /**
         *  android 8.0后要求使用startForegroundService启动服务
         */
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            // The check is strictly greater than O, so API 26 itself takes the startService
            // branch.
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }


    /**
     * Both callbacks are empty; the connection only keeps the service bound while this activity is
     * alive.
     */
    private class onConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Confirming opens this app's system details settings page so the user can grant the
     * permission by hand.
     */
    private void showRequestPermissionsDialog() {

        TipsDialog dialog = new TipsDialog(this, new TipsDialog.OnClick() {
            @Override
            public void click(View v) {
                if (v.getId() == R.id.tv_tips_dialog_confirm) {
                    //去授权
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", MainAct.this.getPackageName(), null));
                    MainAct.this.startActivity(intent);
                }
            }
        });
        // The title and button texts are set after show() is called.
        dialog.show();
        dialog.setTipsTitle("授权信息");
        dialog.setTips("请允许获取健身运动信息，不然不能为你计步哦~");
        dialog.setCancelText("取消");
        dialog.setConfirmText("去授权");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinding a connection that was never bound throws, so the stored bind result guards
        // this call.
        if (isBind) {
            unbindService(conn);
        }
    }
}
