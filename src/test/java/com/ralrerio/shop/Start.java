package com.ralrerio.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralrerio.shop.ui.Welcome;
import com.ralrerio.shop.ui.main.Main;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not a test of its own: with the mall server stand-in up, Robolectric creates
 * AppContext and the launcher Welcome, goes on to Main, and saves each screen it shows under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        snap(welcome, "1-welcome");
        click(welcome.findViewById(R.id.skipTv));

        Intent main = shadowOf(welcome).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(Main.class, main).setup().get();
        ViewPager pages = home.findViewById(R.id.viewPager);
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            pages.setCurrentItem(i, false);
            pause(1500);
            snap(home, "2-main-tab" + i);
        }
    }

    /** lets the server's answers and the pictures arrive */
    private static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor("screen", () -> System.currentTimeMillis() > end);
    }

    private static void snap(Activity activity, String name) throws Exception {
        idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("buildDir", "target"), "screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screen " + out);
    }
}
