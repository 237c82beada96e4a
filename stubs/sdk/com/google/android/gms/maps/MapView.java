/*
 * Stand-in for Google Maps' com.google.android.gms.maps.MapView (play-services-maps, not on Maven
 * Central): a plain view that draws no tiles. Its GoogleMap exists from the start, so getMap() (the
 * old Play services call) answers at once; getMapAsync hands it to the callback on the main thread,
 * later, as the real one does.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap(context);
    }

    /**
     * Does nothing here, while the real MapView needs onCreate forwarded before it shows a map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public GoogleMap getMap() {
        return map;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
