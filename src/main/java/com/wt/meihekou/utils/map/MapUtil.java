/*
 * Opens driving routes in the Gaode, Baidu or Tencent map apps and converts coordinates between
 * GCJ-02, used by AMap, and Baidu's BD-09. The install checks look for each app's data directory.
 * Each opener builds a deep-link URI for one app, binds the intent to that app's package and
 * starts it from the given Context. The Baidu opener first passes both points through
 * gaoDeToBaidu, while the Gaode and Tencent openers send the coordinates as given. In every
 * opener, a start latitude of 0 means no start point is sent.
 */
package com.wt.meihekou.utils.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.maps.model.LatLng;

import java.io.File;

public class MapUtil {
    //高德地图包名
    public static final String PN_GAODE_MAP="com.autonavi.minimap";
    //百度地图包名
    public static final String PN_BAIDU_MAP="com.baidu.BaiduMap";
    //腾讯地图包名
    public static final String PN_TENCENT_MAP="com.tencent.map";

    public static boolean isGdMapInstalled(){
        return isInstallPackage(PN_GAODE_MAP);
    }

    public static boolean isBaiduMapInstalled(){
        return isInstallPackage(PN_BAIDU_MAP);
    }

    public static boolean isTencentMapInstalled(){
        return isInstallPackage(PN_TENCENT_MAP);
    }

    /**
     * 判断地图包是否存在
     * @param packageName 包名
     * @return 存在返回true，不存在返回false
     */
    private static boolean isInstallPackage(String packageName) {
        // True only if File.exists reports the app's directory under /data/data, e.g.
        // /data/data/com.baidu.BaiduMap for the Baidu check.
        File file = new File("/data/data/"+packageName);
        return file.exists();
    }

