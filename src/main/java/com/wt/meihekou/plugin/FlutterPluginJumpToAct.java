/*
 * Connects a Flutter method channel to native Android screens and services. onMethodCall
 * dispatches on the call name to handlers that store or delete the user id in shared preferences,
 * start app activities with ids or a shop as extras, open this app's system settings page, read
 * one day's step record from the step database, or take one AMap location fix. Every branch except
 * the location one answers the Result at once with a fixed string. The location branch answers
 * later, from the AMap callback. The activity given to the constructor is the Context for all of
 * them, and a step sensor listener feeds two counters on this instance.
 */
package com.wt.meihekou.plugin;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jarvan.fluwx.handlers.WXAPiHandler;
import com.valtavia.library.utils.log.HHLog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wt.meihekou.config.Configs;
import com.wt.meihekou.http.resp.ShopResp;
import com.wt.meihekou.ui.act.park.map.MapAct;
import com.wt.meihekou.utils.step.bean.StepEntity;
import com.wt.meihekou.utils.step.db.StepDataDao;
import com.wt.meihekou.utils.step.utils.TimeUtil;
import com.wt.meihekou.tie.ui.activity.TieAct;
import com.wt.meihekou.ui.act.tie.TieDetailsAct;
import com.wt.meihekou.ui.act.tie.TiePersonalAct;
import com.wt.meihekou.ui.act.tie.TieReleaseImageAct;
import com.wt.meihekou.ui.act.tie.TieReleaseVideoAct;
import com.valtavia.library.utils.SPUtils;

