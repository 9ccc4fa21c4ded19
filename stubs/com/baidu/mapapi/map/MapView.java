// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (the SDK and its map tiles can't be had here).
// A real View with no tiles: it draws the "my location" dot and a line naming the centre and zoom, from what
// its BaiduMap was given.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        setVisibility(VISIBLE);
    }

    public void onPause() {
        setVisibility(INVISIBLE);
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(12 * density);
        if (map.center != null) {
            canvas.drawText(map.center.latitude + ", " + map.center.longitude + "  zoom " + map.zoom,
                    8 * density, getHeight() - 8 * density, paint);
        }
        if (map.myLocationEnabled && map.myLocationData != null) {
            paint.setColor(Color.rgb(0x2B, 0x7C, 0xE9));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 8 * density, paint);
        }
    }
}
