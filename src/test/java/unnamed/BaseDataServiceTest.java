/*
 * Tests the city base data, the current city and the search history. freshStart runs before each
 * test: it starts the app's database, drops the BaseDataService singleton, and removes the stored
 * server time, current city and areas. Every test therefore sees only what it loads itself.
 * restartService nulls the singleton again mid-test to imitate a new start, so the next
 * getInstance sees nothing but stored data. The province test runs ApiServer on the API URL's port
 * and always stops it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.pmh.ui.activity.ProvinceCityActivity;
import com.rallefen.pmh.ui.activity.setting.AccountJobs;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;

/**
 * The base data: cities from the app's assets when the server can't be reached, a province's cities synced from it,
 * the current city, the search history kept as system items.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BaseDataServiceTest {

    @Before
    public void freshStart() throws Exception {
        DbSessionTest.startApp();
        restartService();
        // Removes the stored server time and current city name, so neither one carries over from
        // an earlier test.
        SystemItemService.getInstance().removeSystemItem("SERVER_TIME_GET_CITY");
        SystemItemService.getInstance().removeSystemItem("KEY_CURRENT_CITY_NAME");
        // Removes the stored AreaModel rows, so the cities come only from what each test loads.
        BaseDataManager.getDbHelper().delete(AreaModel.class, null, null);
    }

    /** A new BaseDataService, as after the next start: it knows only what is stored. */
    private static void restartService() throws Exception {
        Field instance = BaseDataService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null static instance makes the next getInstance build a new service that knows only
        // what was stored.
        instance.set(null, null);
    }

    private static String names(List<AreaModel> cities) {
        StringBuilder text = new StringBuilder();
        for (AreaModel city : cities) {
            // Names are joined by spaces, and trim drops the trailing one, so an empty list gives
            // "".
            text.append(city.AreaName).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void withoutTheServerTheCitiesComeFromTheAssetsSortedByLetter() throws Exception {
        BaseDataService service = BaseDataService.getInstance();
        service.loadBaseDataFromAssets(RuntimeEnvironment.getApplication());

        // The asset cities come back in letter order, whatever their order in the assets.
        assertEquals("Beijing Guangzhou Shanghai Shenzhen", names(service.getCityList()));
        // After an assets-only load the last server time reads "1970-01-01".
        assertEquals("1970-01-01", service.getLastServerTime());
        assertEquals("00440300", service.findCityByName("Shenzhen").AreaId);
        assertEquals("Shanghai", service.getCityById("00310100").AreaName);
        // An unknown name gives null rather than an exception.
        assertNull(service.findCityByName("Atlantis"));
    }

    @Test
    public void theCurrentCityIsKeptAcrossStarts() throws Exception {
        BaseDataService.getInstance().loadBaseDataFromAssets(RuntimeEnvironment.getApplication());
        // A fresh start has no current city.
        assertNull(BaseDataService.getInstance().getCurrentCity());

        BaseDataService.getInstance().setCurrentCity(BaseDataService.getInstance().findCityByName("Beijing"));
        long end = System.currentTimeMillis() + 5000;
        // The current city is stored after setCurrentCity returns, so this polls every 20 ms for
        // up to 5 s; restarting earlier would read nothing back.
        while (SystemItemService.getInstance().getSystemItem("KEY_CURRENT_CITY_NAME") == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        restartService();
        // The new service reads Beijing back from the stored item, with id 00110100.
        assertEquals("00110100", BaseDataService.getInstance().getCurrentCity().AreaId);
    }

    /** A province synced from the server lists its cities: their ids are the province's id and four more characters. */
    @Test
    public void aProvinceFromTheServerListsItsCities() throws Exception {
        // The port is taken from the app's API URL, so the server listens where the service sends
        // its calls.
        ApiServer.start(URI.create(ApiUrlBuilder.buildApiUrl("")).getPort());
        try {
            BaseDataService.getInstance().syncBaseDataFromServer();
            DbSession db = BaseDataManager.getDbHelper();
            // The session is opened only around the lookup and closed right after.
            db.open();
            AreaModel guangdong = db.findFirst(AreaModel.class, "Area_Name = ?", new String[] {"Guangdong"});
            db.close();
            // The province reaches the screen as the "AreaModel" extra.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProvinceCityActivity.class).putExtra("AreaModel", guangdong);
            ProvinceCityActivity screen = Robolectric.buildActivity(ProvinceCityActivity.class, intent).setup().get();
            List<AreaModel> cities = ReflectionHelpers.getField(screen, "cities");
            // The screen fills its cities list after setup, so the test polls until it is
            // non-empty.
            AccountJobs.until("the province's cities", () -> !cities.isEmpty());
            assertEquals("Guangzhou Shenzhen", names(cities));
        } finally {
            // The finally block stops the server even when the sync or an assertion fails.
            ApiServer.stop();
        }
    }

    @Test
    public void theSearchHistoryKeepsTheTenNewestAndMovesARepeatToTheFront() {
        SearchHistoryManager history = SearchHistoryManager.getInstance();
        // Clearing first makes the history hold only this test's entries.
        history.clearHistory();
        for (int i = 1; i <= 12; i++) {
            history.saveHistory("noodles " + i);
        }
        // Saving a repeat moves it to the front and adds no second copy.
        history.saveHistory("noodles 5");

        // A null filter returns the whole history.
        List<String> all = history.getHistory(null);
        assertEquals(10, all.size());
        assertEquals("noodles 5", all.get(0));
        assertEquals("noodles 12", all.get(1));
        // After 12 saves the ten newest are 12 to 3, and moving 5 to the front gives 5, 12, 11,
        // 10, 9, 8, 7, 6, 4, 3, so the last is 3.
        assertEquals("noodles 3", all.get(9));
        // Entries 1 and 2 were dropped, so only 12, 11 and 10 contain "noodles 1".
        assertEquals(3, history.getHistory("noodles 1").size());
    }
}
