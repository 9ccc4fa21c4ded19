/*
 * Opens DetailMapActivity and MapDetailActivity with the same MapShowData extra, then checks that
 * each shows the place's title and moves its map to the location that startInShanghai sets. The
 * map center is read by reflection from the map object of the MapView, and waitFor polls it
 * because the located position arrives after the screen is up.
 */
package com.rallefen.pmh.ui.activity.shop;

import static com.rallefen.pmh.ui.activity.shop.DishShopListActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.rallefen.pmh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;
import unnamed.MapShowData;

/**
 * The two map screens of a MapShowData (DetailMapActivity and its other version MapDetailActivity): the place's
 * title, and the map moved to the user's position once located.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MapDetailActivityTest {

    @Before
    public void start() throws Exception {
        DishShopListActivityTest.startInShanghai();
    }

    @After
    public void stop() {
        ApiServer.stop();
        System.clearProperty("pmh.location");
    }

    private static LatLng center(Activity map) {
        // Reads the map's private center field, which may be null, so callers check it before
        // reading latitude.
        return ReflectionHelpers.getField(((MapView) map.findViewById(R.id.mapViewDemo)).getMap(), "center");
    }

    @Test
    public void bothScreensShowThePlaceAndThenTheLocatedPosition() throws Exception {
        MapShowData place = new MapShowData();
        place.title = "Red Lantern Hotpot (The Bund)";
        place.latitude = 31.24;
        place.longitude = 121.49;
        // Both screens get identical extras, so the same checks hold for each.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(DetailMapActivity.class, MapDetailActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("MapShowData", place);
            Activity map = Robolectric.buildActivity(screen, intent).setup().get();
            assertEquals(place.title, ((TextView) map.findViewById(R.id.title_with_back_title_btn_mid)).getText().toString());
            // Waits for the configured latitude 31.2304, not the place's 31.24, so passing means
            // the map moved to the user; 1e-4 allows for floating-point error.
            waitFor(() -> center(map) != null && Math.abs(center(map).latitude - 31.2304) < 1e-4);
            assertEquals(121.4737, center(map).longitude, 1e-4);
        }
    }
}
