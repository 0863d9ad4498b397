/*
 * Drives the home screen's city-service icons into each screen they open and checks what those
 * screens show from the server's answers. Location comes only from ShadowLocationManager fixes fed
 * by giveFixUntil, with permissions granted on the shadow application, and the route tests ask the
 * server directly through toiletsNear so that ToiletRouteAct can be started with a real
 * ToiletBean. Most tests begin with openHome, which sets home for tapIcon and follow; the route
 * tests skip it. In the toilet test the host must be set up before openHome, because the home
 * screen locates as it starts.
 */
package com.wt.meihekou.park

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.valtavia.library.utils.SPUtils
import com.wt.meihekou.R
import com.wt.meihekou.ScreenTest
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ToiletBean
import com.wt.meihekou.ui.act.park.custom.CustomTravelAct
import com.wt.meihekou.ui.act.park.custom.CustomTravelDetailsAct
import com.wt.meihekou.ui.act.park.map.MapAct
import com.wt.meihekou.ui.act.park.park.ParkDetailsAct
import com.wt.meihekou.ui.act.park.park.ParkListAct
import com.wt.meihekou.ui.act.park.park.ParkProjectListAct
import com.wt.meihekou.ui.act.park.schedule.ScheduleDetailsAct
import com.wt.meihekou.ui.act.park.schedule.ScheduleListAct
import com.wt.meihekou.ui.act.park.toilet.ToiletAct
import com.wt.meihekou.ui.act.park.toilet.ToiletRouteAct
import com.wt.meihekou.ui.act.park.weather.WeatherAct
import com.wt.meihekou.ui.act.store.StoreTopListAct
import com.wt.meihekou.ui.act.tab.HomeTabAct
import com.wt.meihekou.ui.fragment.park.toilet.ToiletInfoFragment
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.time.LocalDate

/**
 * Park and city services from the home screen: the map, toilets and their route, parks and their projects, the
 * weather, the travel schedule and the custom routes, and the place that the store lists send. AMap's own
 * servers can't be reached here, and its location gives a fix only where a test gives one through the host.
 */
class ParkTest : ScreenTest() {

    /**
     * Set only by openHome; tapIcon and the follow calls on it need that to have run first, or
     * lateinit throws.
     */
    private lateinit var home: HomeTabAct

    private fun openHome() {
        home = start(HomeTabAct::class.java).get()
    }

    /** Taps the home icon titled [title] in the icon row [row]. */
    private fun tapIcon(row: Int, title: String) {
        val list = home.view<RecyclerView>(row)
        // [row] is a RecyclerView id on the home screen; the icon is found by its title text, not
        // its position, and first() throws if no row shows it.
        val position = (0 until list.adapter!!.itemCount).first { texts(list.row(it)).contains(title) }
        click(list.row(position).findViewById(R.id.itemLayout))
    }


