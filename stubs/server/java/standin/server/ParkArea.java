// Stand-in of the app's server (not the real one): the park and city service requests (parking lists and
// their areas, travel schedules, custom routes, weather, map markers, nearest toilets, culture activities).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ParkArea extends Area {

    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    ParkArea(Db db) {
        super(db);
    }

    @Override
    void routes() {
        on("/Park/parkList", r -> Res.ok(page(where("parks", p -> true), r)));
        on("/Park/parkItem", r -> Res.ok(page(where("park_items", p -> i(p, "pid") == r.i("pid")), r)));
        on("/shop/days_list", r -> Res.ok(arr(db.list("schedules"))));
        on("/Tourism/list", r -> Res.ok(arr(db.list("custom_travels"))));
        on("/shop/map_name", r -> Res.ok(arr(db.list("map_markers"))));
        on("/culture/days_tianqi", r -> {
            JsonObject weather = copy(db.cfg().getAsJsonObject("weather"));
            LocalDate day = LocalDate.now();
            for (JsonElement e : weather.getAsJsonArray("future")) {
                e.getAsJsonObject().addProperty("date", day.toString());
                day = day.plusDays(1);
            }
            return Res.ok(obj("info_json", weather));
        });
        on("/Tourism/find_restroom", r -> {
            double lat = r.d("latitude");
            double lng = r.d("longitude");
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : db.list("toilets")) {
                JsonObject t = copy(e.getAsJsonObject());
                if (lat != 0 || lng != 0) {
                    double m = meters(lat, lng, d(t, "latitude"), d(t, "longitude"));
                    t.addProperty("distance", Math.round(m));
                }
                list.add(t);
            }
            list.sort(Comparator.comparingDouble(t -> d(t, "distance")));
            return Res.ok(arr(list));
        });
        on("/Culture/activit_list", r -> {
            int viewer = r.viewer();
            String date = r.s("dates");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : where("activities", a -> (date.isEmpty() || (s(a, "dates").compareTo(date) <= 0
                    && s(a, "end_dates").compareTo(date) >= 0)) && (r.i("my_type") != 1 || isCollected(viewer, 3, i(a, "id"))))) {
                JsonObject v = copy(a);
                v.addProperty("is_guanzhu", isCollected(viewer, 3, i(a, "id")) ? 1 : 0);
                list.add(v);
            }
            JsonArray days = new JsonArray();
            LocalDate day = LocalDate.now();
            for (int k = 0; k < 7; k++, day = day.plusDays(1)) {
                String text = day.toString();
                boolean any = !where("activities", a -> s(a, "dates").compareTo(text) <= 0 && s(a, "end_dates").compareTo(text) >= 0).isEmpty();
                days.add(obj("dates", text, "days", String.valueOf(day.getDayOfMonth()),
                        "week", k == 0 ? "今天" : WEEK[day.getDayOfWeek().getValue() - 1], "have_status", any ? 1 : 0));
            }
            return Res.ok(obj("list", page(list, r), "seven_days", days));
        });
        on("/Culture/activit_detail", r -> {
            JsonObject a = db.find("activities", "id", r.i("activit_id"));
            if (a == null) {
                throw Res.refuse("活动不存在");
            }
            return Res.ok(copy(a));
        });
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
