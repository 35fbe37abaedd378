/*
 * A single test that boots the app through its launcher intent in Robolectric and saves a
 * screenshot. It starts the ApiStubServer once and turns on a status bar. It then builds the
 * launcher activity and advances the main looper past the splash delay. Because Robolectric
 * records started activities rather than launching them, the test builds MainActivity itself from
 * the intent the splash recorded. It waits for the express fragment's items and a symbol text,
 * runs one more second of posts, and draws the decor view into a PNG.
 */
package io.ixlatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.ixlatia.app.ui.activity.MainActivity;
import io.ixlatia.app.ui.fragment.ExpressFragment;
import io.ixlatia.app.ui.fragment.MainFragment;
import io.ixlatia.stub.ApiStubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, in Robolectric: the API stand-in on a free port, the manifest's
 * application and launcher activity, on to the main screen once the 快讯 feed has loaded; then saves
 * what the screen shows to target/start-screen.png. Run it with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in at " + server.url());
        showStatusBar();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue("application " + app.getClass(), app instanceof DBDApplication);
        // The manifest's launcher activity; a null intent fails the test with this message.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("launched " + splash.getClass().getSimpleName());

        // the splash waits 2.5 s (and for /api.json), then starts the main screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // The splash has handed off once Robolectric has recorded a started activity.
        TestSupport.awaitMain(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the recorded intent, so it gets that intent's extras.
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("started " + main.getClass().getSimpleName());

        // Depends on MainActivity adding this fragment under its class name; any other tag gives
        // null here.
        MainFragment tabs = (MainFragment) main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        ExpressFragment[] express = new ExpressFragment[1];
        // Repeats until an ExpressFragment exists among the child fragments and holds at least one
        // item.
        TestSupport.awaitMain(() -> {
            for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
                if (f instanceof ExpressFragment) express[0] = (ExpressFragment) f;
            }
            return express[0] != null && !express[0].getItems().isEmpty();
        });
        View screen = main.getWindow().getDecorView();
        // the symbol carousel above the list comes from its own request
        TestSupport.awaitMain(() -> shows(screen, "(BTC)"));
        // Advances the clock a further second so that delayed posts run before the shot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("快讯 shows " + express[0].getItems().size() + " items");

        // The bitmap matches the decor view; at w411dp-h891dp and xxhdpi, density 3, that is about
        // 1233 by 2673 px.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw produce real pixels.
        screen.draw(new Canvas(shot));
        File file = new File("target", "start-screen.png");
        // The mkdirs result is ignored, since an existing target directory is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static boolean shows(View view, String text) {
        // Searches the tree depth first; the first TextView whose text contains the string ends
        // the search.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Robolectric's screen has no status bar unless asked for one; a phone has a 24dp one, which the
     * app's translucent status bar and fitsSystemWindows layouts leave room for.
     */
    private static void showStatusBar() throws Exception {
        // Robolectric's SystemUi shadow is reached by name through reflection; if the class or a
        // member can't be found, reflection throws and the test fails.
        Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
        Method forDisplay = systemUi.getMethod("systemUiForDefaultDisplay");
        Method setBehavior = systemUi.getMethod("setStatusBarBehavior",
                Class.forName("org.robolectric.shadows.SystemUi$StatusBarBehavior"));
        java.lang.reflect.Field standard = systemUi.getField("STANDARD_STATUS_BAR");
        forDisplay.setAccessible(true);
        setBehavior.setAccessible(true);
        standard.setAccessible(true);
        // Both are static calls, hence the null receivers: the default display's SystemUi gets the
        // standard status bar behaviour.
        setBehavior.invoke(forDisplay.invoke(null), standard.get(null));
    }
}
