/*
 * Stand-in for the AMap 3D map SDK's MapView (com.amap.api.maps): the served 3dmap jar draws with
 * native GL, which a JVM lacks. A plain view that draws its AMap's markers (and the user's
 * location when the style shows it) where they fall around the camera, in the web map projection,
 * and hands a tapped marker to the marker click listener. No map tiles are drawn.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.List;

public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        setBackgroundColor(Color.rgb(0xf2, 0xef, 0xe9));
    }

    public AMap getMap() {
        return map;
    }

    /** The map follows the user's location again while its screen is shown. */
    public void onResume() {
        map.startLocating();
    }

    public void onPause() {
        map.stopLocating();
    }

    public void onDestroy() {
        map.stopLocating();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.startLocating();
    }

    @Override
    protected void onDetachedFromWindow() {
        map.stopLocating();
        super.onDetachedFromWindow();
    }

    /** Where a point falls on this view: 256 px per world at zoom 0, doubling with each level. */
    private PointF toScreen(LatLng point) {
        LatLng centre = map.getCameraPosition().target;
        double world = 256 * Math.pow(2, map.getCameraPosition().zoom);
        return new PointF((float) ((x(point) - x(centre)) * world + getWidth() / 2f),
                (float) ((y(point) - y(centre)) * world + getHeight() / 2f));
    }

    private static double x(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    private static double y(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.getMapScreenMarkers()) {
            drawIcon(canvas, marker.getIcon(), marker.getPosition());
        }
        Location location = map.getMyLocation();
        if (location != null && map.getMyLocationStyle().isMyLocationShowing()) {
            drawIcon(canvas, map.getMyLocationStyle().getMyLocationIcon(), new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    /** The icon stands on the point, centred above it; a red dot without one. */
    private void drawIcon(Canvas canvas, BitmapDescriptor icon, LatLng position) {
        if (position == null) {
            return;
        }
        PointF at = toScreen(position);
        Bitmap bitmap = icon == null ? null : icon.getBitmap(getContext());
        if (bitmap == null) {
            paint.setColor(Color.RED);
            canvas.drawCircle(at.x, at.y, 8 * getResources().getDisplayMetrics().density, paint);
        } else {
            canvas.drawBitmap(bitmap, at.x - bitmap.getWidth() / 2f, at.y - bitmap.getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            List<Marker> markers = map.getMapScreenMarkers();
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker marker = markers.get(i);
                if (marker.getPosition() == null) {
                    continue;
                }
                PointF at = toScreen(marker.getPosition());
                Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
                float half = bitmap == null ? 8 * getResources().getDisplayMetrics().density : bitmap.getWidth() / 2f;
                float height = bitmap == null ? half * 2 : bitmap.getHeight();
                if (Math.abs(event.getX() - at.x) <= half && event.getY() <= at.y + (bitmap == null ? half : 0)
                        && event.getY() >= at.y - height) {
                    map.markerClicked(marker);
                    return true;
                }
            }
        }
        return true;
    }
}
