// Stand-in for Google Play services maps (play-services-maps): the view of a GoogleMap. Each marker is a
// clickable ImageView (tag: its Marker) at its projected point; the open info window is a clickable
// FrameLayout (tag: "info_window") above its marker; polylines are drawn as lines.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Package-private and built around an existing GoogleMap, with none of the library MapView's
 * lifecycle calls or getMapAsync.
 */
class MapView extends FrameLayout {
    static final String INFO_WINDOW_TAG = "info_window";

    private final GoogleMap map;
    private final Map<Marker, ImageView> markerViews = new LinkedHashMap<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View infoView;
    private Marker infoFor;
    private int infoVersion;
    private Bitmap defaultIcon;

    MapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        map.view = this;
        // A flat colour is shown in place of map tiles, which are never drawn.
        setBackgroundColor(0xFFE8E4D8);
        setWillNotDraw(false);
        linePaint.setStyle(Paint.Style.STROKE);
        refresh();
    }

    void refresh() {
        Iterator<Map.Entry<Marker, ImageView>> it = markerViews.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Marker, ImageView> entry = it.next();
            if (!map.markers.contains(entry.getKey())) {
                removeView(entry.getValue());
                it.remove();
            }
        }
        for (final Marker marker : map.markers) {
            ImageView icon = markerViews.get(marker);
            if (icon == null) {
                // The library draws markers on the map surface, not as child views, so these
                // tagged views exist only here.
                icon = new ImageView(getContext());
                icon.setTag(marker);
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        map.markerClicked(marker);
                    }
                });
                markerViews.put(marker, icon);
                addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getResources());
            icon.setImageBitmap(bitmap != null ? bitmap : defaultIcon());
        }
        if (map.infoMarker != infoFor || map.infoVersion != infoVersion) {
            if (infoView != null) {
                removeView(infoView);
                infoView = null;
            }
            infoFor = map.infoMarker;
            infoVersion = map.infoVersion;
            View content = infoFor == null ? null : map.infoWindowView(infoFor, getContext());
            if (content != null) {
                if (content.getParent() != null) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                final Marker marker = infoFor;
                FrameLayout window = new FrameLayout(getContext());
                window.setTag(INFO_WINDOW_TAG);
                // The content stays a live view here, whereas the library renders it as an image,
                // so its child views get no clicks or updates.
                window.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                window.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        map.infoWindowClicked(marker);
                    }
                });
                infoView = window;
                addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
        if (infoView != null) {
            bringChildToFront(infoView);
        }
        place();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        place();
    }

    /** Marker views stand with their bottom centre on their point; the info window sits on top of its marker. */
    private void place() {
        int width = getWidth() > 0 ? getWidth() : GoogleMap.DEFAULT_WIDTH;
        int height = getHeight() > 0 ? getHeight() : GoogleMap.DEFAULT_HEIGHT;
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        Projection projection = map.getProjection();
        int infoBottomOffset = 0;
        for (Map.Entry<Marker, ImageView> entry : markerViews.entrySet()) {
            ImageView icon = entry.getValue();
            icon.measure(widthSpec, heightSpec);
            Point point = projection.toScreenLocation(entry.getKey().getPosition());
            int left = point.x - icon.getMeasuredWidth() / 2;
            int top = point.y - icon.getMeasuredHeight();
            icon.layout(left, top, left + icon.getMeasuredWidth(), point.y);
            if (entry.getKey() == infoFor) {
                infoBottomOffset = icon.getMeasuredHeight();
            }
        }
        if (infoView != null) {
            infoView.measure(widthSpec, heightSpec);
            Point point = projection.toScreenLocation(infoFor.getPosition());
            int left = point.x - infoView.getMeasuredWidth() / 2;
            int bottom = point.y - infoBottomOffset;
            infoView.layout(left, bottom - infoView.getMeasuredHeight(), left + infoView.getMeasuredWidth(), bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        for (Polyline polyline : map.polylines) {
            Path path = new Path();
            boolean first = true;
            for (LatLng point : polyline.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (first) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
                first = false;
            }
            linePaint.setColor(polyline.getColor());
            linePaint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, linePaint);
        }
    }

    /** A red pin for markers without an icon. */
    private Bitmap defaultIcon() {
        if (defaultIcon == null) {
            defaultIcon = Bitmap.createBitmap(30, 45, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(defaultIcon);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFFE53935);
            Path pin = new Path();
            pin.moveTo(3, 20);
            pin.lineTo(15, 45);
            pin.lineTo(27, 20);
            pin.close();
            canvas.drawPath(pin, paint);
            canvas.drawCircle(15, 15, 15, paint);
            paint.setColor(0xFF8E0000);
            canvas.drawCircle(15, 15, 5, paint);
        }
        return defaultIcon;
    }
}
