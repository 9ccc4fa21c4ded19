package com.rallefen.pmh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;

import com.rallefen.pmh.model.viewmodel.ShopListViewModel;
import com.rallefen.pmh.ui.activity.MainActivity;
import com.rallefen.pmh.ui.activity.NewerGuidingActivity;
import com.rallefen.pmh.ui.activity.shop.DishShopListActivity;
import com.rallefen.pmh.widget.MainMenuView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import server.ApiServer;

/**
 * Starts the program as Android would, under Robolectric: the API server replacement on a loopback port, the app's
 * stored API base URL pointing at it, then the manifest's launcher activity through the real PMHApplication, on to
 * the main screen. Prints the tab titles and the shops of the current city, and saves a screenshot.
 * Not a test (surefire skips it by name): mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * -Dpmh.location=31.2304,121.4737,Shanghai,People's\ Square [-Dpmh.port=8080] [-Dpmh.screenshot=file.png]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSandboxAuthority.class, ShadowAnimationClock.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

    @Test
    public void start() throws Exception {
        int port = ApiServer.start(Integer.getInteger("pmh.port", 0));
        try {
            storeApiRoot("http://127.0.0.1:" + port + "/");
            System.out.println("API server replacement on http://127.0.0.1:" + port + "/");
            Activity screen = follow(launch());
            if (screen instanceof NewerGuidingActivity) {
                System.out.println("First start: the guide; going through it");
                finishGuide(screen);
                screen = follow(screen);
            }
            if (!(screen instanceof MainActivity)) {
                throw new AssertionError("Reached " + screen.getClass().getSimpleName()
                        + " instead of the main screen (no city known: set -Dpmh.location=lat,lng,city,address)");
            }
            MainActivity main = (MainActivity) screen;
            System.out.println("Main screen tabs: " + tabTitles(main));
            DishShopListActivity shops = showShopTab(main);
            System.out.println("Shops listed (" + shops.getDataList().size() + "):");
            for (ShopListViewModel shop : shops.getDataList()) {
                System.out.println("  " + shop.getShopName() + " - " + shop.getAddress());
            }
            File png = new File(System.getProperty("pmh.screenshot", "target/pmh-main-screen.png"));
            screenshot(main, png);
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            ApiServer.stop();
        }
    }

    /**
     * Writes the setting the app reads at start (prefs com.rallefen.system.config, as SystemConfigHelper stores
     * it) into the app's data directory before the application is created, as a stored setting lies on a phone.
     */
    public static void storeApiRoot(String url) throws Exception {
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.rallefen.pmh-dataDir")
                .resolve("shared_prefs");
        Files.createDirectories(prefs);
        String xml = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "    <string name=\"api_root_url\">" + url + "</string>\n"
                + "    <string name=\"log_url\">" + url + "</string>\n"
                // the status of enabled base data records (getMode), 1 as in every preset
                + "    <int name=\"system_config_status_ok_value\" value=\"1\" />\n"
                // the manifest's versionName: a stored config of another version is replaced by the preset
                + "    <string name=\"system_config_version_name\">3.22</string>\n"
                + "</map>\n";
        Files.write(prefs.resolve("com.rallefen.system.config.xml"), xml.getBytes(StandardCharsets.UTF_8));
    }

    /** Creates the application and starts the manifest's launcher activity with the launcher's intent. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launcher);
    }

    /** Runs the main looper until the screen opens the next one, and starts that one. */
    public static Activity follow(Activity from) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return start(next);
            }
            Thread.sleep(50);
        }
        throw new AssertionError(from.getClass().getSimpleName() + " opened no other screen");
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Goes to the guide's last page and taps its button, as a new user does. */
    public static void finishGuide(Activity guide) {
        Gallery gallery = (Gallery) guide.findViewById(R.id.newer_gallery);
        gallery.setSelection(gallery.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        gallery.getSelectedView().findViewById(R.id.btn_jumpToMain).performClick();
    }

    public static List<String> tabTitles(MainActivity main) {
        List<String> titles = new ArrayList<String>();
        for (Integer id : MainMenuView.titles) {
            titles.add(main.getString(id));
        }
        return titles;
    }

    /** Taps the shop tab and waits until its list has loaded the shops. */
    public static DishShopListActivity showShopTab(MainActivity main) throws Exception {
        GridView menu = (GridView) main.findViewById(R.id.gridView_menu);
        int index = MainMenuView.titles.indexOf(R.string.navigation_shop);
        menu.performItemClick(menu.getChildAt(index), index, index);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity tab = main.getLocalActivityManager().getCurrentActivity();
            if (tab instanceof DishShopListActivity && !((DishShopListActivity) tab).getDataList().isEmpty()) {
                return (DishShopListActivity) tab;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("The shop tab listed no shops");
    }

    private static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
