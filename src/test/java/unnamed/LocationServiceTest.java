/*
 * Runs the city lookup under Robolectric, with the position taken from the pmh.location system
 * property. Before each test the app is started, base data is loaded, and LocationService's
 * singleton is cleared by reflection, so no earlier lookup carries over. requestCity registers a
 * listener that records the last answer and counts calls, then idles the main looper so callbacks
 * posted there run before the assertions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rallefen.framework.business.model.AreaModel;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The city request as the app makes it: LocationService -> PdwLocator -> BaiduLocationService -> the location
 * stand-in, whose position is the pmh.location setting; the name goes through CityNameUtil and BaseDataService.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LocationServiceTest {
    /**
     * The last city name and area handed to the listener; answers counts callbacks, so a test can
     * check for exactly one per request.
     */
    private String cityName;
    private AreaModel area;
    private int answers;

    @Before
    public void freshService() throws Exception {
        DbSessionTest.startApp();
        // Base data from the app's assets is loaded so that a located city name can be matched to
        // an area.
        BaseDataService.getInstance().loadBaseDataFromAssets(RuntimeEnvironment.getApplication());
        // The private static field must be named "instance"; under another name getDeclaredField
        // throws and every test fails in setup.
        Field instance = LocationService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void clearSetting() {
        // Clearing the property keeps one test's position from reaching the next.
        System.clearProperty("pmh.location");
    }

    private void requestCity() {
        LocationService.getInstance().requestCityName(new LocationService.CityNameListener() {
            @Override
            public void onCityNameLocated(String name, AreaModel model) {
                cityName = name;
                area = model;
                answers++;
            }
        });
        // Idling runs the tasks posted to the main looper, so the listener has been called before
        // the test reads the fields.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withNoLocationSetTheRequestAnswersNoCityThenTheSettingGivesTheCity() {
        // An empty setting still gives one callback, with both the name and the area null.
        System.setProperty("pmh.location", "");
        requestCity();
        assertEquals(1, answers);
        assertNull(cityName);
        assertNull(area);

        // The city name in the setting comes back as the name. The area is the base-data entry
        // with that name, and the AreaId asserted is the one base data holds for it.
        System.setProperty("pmh.location", "39.9087,116.3975,Beijing,Tiananmen");
        requestCity();
        assertEquals(2, answers);
        assertEquals("Beijing", cityName);
        assertEquals("Beijing", area.AreaName);
        assertEquals("00110100", area.AreaId);
    }
}
