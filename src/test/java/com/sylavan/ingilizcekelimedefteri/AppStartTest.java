/*
 * Builds MainActivity through its full start-up under Robolectric with native graphics and runs
 * the main looper until idle. It then draws the decor view into a bitmap saved as PNG and prints
 * every visible non-empty text. After that it checks the tabs, pager, action bar, drawer menu and
 * ad view. The target directory must already exist, since FileOutputStream does not create it.
 */
package com.sylavan.ingilizcekelimedefteri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user would: MainActivity under Robolectric, with the dictionary stand-in
 * answering through the proxy setting. Writes target/start.png and prints the texts on the screen.
 * The README's start command runs this class alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    /**
     * As a ClassRule, DictionaryStandIn is set up once before this class's tests and torn down
     * after them.
     */
    @ClassRule
    public static final DictionaryStandIn dictionary = new DictionaryStandIn();

    @Test
    public void startsWithThreeTabsToolbarDrawerAndBanner() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets tasks posted during start-up run before the screen is drawn or read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode makes draw produce
        // actual pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder shown = new StringBuilder();
        collectTexts(root, shown);
        System.out.println("The screen shows:" + shown + "\n(picture: target/start.png)");

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.ara), tabs.getTabAt(0).getText());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertNotNull(activity.getSupportActionBar());
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        assertNotNull(drawer.getMenu().findItem(R.id.backup_drive));
        assertNotNull(drawer.getMenu().findItem(R.id.setting));
        assertNotNull(activity.findViewById(R.id.adView));
    }

    /**
     * Walks the view tree depth first, skipping a hidden view and all its children. It appends the
     * text of every visible TextView, buttons included, each on its own indented line.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
