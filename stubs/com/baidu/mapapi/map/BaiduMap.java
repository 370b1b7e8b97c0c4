// Stand-in for the map SDK's map: no tiles are drawn. Each marker is a tappable child view of the
// MapView with its icon, placed by its offset from the map's centre; a tap calls the marker click
// listener. The info window's view is a child too, until hideInfoWindow.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;


import java.util.LinkedHashMap;
import java.util.Map;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final Map<View, InfoWindow> placed = new LinkedHashMap<>();
    private MapStatus status = new MapStatus.Builder().build();
    private OnMarkerClickListener markerClickListener;
    private InfoWindow infoWindow;
    private boolean myLocationEnabled;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        status = update.status;
        for (Map.Entry<View, InfoWindow> one : placed.entrySet()) {
            place(one.getKey(), one.getValue());
        }
    }

    public Marker addOverlay(MarkerOptions options) {
        final Marker marker = new Marker(options);
        ImageView view = new ImageView(mapView.getContext());
        if (options.icon != null) {
            view.setImageBitmap(options.icon.bitmap);
        }
        view.setContentDescription(options.title);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        show(view, new InfoWindow(view, options.position, 0));
        return marker;
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        show(window.view, window);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            placed.remove(infoWindow.view);
            infoWindow = null;
        }
    }

    private void show(View view, InfoWindow at) {
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        placed.put(view, at);
        mapView.addView(view);
        place(view, at);
    }

    // Pixels per degree as on a 256-pixel tile world at this zoom; the view's bottom sits on the
    // point, lifted by the window's offset.
    private void place(View view, InfoWindow at) {
        double perDegree = 256 * Math.pow(2, status.zoom) / 360;
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.setTranslationX((float) ((at.position.longitude - status.target.longitude) * perDegree));
        view.setTranslationY((float) ((status.target.latitude - at.position.latitude) * perDegree)
                - view.getMeasuredHeight() / 2f + at.yOffset);
    }
}
