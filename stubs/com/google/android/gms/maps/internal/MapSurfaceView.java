// Stand-in for Google Maps' map view (not the real SDK): draws the lines and markers by the
// Web Mercator projection and turns taps, long presses and drags into map clicks, long clicks
// and camera moves.
package com.google.android.gms.maps.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

public final class MapSurfaceView extends View {
    public final GoogleMapService map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;

    public MapSurfaceView(Context context, GoogleMapService map) {
        super(context);
        this.map = map;
        // Only taps, long presses and drags are handled; the Maps SDK's pinch and double-tap zoom,
        // rotation and tilt gestures are missing.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                MapSurfaceView.this.map.onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                MapSurfaceView.this.map.onLongPress(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                MapSurfaceView.this.map.panBy(distanceX, distanceY);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.cameraChanged();
    }

    private int backgroundColor() {
        // Map types only tint the background, and no tiles are drawn: satellite and hybrid (2, 4)
        // get dark green, terrain (3) beige.
        switch (map.mapType) {
            case 2:
            case 4:
                return Color.rgb(38, 52, 38);
            case 3:
                return Color.rgb(222, 214, 190);
            default:
                return map.styleBackground != null ? map.styleBackground : Color.rgb(232, 236, 232);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor());
        MapProjection projection = map.projection();
        paint.setStyle(Paint.Style.STROKE);
        for (GoogleMapService.PolylineService line : map.polylines) {
            if (!line.visible || line.points.size() < 2) {
                continue;
            }
            Path path = new Path();
            boolean first = true;
            for (LatLng point : line.points) {
                Point p = projection.toScreenLocation(point);
                if (first) {
                    path.moveTo(p.x, p.y);
                    first = false;
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setColor(line.color);
            paint.setStrokeWidth(line.width);
            paint.setPathEffect(dashEffect(line));
            canvas.drawPath(path, paint);
        }
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        for (GoogleMapService.MarkerService marker : map.markersByZIndex()) {
            if (marker.position == null || marker.icon == null) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.position);
            Bitmap icon = marker.icon;
            paint.setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, marker.alpha))));
            canvas.drawBitmap(icon, p.x - icon.getWidth() * marker.anchorU, p.y - icon.getHeight() * marker.anchorV, paint);
        }
        paint.setAlpha(255);
    }

    private static DashPathEffect dashEffect(GoogleMapService.PolylineService line) {
        if (line.pattern == null || line.pattern.isEmpty()) {
            return null;
        }
        float[] intervals = new float[line.pattern.size() % 2 == 0 ? line.pattern.size() : line.pattern.size() * 2];
        for (int i = 0; i < intervals.length; i++) {
            // Item types are ignored and intervals alternate drawn and blank by position, so a gap
            // listed first draws as a dash, unlike the Maps SDK.
            PatternItem item = line.pattern.get(i % line.pattern.size());
            intervals[i] = Math.max(1f, item.length);
        }
        return new DashPathEffect(intervals, 0);
    }
}
