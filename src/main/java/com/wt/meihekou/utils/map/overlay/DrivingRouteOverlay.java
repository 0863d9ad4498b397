package com.wt.meihekou.utils.map.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;

import java.util.List;

/**
 * A driving route from the route search, drawn between the start and end markers, with a marker at
 * each waypoint. Node markers at the start of each step can be hidden; with a colourful line each
 * stretch is coloured by its traffic status.
 */
public class DrivingRouteOverlay extends RouteOverlay {

    private final DrivePath drivePath;
    private final List<LatLonPoint> throughPointList;
    private boolean nodeIconVisible = true;
    private boolean isColorfulline = false;

    /**
     * throughPointList may be null, and then no waypoint markers are added.
     */
    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end,
                               List<LatLonPoint> throughPointList) {
        super(context, amap, start, end);
        this.drivePath = path;
        this.throughPointList = throughPointList;
    }

    /**
     * Both flags are read only in addToMap, so they must be set before it is called.
     */
    public void setNodeIconVisibility(boolean visible) {
        this.nodeIconVisible = visible;
    }

    public void setIsColorfulline(boolean colorful) {
        this.isColorfulline = colorful;
    }

    @Override
    public void addToMap() {
        for (DriveStep step : drivePath.getSteps()) {
            List<TMC> tmcs = step.getTMCs();
            // Traffic colours are used only when asked for and when the step has TMC data.
            // Otherwise the whole step is one line in ROUTE_COLOR.
            if (isColorfulline && tmcs != null && !tmcs.isEmpty()) {
                for (TMC tmc : tmcs) {
                    addPolyline(tmc.getPolyline(), trafficColor(tmc.getStatus()));
                }
            } else {
                addPolyline(step.getPolyline(), ROUTE_COLOR);
            }
            // An empty step polyline gets no node marker, since get(0) would throw.
            if (nodeIconVisible && !step.getPolyline().isEmpty()) {
                addMarker(toLatLng(step.getPolyline().get(0)), step.getInstruction(), BitmapDescriptorFactory.HUE_AZURE);
            }
        }
        // Waypoints only get markers. Their positions go into the camera bounds only through the
        // route polylines.
        if (throughPointList != null) {
            for (LatLonPoint point : throughPointList) {
                addMarker(toLatLng(point), "途经点", BitmapDescriptorFactory.HUE_ORANGE);
            }
        }
        addStartAndEndMarker();
    }

    /**
     * Statuses are compared exactly. Any other text, or null, falls back to ROUTE_COLOR because
     * equals is called on the constant.
     */
    private static int trafficColor(String status) {
        if ("畅通".equals(status)) {
            return Color.parseColor("#1DB33F");
        } else if ("缓行".equals(status)) {
            return Color.parseColor("#F5B400");
        } else if ("拥堵".equals(status)) {
            return Color.parseColor("#E02A2A");
        } else if ("严重拥堵".equals(status)) {
            return Color.parseColor("#8E0E0B");
        }
        return ROUTE_COLOR;
    }
}