import io.flutter.Log;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class FlutterPluginJumpToAct implements MethodChannel.MethodCallHandler {
    /**
     * Channel name that the Dart side must use as well; if the two names differ, no calls arrive
     * here.
     */
    public static String CHANNEL = "com.example.jump/plugin";
    /**
     * Static, so all instances share it and each registerWith call replaces the channel held
     * before.
     */
    static MethodChannel channel;
    private Activity activity;
    // 传感器管理者
    public SensorManager mSensorManager;
    // 记录是不是触发一次事件。
    private int mStepDetector = 0;
    // 累计走的总步数，手机重启清零。
    private int mStepCounter = 0;
    /**
     * Created once per instance in the constructor; the step counters change only while it is
     * registered with a sensor manager for step sensors.
     */
    public MySensorEventListener mListener;
    /**
     * The activity is kept for launching screens and reading the package name, and it also serves
     * as the Context for the sensor service and the AMap client.
     */
    public FlutterPluginJumpToAct(Activity activity){
        this.activity = activity;
        mSensorManager = (SensorManager) activity.getSystemService(activity.SENSOR_SERVICE);
        mListener = new MySensorEventListener();
    }


    /**
     * The handler set on the channel is a second instance built on the same activity, so calls
     * from Dart reach that instance's fields and not this one's. The WeChat API object is created
     * with the app id from Configs and stored in the fluwx handler singleton.
     */
    public void registerWith(BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, CHANNEL);
        FlutterPluginJumpToAct plugin = new FlutterPluginJumpToAct(activity);
        channel.setMethodCallHandler(plugin);
        Log.w("TAG",">>>>>>注册接收>>>>>>>>>>");
        // 通过WXAPIFactory工厂,获取IWXAPI的实例
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, Configs.BaseKey.getWX_APPID(), true);
        WXAPiHandler.INSTANCE.setWxApi(wxApi);
    }


    /**
     * Every branch except getLocationMsg answers result before returning; getLocationMsg hands
     * result to the AMap listener, which answers when the fix comes in. Any other method name gets
     * notImplemented, which the Dart side receives as a MissingPluginException.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Log.w("TAG",">>>>>>接收回调>>>>>>>>>>"+call.method);
        if(call.method.equals("saveUid")){
            String resultId = (String) call.argument("uid");
            HHLog.w("resultId>>>>>>>>>>>>>>"+resultId);
            // A null or empty uid string is stored as 0. Any other value must be a decimal
            // integer, e.g. "42" gives 42; otherwise Integer.valueOf throws NumberFormatException
            // before any reply is sent.
            int uid = resultId==null?0:resultId.isEmpty()?0:Integer.valueOf(resultId);
            onSaveUid(uid);
            result.success("saveUid Success");
        }else if(call.method.equals("removeUid")){
            onRemoveUid();
            result.success("removeUid Success");
        }else if(call.method.equals("showFound")){
            onShowFoundAction(call,result);
        }else if(call.method.equals("showFoundDetails")){
            onShowFoundDetailsAction(call,result);
        }else if(call.method.equals("showPersonal")){
            onShowPersonalAction(call,result);
        }else if(call.method.equals("releaseImage")){
            onReleaseTieImageAction(call,result);
        }else if(call.method.equals("releaseVideo")){
            onReleaseTieVideoAction(call,result);
        }else if(call.method.equals("showMap")){
            onShowMapAction(call,result);
        }else if(call.method.equals("getLocationMsg")){
            sendLocationMessage(call,result);
        }else if(call.method.equals("getStep")){
            sendStepCurrentDay(call,result);
        }else if(call.method.equals("showPermissions")){
            // The settings screen is opened and the Dart call is answered at once.
            showSettingAction();
            result.success("showPermissions Success");
        }else{
            result.notImplemented();
        }

    }


    /**
     * 打印IM登录参数
     * @param call
     * @param result
     */
    public void loginIMAction(MethodCall call, MethodChannel.Result result){
        String userName = call.argument("userName");
        Log.w("TAG","userName>>>>>>>>>>>>>>>>"+userName);
    }

    /**
     * 保存用户ID
     * @param uid
     */
    private void onSaveUid(int uid){
        // The int is stored under the key from Configs.BaseKey.getUID(). A null or empty uid from
        // Dart therefore leaves the key present with 0, unlike removeUid, which deletes the key.
        HHLog.w(">>>>>>>>>>>>保存UId："+uid);
        SPUtils.put(Configs.BaseKey.getUID(),uid);
    }

    /**
     * 清除用户ID
     */
    private void onRemoveUid(){
        SPUtils.remove(Configs.BaseKey.getUID());
    }


    /**
     * 跳转到发现页面
     * @param call
     * @param result
     */
    private void onShowFoundAction(MethodCall call, MethodChannel.Result result){

        // All activity launches in this class use request code 9999, so the host activity's
        // onActivityResult cannot tell them apart by the code alone.
        Intent intent = new Intent(activity,TieAct.class);
        activity.startActivityForResult(intent,9999);
        result.success("showFound Success");

    }

    /**
     * 跳转到发现详情页面
     * @param call
     * @param result
     */
    private void onShowFoundDetailsAction(MethodCall call, MethodChannel.Result result){
        // tieId arrives as a string and is parsed to an int for the extra, so it must be present
        // and numeric, e.g. "105" gives the extra tieId = 105.
        String tieId = call.argument("tieId");
        Intent intent = new Intent(activity,TieDetailsAct.class);
        Bundle bundle  = new Bundle();
        bundle.putInt("tieId", Integer.valueOf(tieId));
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,9999);
        result.success("showFoundDetails Success");

    }

    /**
     * 跳转到个人主页
     * @param call
     * @param result
     */
    private void onShowPersonalAction(MethodCall call, MethodChannel.Result result){
        // Like tieId, userId is parsed from a string and must be a decimal integer for
        // Integer.valueOf to succeed.
        String userId = call.argument("userId");
        Intent intent = new Intent(activity,TiePersonalAct.class);
        Bundle bundle  = new Bundle();
        bundle.putInt("userId", Integer.valueOf(userId));
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,9999);
        result.success("showPersonal Success");
    }

    /**
     * 跳转到帖子发布之相片发布页面
     * @param call
     * @param result
     */
    private void onReleaseTieImageAction(MethodCall call, MethodChannel.Result result){

        // The shop travels as one Serializable extra under the key selectShop, so the receiving
        // screen reads it back with that same key.
        ShopResp shop = getSelectShop(call);
        Intent intent = new Intent(activity,TieReleaseImageAct.class);
        Bundle bundle  = new Bundle();
        bundle.putSerializable("selectShop", shop);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,9999);
        result.success("releaseImage Success");

    }

    /**
     * 跳转到帖子发布之视频发布页面
     * @param call
     * @param result
     */
    private void onReleaseTieVideoAction(MethodCall call, MethodChannel.Result result){
        ShopResp shop = getSelectShop(call);
        Intent intent = new Intent(activity,TieReleaseVideoAct.class);
        Bundle bundle  = new Bundle();
        bundle.putSerializable("selectShop", shop);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,9999);
        result.success("releaseVideo Success");

    }

    /**
     * 获取需要处理的店铺信息
     * @param call
     * @return
     */
    private ShopResp getSelectShop(MethodCall call){
        // Builds the shop from flat string arguments. Address, brandId and brandTitle fall back to
        // fixed texts when absent, e.g. a missing brandId gives brand id 0. shopId and
        // commentScore have no fallback and must be present and numeric, such as "12" and "4.5",
        // for the parse calls to succeed.
        String shopId = call.argument("shopId");
        String imgUrl = call.argument("imgUrl");
        String shopTitle = call.argument("shopTitle");
        String shopAddress = call.argument("shopAddress")==null?"地址":call.argument("shopAddress");
        String commentScore = call.argument("commentScore");
        String brandId = call.argument("brandId")==null?"0":call.argument("brandId");
        String brandTitle = call.argument("brandTitle")==null?"分类标题":call.argument("brandTitle");
        ShopResp shop = new ShopResp();
        shop.setId(Integer.valueOf(shopId));
        shop.setImgurl(imgUrl);
        shop.setTitle(shopTitle);
        shop.setAddress(shopAddress);
        shop.setComment_score(Float.valueOf(commentScore));
        shop.setBrandId(Integer.valueOf(brandId));
        shop.setBrandTitle(brandTitle);

        return shop;

    }

    /**
     * 跳转到原生地图
     * @param call
     * @param result
     */
    private void onShowMapAction(MethodCall call, MethodChannel.Result result){
        // Only opens the map screen; the fixed reply text is sent right after the launch and says
        // nothing about what happens on that screen.
        Intent intent = new Intent(activity,MapAct.class);
        activity.startActivityForResult(intent,9999);
        result.success("Native 已经收到打开地图消息了");
    }

    /**
     * 获取经纬度及地址
     * @param call
     * @param result
     */
    private void sendLocationMessage(MethodCall call, MethodChannel.Result result){
        // A new AMap client is made for each call and answers result from its listener. A
        // successful fix gives a JSON string with lat, lon, city and address. A non-zero error
        // code gives the same four keys filled with a fixed fallback position, so Dart parses one
        // shape in both cases.
        AMapLocationClient mLocationClient = new AMapLocationClient(activity);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //定位到地址，这里不设置就拿不到
        mLocationOption.setNeedAddress(true);
        /**true 表示只定位一次*/
        mLocationOption.setOnceLocation(true);
        /**单次定位时获取最近的高精度定位结果*/
        mLocationOption.setOnceLocationLatest(true);
        //定位监听
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (null != aMapLocation) {
                    // Error code 0 is the AMap success code; any other code takes the fallback
                    // branch.
                    if (aMapLocation.getErrorCode() == 0) {
                        double lat =aMapLocation.getLatitude();
                        double lon = aMapLocation.getLongitude();
                        String city = aMapLocation.getCity();
                        String address = aMapLocation.getAddress();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("lat",lat);
                            jsonObject.put("lon",lon);
                            jsonObject.put("city",city);
                            jsonObject.put("address",address);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HHLog.w(">>>>>>>>>>>>>>>当前位置："+jsonObject.toString());
                        result.success(jsonObject.toString());
                    } else {
                        //定位出错时返回默认位置
                        Log.e("AmapError", "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("lat",29.525789);
                            jsonObject.put("lon",106.570386);
                            jsonObject.put("city","重庆市");
                            jsonObject.put("address","重庆市示例区示例路1号");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        result.success(jsonObject.toString());
                    }
                }
            }
        });
        // The options reach the client through setLocationOption before startLocation, so every
        // setting above and below applies to this fix. The interval of 60*60*1000 = 3,600,000 ms,
        // one hour, matters only for continuous locating, since setOnceLocation(true) asks for a
        // single fix.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔时间
        mLocationOption.setInterval(60*60*1000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 获取当天的步数
     * @param call
     * @param result
     */
    private void sendStepCurrentDay(MethodCall call, MethodChannel.Result result){
        // The date comes from the curtDate argument when it is given, and from TimeUtil's current
        // date otherwise. In both cases it is used as the lookup key in
        // StepDataDao.getCurDataByDate.
        String curDate;
        if(call.argument("curtDate")==null){
            curDate = TimeUtil.Companion.getCurrentDate();
        }else {
            curDate = call.argument("curtDate");
        }
        HHLog.w("需要获取步数的日期："+curDate);
        StepDataDao stepDataDao = new StepDataDao(activity);
        StepEntity step = stepDataDao.getCurDataByDate(curDate);
        // StepService stores the record of the day it starts on (0 steps) and of a later day at its
        // first step; a date without a record gives null and is answered with 0 steps.
        if(step==null) step = new StepEntity(curDate,"0");
        HHLog.w("日期："+step.getCurDate()+">>>>>>>步数："+step.getSteps());
        // The reply is a JSON string with the keys curtDate and curtStep, holding the steps as the
        // entity stores them; for a date without a record, curtStep is the string "0".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("curtDate",step.getCurDate());
            jsonObject.put("curtStep",step.getSteps());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        result.success(jsonObject.toString());
    }

    /**
     * 跳转到设置页面
     */
    private void showSettingAction() {
        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task, and the URI
        // package:<this app's package name> selects this app's details page, where its permissions
        // are listed.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);

    }


    /**
     * 发送列表人员
     * @param call
     * @param result
     */
    private void onNearServiceAction(MethodCall call, MethodChannel.Result result){
        String list = call.argument("list");
        Log.w("TAG","listAct>>>>>>>>>>>>>"+list);
    }

    /**
     * Counts steps from two sensor types into the outer instance's fields. Each detector event
     * with value 1.0 adds one to mStepDetector. A counter event overwrites mStepCounter with the
     * sensor's running total since boot, e.g. a reading of 5230.0 sets it to 5230.
     */
    class MySensorEventListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            System.out.println("@@@:"+sensorEvent.sensor.getType()+"--"+18+"--"+19);
            if (sensorEvent.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                if (sensorEvent.values[0] == 1.0) {
                    FlutterPluginJumpToAct.this.mStepDetector++;
                }
            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                mStepCounter = (int) sensorEvent.values[0];
            }

            HHLog.w(String.format("设备检测到您当前走了%d步，自开机以来总数为%d步",mStepDetector,mStepCounter));
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    }

}
