package com.wt.meihekou.utils.map.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

/**
 * A walking route from the route search, drawn as one line per step between the start and end
 * markers.
 */
public class WalkRouteOverlay extends RouteOverlay {

    private final WalkPath walkPath;

    public WalkRouteOverlay(Context context, AMap amap, WalkPath path, LatLonPoint start, LatLonPoint end) {
        super(context, amap, start, end);
        this.walkPath = path;
    }

    @Override
    public void addToMap() {
        // Walking routes get no node or waypoint markers. Each step is one line, and its points
        // still go into the bounds for zoomToSpan.
        for (WalkStep step : walkPath.getSteps()) {
            addPolyline(step.getPolyline(), ROUTE_COLOR);
        }
        // The start and end markers are added after all the lines.
        addStartAndEndMarker();
    }
}
