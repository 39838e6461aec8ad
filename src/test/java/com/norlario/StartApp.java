package com.norlario;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norlario.activity.GuideActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (not a test; surefire runs it only when named, see README): Robolectric builds the app
 * from its manifest and opens the launcher activity; each screen reached runs in the app's own time (the
 * main looper's clock advanced as the answers of the servers arrive) until it hands on to the next
 * activity it starts. Each screen is printed and its picture saved as target/screens/N-Screen.png. The
 * guide has no hand-off of its own: its last page is tapped, as a user ends it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.device();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        new File("target/screens").mkdirs();
        for (int n = 1; intent != null; n++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            intent = handOff(app);
            String picture = "target/screens/" + n + "-" + type.getSimpleName() + ".png";
            View decor = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + n + ": " + type.getName() + " (" + picture + ")");
            if (intent == null && screen instanceof GuideActivity) {
                ViewPager pages = screen.findViewById(R.id.viewPager);
                pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
                shadowOf(getMainLooper()).idle();
                ((GuideActivity) screen).getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pages.getCurrentItem()).getView().performClick();
                intent = handOff(app);
            }
        }
    }

    /** Lets up to 5 s pass, on the clock and in fact, until the app starts an activity; that activity's intent, or null. */
    private static Intent handOff(Application app) throws InterruptedException {
        Intent next = null;
        for (int ms = 0; next == null && ms < 5000; ms += 100) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }
}
