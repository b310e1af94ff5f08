package com.ralrerio.shop.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.ui.main.Main;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The shared steps of the Mine jobs' tests: the app's Main with its Mine tab shown, screens opened from it, a picture to pick. */
public final class MineSteps {

    private MineSteps() {
    }

    /** Starts Main and shows its Mine tab. */
    public static Main openMine() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3);
        AppTest.idle();
        return main;
    }

    /** Clicks a view and builds the screen that click starts, which must be of the given class. */
    public static <T extends Activity> T open(Activity from, View view, Class<T> screen) {
        AppTest.click(view);
        return start(from, screen);
    }

    /** Builds the screen the activity started last, which must be of the given class. */
    public static <T extends Activity> T start(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The list of a screen that shows one, once it holds the given number of items. */
    public static RecyclerView rows(Activity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.swipe_target);
        AppTest.waitFor(count + " rows", () -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /** The view of a row of a list, laid out as it stands now. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A picture well above Luban's 100 KB: random pixels, stored losslessly. */
    public static File noisyPicture() throws Exception {
        int side = 400;
        int[] pixels = new int[side * side];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) pixels[i] = random.nextInt() | 0xff000000;
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, side, 0, 0, side, side);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