    private fun grantLocation() {
        // Grants the coarse location permission, the one that ToiletAct is seen to request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * The host gives a fix at [lat], [lng] from both the gps and the network provider, as a phone's receiver does,
     * each 100 ms of the clock, until [done] holds.
     */
    private fun giveFixUntil(lat: Double, lng: Double, done: () -> Boolean) {
        val locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
        // The loop is bounded by ten seconds of wall time, not of the shadow clock, so a [done]
        // that never holds ends the loop and leaves the test's own assertions to fail.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // Both providers get the same fix each round, so the test does not rest on which one
            // the location client listens to.
            for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                val fix = Location(provider)
                fix.latitude = lat
                fix.longitude = lng
                locations.simulateLocation(fix)
            }
            // Advancing the shadow clock by 100 ms lets interval-driven location work run, and
            // settle runs what it posted before [done] is checked again.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100))
            settle()
        }
    }

    /** The server's toilets nearest first, as ToiletAct asks for them from a place. */
    private fun toiletsNear(lat: Double, lng: Double): List<ToiletBean> {
        // The params are built by getRequestBody and posted straight through OkGo's client to
        // MAP_TOILET_URL; execute() blocks, and the data field is parsed by Gson into a list in
        // the server's order.
        val body = HttpUrls.getRequestBody(mapOf("latitude" to "$lat", "longitude" to "$lng"))
        val answer = OkGo.getInstance().okHttpClient.newCall(Request.Builder().url(HttpUrls.MAP_TOILET_URL).post(body).build()).execute()
        val data = JSONObject(answer.body()!!.string()).getString("data")
        return Gson().fromJson(data, object : TypeToken<List<ToiletBean>>() {}.type)
    }

    /**
     * Starts ToiletRouteAct with the extras it reads: the current place as curtLat and curtLon,
     * and the chosen toilet as the Serializable endToilet.
     */
    private fun route(lat: Double, lng: Double, toilet: ToiletBean): ToiletRouteAct {
        val extras = Bundle()
        extras.putDouble("curtLat", lat)
        extras.putDouble("curtLon", lng)
        extras.putSerializable("endToilet", toilet)
        return start(ToiletRouteAct::class.java, extras).get()
    }

    @Test
    fun theMapListsTheServersPointsAndATapOffersTheMapApp() {
        openHome()
        tapIcon(R.id.rvCategory2, "地图")
        val map = follow(home, MapAct::class.java).get()
        val points = map.view<RecyclerView>(R.id.recyclerView)
        // The map lists three points in server order; each row shows its number and name, so row 0
        // shows 1 and row 2 shows 3.
        assertEquals(3, points.adapter!!.itemCount)
        assertTrue(texts(points.row(0)).containsAll(listOf("1", "游客服务中心")))
        assertTrue(texts(points.row(2)).containsAll(listOf("3", "海龙湖景区")))

        // With no AMap app installed, tapping a point only shows a toast.
        click(points.row(1).findViewById(R.id.itemLayout))
        assertEquals("未安装高德地图！", lastToast())
    }

    @Test
    fun toiletsNearThePlaceAreListedNearestFirstAndOneOpensItsRoute() {
        // The host set up as a phone: the home screen's permissions granted, so that it locates first as it does on a
        // phone (AMap answers the first client in a process from its own network locating, which finds nothing here),
        // the gps and network providers on, the location client's service connection reported, and the clock past
        // the toilet client's one-hour interval, before which AMap passes no GPS fix on.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION,
            Manifest.permission.STATUS_BAR)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
        // Two hours clears the toilet client's one-hour interval with room to spare.
        ShadowSystemClock.advanceBy(Duration.ofHours(2))
        openHome()
        // Until the home screen has AMap's answer: the error that it logs, or the place that it keeps.
        giveFixUntil(42.5330, 125.7040) {
            ShadowLog.getLogsForTag("AmapError").isNotEmpty() || SPUtils.get(Configs.BaseKey.LATITUDE, "").toString().isNotEmpty()
        }

        tapIcon(R.id.rvCategory2, "找厕所")
        val toiletsScreen = follow(home, ToiletAct::class.java)
        val toilets = toiletsScreen.get()
        // ToiletAct requests only coarse location; the test grants it and feeds the result back
        // with the recorded request code, as the framework would.
        val asked = shadowOf(toilets).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), asked.requestedPermissions.toList())
        grantLocation()
        toilets.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Fixes keep coming until the server has seen a find_restroom request, which the toilet
        // screen sends once it has a place.
        giveFixUntil(42.5330, 125.7040) { server.lastParams("/Tourism/find_restroom") != null }

        // In China AMap gives a GPS fix in its map's coordinates: that place is what the toilets are asked near.
        val place = CoordinateConverter(app).from(CoordinateConverter.CoordType.GPS).coord(DPoint(42.5330, 125.7040)).convert()
        // Matching the converted point to within 1e-9 shows the screen sends the fix as AMap
        // converted it, not the raw GPS values.
        val sent = server.lastParams("/Tourism/find_restroom")!!
        assertEquals(place.latitude, sent["latitude"]!!.toDouble(), 1e-9)
        assertEquals(place.longitude, sent["longitude"]!!.toDouble(), 1e-9)

        // Each ViewPager page is one toilet, but the distance label belongs to the activity, so
        // each page is made current and settled before the label is read.
        val pages = toilets.view<ViewPager>(R.id.viewPager)
        val adapter = pages.adapter as FragmentPagerAdapter
        val distances = (0 until adapter.count).map {
            pages.currentItem = it
            settle()
            toilets.view<TextView>(R.id.text_distance).text.toString()
        }
        // Titles are each page fragment's first text, and only the first page is expected to carry
        // the nearest mark.
        assertEquals(listOf("滨河公园公厕", "中心广场公厕", "海龙湖东门公厕"), (0 until adapter.count).map { texts(adapter.getItem(it).requireView())[0] })
        assertTrue(texts(adapter.getItem(0).requireView()).contains("离我最近"))
        // The first run of digits in each label is taken as metres; equal to its sorted copy means
        // the pages go nearest first, e.g. 120, 480, 3500 passes while 480, 120 fails.
        val metres = distances.map { Regex("\\d+").find(it)!!.value.toInt() }
        assertEquals(metres.sorted(), metres)

        // Going from page 1 carries that page's toilet, so the route screen shows the second title
        // and the same distance text as the list.
        pages.currentItem = 1
        settle()
        click(toilets.view(R.id.text_go))
        val route = follow(toilets, ToiletRouteAct::class.java).get()
        assertEquals("中心广场公厕", route.view<TextView>(R.id.text_title).text.toString())
        assertEquals(distances[1], route.view<TextView>(R.id.text_distance).text.toString())

        // Rebuilt by the system, the pages keep their toilets.
        val rebuilt = toiletsScreen.recreate().get()
        // The recreated pages are found among the restored fragments, not through the adapter, and
        // must show the same three titles in order.
        settle()
        assertEquals(listOf("滨河公园公厕", "中心广场公厕", "海龙湖东门公厕"),
            rebuilt.supportFragmentManager.fragments.filterIsInstance<ToiletInfoFragment>().map { texts(it.requireView())[0] })
    }

    @Test
    fun aDeniedPlaceIsAskedForAgainOrClosesTheToilets() {
        openHome()
        tapIcon(R.id.rvCategory2, "找厕所")
        val toilets = follow(home, ToiletAct::class.java).get()
        val asked = shadowOf(toilets).lastRequestedPermission
        // A denied result opens a dialog saying the place is needed; confirming requests the
        // permission again as a new request, and the screen stays open.
        toilets.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        settle()
        assertEquals("获取当前位置失败，请打开位置权限", lastDialog()!!.findViewById<TextView>(R.id.tv_tips).text.toString())

        click(lastDialog()!!.findViewById(R.id.tv_confirm))
        val again = shadowOf(toilets).lastRequestedPermission
        assertNotSame(asked, again)
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), again.requestedPermissions.toList())
        assertFalse(toilets.isFinishing)

        // A second denial followed by cancel finishes ToiletAct.
        toilets.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        settle()
        click(lastDialog()!!.findViewById(R.id.tv_cancel))
        assertTrue(toilets.isFinishing)
    }

    @Test
    fun theRouteToAToiletShowsHowFarItIsAndOffersTheMapApp() {
        grantLocation()
        // From 42.5305, 125.7105 the second toilet in the server's list is 滨河公园公厕; its route shows
        // its title and the server's distance in metres.
        val toilet = toiletsNear(42.5305, 125.7105)[1]
        val route = route(42.5305, 125.7105, toilet)
        assertEquals("滨河公园公厕", route.view<TextView>(R.id.text_title).text.toString())
        assertEquals("距离目的地${toilet.distance}米！", route.view<TextView>(R.id.text_distance).text.toString())
        // AMap's route service is out of reach here: no walking steps come.
        assertEquals(0, route.view<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)

        // The go button, like the map's points, needs the AMap app and only toasts here.
        click(route.view(R.id.text_go))
        assertEquals("未安装高德地图！", lastToast())
    }

    @Test
    fun aPlaceGrantedOnTheRouteScreenEndsItsLoadingWithTheRoute() {
        // No permission is granted before the start, so the route screen asks; granting through
        // onRequestPermissionsResult must end the loading indicator with the title still shown.
        val toilet = toiletsNear(42.5305, 125.7105)[1]
        val route = route(42.5305, 125.7105, toilet)
        val asked = shadowOf(route).lastRequestedPermission
        grantLocation()
        route.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        settle()
        assertEquals("滨河公园公厕", route.view<TextView>(R.id.text_title).text.toString())
        assertFalse(loadingShown())
    }

    @Test
    fun aToiletCloserThan100MetresIsNearlyThereAndOneFarOffIsDrivenTo() {
        grantLocation()
        val nearest = toiletsNear(42.5305, 125.7105)
        // From this place the central square toilet is nearest, and its route takes the close-by
        // wording instead of the plain distance text.
        assertEquals(listOf("中心广场公厕", "滨河公园公厕", "海龙湖东门公厕"), nearest.map { it.title })
        assertEquals("距离小于0米，你离目的地不远啦！", route(42.5305, 125.7105, nearest[0]).view<TextView>(R.id.text_distance).text.toString())

        val far = nearest[2]
        // The farthest toilet is over 3000 metres, yet it still shows the plain distance text and,
        // with AMap's route service out of reach, no steps.
        assertTrue(far.distance > 3000)
        val drive = route(42.5305, 125.7105, far)
        assertEquals("距离目的地${far.distance}米！", drive.view<TextView>(R.id.text_distance).text.toString())
        assertEquals(0, drive.view<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun parksShowTheirDetailsTheirProjectsAndAProjectsText() {
        openHome()
        // Parks open from the first icon row, and each list row shows only its name.
        tapIcon(R.id.rvCategory, "停车场")
        val parks = follow(home, ParkListAct::class.java).get()
        val list = parks.view<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("中心广场停车场"), texts(list.row(0)))
        assertEquals(listOf("海龙湖停车场"), texts(list.row(1)))

        click(list.row(0).findViewById(R.id.itemLayout))
        val park = follow(parks, ParkDetailsAct::class.java).get()
        // The details screen shows the name, area, capacity and count as the screen formats them,
        // e.g. 12000m² and 3200人.
        for (text in listOf("中心广场停车场", "12000m²", "3200人", "2个")) {
            assertTrue(text, park.shows(text))
        }

        // Projects open from the park's project area; a project row opens ScheduleDetailsAct with
        // the project's name as both the title and the section title.
        click(park.view(R.id.project_layout))
        val projects = follow(park, ParkProjectListAct::class.java).get()
        assertTrue(projects.shows("娱乐项目"))
        val items = projects.view<RecyclerView>(R.id.recyclerView)
        assertEquals(2, items.adapter!!.itemCount)
        assertEquals(listOf("A区"), texts(items.row(0)))
        assertEquals(listOf("B区"), texts(items.row(1)))

        click(items.row(1).findViewById(R.id.itemLayout))
        val project = follow(projects, ScheduleDetailsAct::class.java).get()
        assertEquals("B区", project.view<TextView>(R.id.text_title).text.toString())
        assertEquals("B区", project.view<TextView>(R.id.text_msg_title).text.toString())
    }

    @Test
    fun theWeatherShowsTodayTheComingDaysAndTheLifeHints() {
        openHome()
        tapIcon(R.id.rvCategory2, "天气")
        val weather = follow(home, WeatherAct::class.java).get()
        // Today's values come from the server's weather answer; the high and low line puts two
        // spaces between its parts.
        assertEquals("梅河口", weather.view<TextView>(R.id.text_city_name).text.toString())
        assertEquals("晴", weather.view<TextView>(R.id.text_weather_status).text.toString())
        assertEquals("22℃", weather.view<TextView>(R.id.text_temperature).text.toString())
        assertEquals("最高26℃  最低14℃", weather.view<TextView>(R.id.text_max_min).text.toString())

        val days = weather.view<RecyclerView>(R.id.rv_date_list)
        assertEquals(5, days.adapter!!.itemCount)
        // Row 1 is tomorrow: LocalDate's printed date, then the weekday picked from the string by
        // dayOfWeek.value - 1, so Monday (1) picks 一 and Sunday (7) picks the last character.
        val tomorrow = LocalDate.now().plusDays(1)
        val week = "一二三四五六天"[tomorrow.dayOfWeek.value - 1]
        assertEquals(listOf("$tomorrow  星期$week", "多云", "15/25℃"), texts(days.row(1)))
        // The life hints fill fixed text views, such as the first title and the sixth message.
        assertEquals("舒适", weather.view<TextView>(R.id.text_item_title1).text.toString())
        assertEquals("天气条件不易诱发过敏。", weather.view<TextView>(R.id.text_item_msg6).text.toString())
    }

    @Test
    fun theTravelScheduleListsTheDaysAndOpensOne() {
        openHome()
        // The travel schedule opens from a home image and lists two schedules as name and stops; a
        // row opens ScheduleDetailsAct with the schedule's title and a fixed section title.
        click(home.view(R.id.img_travel))
        val schedules = follow(home, ScheduleListAct::class.java).get()
        val list = schedules.view<RecyclerView>(R.id.recyclerView)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(listOf("一日游", "老街-广场-海龙湖"), texts(list.row(0)))

        click(list.row(1).findViewById(R.id.itemLayout))
        val details = follow(schedules, ScheduleDetailsAct::class.java).get()
        assertEquals("两日游：山水之间", details.view<TextView>(R.id.text_title).text.toString())
        assertEquals("日程介绍", details.view<TextView>(R.id.text_msg_title).text.toString())
    }

    @Test
    fun customRoutesListTheirStopsAndAStopOpensTheRoute() {
        openHome()
        // Each custom route row shows its name and its stops in a nested RecyclerView; tapping a
        // stop opens CustomTravelDetailsAct titled with the route's name.
        click(home.view(R.id.img_dingzhi))
        val routes = follow(home, CustomTravelAct::class.java).get()
        val list = routes.view<RecyclerView>(R.id.recyclerView)
        assertEquals(2, list.adapter!!.itemCount)
        val second = list.row(1)
        assertEquals(listOf("登山路线", "鸡冠山日出", "山居小院民宿"), texts(second))

        val stops = second.findViewById<RecyclerView>(R.id.recyclerView)
        click(stops.row(1).findViewById(R.id.itemLayout))
        val details = follow(routes, CustomTravelDetailsAct::class.java).get()
        assertEquals("行程详情", details.view<TextView>(R.id.text_title).text.toString())
        assertEquals("登山路线", details.view<TextView>(R.id.text_msg_title).text.toString())
    }

    @Test
    fun thePlaceThatALocationKeptIsWhatTheStoreListsSend() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.STATUS_BAR)
        openHome()
        // HomeTabAct asked AMap for the place, and so does a tap on the home screen's place; AMap gives no fix
        // here, so no place is kept and no city is shown.
        click(home.view(R.id.location_layout))
        assertEquals(View.GONE, home.view<View>(R.id.text_city).visibility)
        // With no place kept, the rank list request sends lng as 0.
        click(home.view(R.id.img_celebrity_score))
        follow(home, StoreTopListAct::class.java)
        assertEquals("0", server.lastParams("/shop/getShopRankList")!!["lng"])

        // Once SPUtils holds a place, the next rank list request sends the stored doubles as
        // strings, unchanged.
        SPUtils.put(Configs.BaseKey.LONGITUDE, 125.93)
        SPUtils.put(Configs.BaseKey.LATITUDE, 42.53)
        click(home.view(R.id.img_celebrity_score))
        follow(home, StoreTopListAct::class.java)
        val sent = server.lastParams("/shop/getShopRankList")!!
        assertEquals("125.93", sent["lng"])
        assertEquals("42.53", sent["lat"])
    }
}