    /**
     * 百度坐标系 (BD-09) 与 高德坐标系 (GCJ-02)的转换
     * 即 百度 转 谷歌、高德
     *
     * @param bd_lat
     * @param bd_lon
     * @return
     */
    public static double[] bdToGaoDe(double bd_lat, double bd_lon) {
        // Subtracts 0.0065 from the longitude and 0.006 from the latitude, then corrects radius
        // and angle with small sine and cosine terms. Index 0 receives z·cos θ, from the longitude
        // axis, and index 1 receives z·sin θ, from the latitude axis.
        double[] gd_lat_lon = new double[2];
        // This PI holds π·3000/180, the angle scale the perturbation terms use, not π itself.
        double PI = 3.14159265358979324 * 3000.0 / 180.0;
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * PI);
        gd_lat_lon[0] = z * Math.cos(theta);
        gd_lat_lon[1] = z * Math.sin(theta);
        return gd_lat_lon;
    }

    /**
     * 高德坐标系 转 百度坐标系
     * @param lon
     * @param lat
     * @return
     */
    private static double[] gaoDeToBaidu(double lon, double lat) {
        // Runs bdToGaoDe's steps in reverse: the perturbation terms are added, then 0.0065 is
        // added to index 0 (z·cos θ) and 0.006 to index 1 (z·sin θ). x comes from the first
        // parameter and y from the second.
        double[] bd_lat_lon = new double[2];
        double PI = 3.14159265358979324 * 3000.0 / 180.0;
        double x = lon, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * PI);
        bd_lat_lon[0] = z * Math.cos(theta) + 0.0065;
        bd_lat_lon[1] = z * Math.sin(theta) + 0.006;
        return bd_lat_lon;
    }

    /**
     * 百度坐标系(BD-09)转高德坐标系(GCJ-02)
     * @param data
     * @return
     */
    public static LatLng BD09ToGCJ02(LatLng data){
        // Same steps as bdToGaoDe, but it returns a LatLng, taking the latitude from z·sin θ and
        // the longitude from z·cos θ.
        double PI = 3.14159265358979324 * 3000.0 / 180.0;
        double x = data.longitude - 0.0065;
        double y = data.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * PI);
        double tempLat = z * Math.sin(theta);
        double tempLng = z * Math.cos(theta);
        return new LatLng(tempLat, tempLng);
    }

    /**
     * 高德坐标系(GCJ-02)转百度坐标系(BD-09)
     * @param data
     * @return
     */
    public static LatLng GCJ02ToBD09(LatLng data){
        // Reverse of BD09ToGCJ02: the offsets are added after the polar correction instead of
        // being removed before it.
        double PI = 3.14159265358979324 * 3000.0 / 180.0;
        double z = Math.sqrt(data.longitude * data.longitude + data.latitude * data.latitude) + 0.00002 * Math.sin(data.latitude * PI);
        double theta = Math.atan2(data.latitude, data.longitude) + 0.000003 * Math.cos(data.longitude * PI);
        double tempLat = z * Math.sin(theta) + 0.006;
        double tempLng = z * Math.cos(theta) + 0.0065;
        return new LatLng(tempLat, tempLng);
    }


    /**
     * 高德地图导航
     *
     *            高德为火星坐标系 GCJ-02
     *            百度为BD—09 坐标系
     */
    public static void openGaoDeNavi(Context context, double slat, double slon, String sname, double dlat, double dlon, String dname) {
        StringBuffer stringBuffer = new StringBuffer("amapuri://route/plan?sourceApplication=exampleapp");
        // Only an exact 0 drops the start block, and then sname and slon are ignored as well.
        if (slat != 0) {
            // 起点名称
            stringBuffer.append("&sname=").append(sname);
            // 起点纬度
            stringBuffer.append("&slat=").append(slat);
            // 起点经度
            stringBuffer.append("&slon=").append(slon);
        }
        // 终点纬度
        String url = stringBuffer.append("&dlat=").append(dlat)
                // 终点经度
                .append("&dlon=").append(dlon)
                // 终点名称
                .append("&dname=").append(dname)
                .append("&dev=").append(0)
                // 导航类型
                .append("&t=").append(0).toString();
        // The intent is bound to the Gaode package, so if that app is missing, startActivity
        // throws ActivityNotFoundException; isGdMapInstalled is the matching check.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PN_GAODE_MAP);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     *  腾讯地图导航
     * @param context
     * @param slat 起点纬度
     * @param slon 起点经度
     * @param sname 起点名称
     * @param dlat 终点纬度
     * @param dlon 终点经度
     * @param dname 终点名称
     */
    public static void openTencentMap(Context context, double slat, double slon, String sname,
                                       double dlat, double dlon, String dname) {
        // policy is fixed at 0 and type at drive. Start and end points go as a name plus a lat,lon
        // pair, e.g. tocoord=43.5,125.9.
        StringBuffer stringBuffer = new StringBuffer("qqmap://map/routeplan?type=drive&policy=")
                .append(0).append("&referer=examplereferer");
        //腾讯地图API
        if(slat != 0){
            stringBuffer.append("&from=").append(sname)
                    .append("&fromcoord=")
                    .append(slat).append(",").append(slon);
        }
        String urlString = stringBuffer.append("&to=").append(dname)
                .append("&tocoord=")
                .append(dlat).append(",").append(dlon).toString();
        // Bound by a literal string that has the same value as PN_TENCENT_MAP; startActivity
        // throws ActivityNotFoundException if no Tencent map activity handles the URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.tencent.map");
        intent.setData(Uri.parse(urlString));
        context.startActivity(intent);

    }


    public static void openBaiDuNavi(Context context, double slat, double slon, String sname, double dlat, double dlon, String dname){
        // Both points go through gaoDeToBaidu before they are written, and the two returned
        // elements follow latlng: in order, e.g. latlng:a,b|name:dname.
        double[] dbd09ll = gaoDeToBaidu(dlat, dlon);
        double dbd0911 = dbd09ll[0];
        double dbd0922 = dbd09ll[1];
        StringBuffer stringBuffer = new StringBuffer("baidumap://map/direction?mode=driving&");
        if (slat != 0) {
            // 起点
            double[] sbd09ll = gaoDeToBaidu(slat, slon);
            double sbd0911 = sbd09ll[0];
            double sbd0922 = sbd09ll[1];
            stringBuffer.append("origin=" + "latlng:").append(sbd0911).append(",").append(sbd0922)
                    .append("|name:").append(sname);
        }
        // 终点
        String url = stringBuffer.append("&destination=")
                .append("latlng:").append(dbd0911).append(",").append(dbd0922)
                .append("|name:").append(dname).toString();
        // If the Baidu app is absent, startActivity throws ActivityNotFoundException;
        // isBaiduMapInstalled is the matching check.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PN_BAIDU_MAP);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }


}
