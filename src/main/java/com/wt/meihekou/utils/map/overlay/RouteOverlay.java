package com.wt.meihekou.utils.map.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * What the walking and driving overlays share: the start and end markers, the polylines and markers
 * they add (so that they can be removed again), and the camera fitted to the route.
 */
public abstract class RouteOverlay {

    protected static final int ROUTE_COLOR = Color.parseColor("#3A8CFF");

    protected final Context mContext;
    protected final AMap mAMap;
    protected final LatLng startPoint;
    protected final LatLng endPoint;
    protected final List<Polyline> polylines = new ArrayList<>();
    protected final List<Marker> markers = new ArrayList<>();
    /**
     * This builder grows with every addPolyline call, and removeFromMap does not reset it. So
     * zoomToSpan also covers points of lines added before a removal.
     */
    private final LatLngBounds.Builder bounds = LatLngBounds.builder();

    protected RouteOverlay(Context context, AMap amap, LatLonPoint start, LatLonPoint end) {
        mContext = context;
        mAMap = amap;
        startPoint = toLatLng(start);
        endPoint = toLatLng(end);
    }

    /**
     * Draws the route on the map.
     */
    public abstract void addToMap();

    /**
     * Takes off the map what this overlay has added.
     */
    public void removeFromMap() {
        // The lists are cleared after removal, so a second call removes nothing twice and
        // re-adding does not keep stale entries.
        for (Polyline line : polylines) {
            line.remove();
        }
        for (Marker marker : markers) {
            marker.remove();
        }
        polylines.clear();
        markers.clear();
    }

    /**
     * Moves the camera so that the start, the end and the whole route are in view.
     */
    public void zoomToSpan() {
        // Start and end are included so the view covers them even when the route added no points.
        bounds.include(startPoint);
        bounds.include(endPoint);
        // The 100 is padding in pixels around the bounds.
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
    }

    protected void addStartAndEndMarker() {
        addMarker(startPoint, "起点", BitmapDescriptorFactory.HUE_GREEN);
        addMarker(endPoint, "终点", BitmapDescriptorFactory.HUE_RED);
    }

    /**
     * Every marker is kept in markers, which is what lets removeFromMap take it off again.
     */
    protected void addMarker(LatLng position, String title, float hue) {
        markers.add(mAMap.addMarker(new MarkerOptions()
                .position(position)
                .title(title)
                .icon(BitmapDescriptorFactory.defaultMarker(hue))));
    }

    protected void addPolyline(List<LatLonPoint> points, int color) {
        List<LatLng> latLngs = new ArrayList<>();
        for (LatLonPoint point : points) {
            LatLng latLng = toLatLng(point);
            latLngs.add(latLng);
            bounds.include(latLng);
        }
        // The line is 6 dp wide: at density 3 this is 18 px.
        float width = 6 * mContext.getResources().getDisplayMetrics().density;
        polylines.add(mAMap.addPolyline(new PolylineOptions().addAll(latLngs).color(color).width(width)));
    }

    protected static LatLng toLatLng(LatLonPoint point) {
        // The search type and the map type store the same values. Only the class differs.
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
