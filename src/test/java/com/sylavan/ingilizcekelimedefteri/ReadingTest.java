/*
 * Exercises the Read tab and the screens behind it. MainActivity's third page leads to
 * Oku_Basliklar, which lists a category's titles, downloads a tapped text into the reading
 * database, marks its row and starts Oku_Text on it. Titles come from one data set unless the
 * system property firebase.stub.data names a JSON file; defaultData clears that property after
 * each test, so later tests get the usual data again. The static fields Variables.acilan_kat and
 * Variables.acilan_text_id choose the category and the text an activity opens, so the tests set
 * them before building one. Offline cases remove the active network through the
 * ConnectivityManager shadow.
 */
package com.sylavan.ingilizcekelimedefteri;

import static com.sylavan.ingilizcekelimedefteri.Screens.follow;
import static com.sylavan.ingilizcekelimedefteri.Screens.idle;
import static com.sylavan.ingilizcekelimedefteri.Screens.rows;
import static com.sylavan.ingilizcekelimedefteri.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Selection;
import android.text.Spannable;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.sylavan.ingilizcekelimedefteri.reading_db.data_source_reading;
import com.sylavan.ingilizcekelimedefteri.reading_db.reading_obj;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The Read tab: categories, titles from the Firebase stand-in, downloading and reading a text. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    /**
     * The intent action Oku_Basliklar uses to open a text; checking it instead of following keeps
     * the test on the titles screen.
     */
    private static final String OKU_TEXT = "com.sylavan.ingilizcekelimedefteri.OKU_TEXT";

    @After
    public void defaultData() {
        // Runs even when a test fails, so a file set by one test never feeds another.
        System.clearProperty("firebase.stub.data");
    }

    @Test
    public void categoryListsTitlesNewestFirstAndTapDownloadsAndOpensText() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        // R.id.joke is the science card: the check ties it to the main_read_science label held in
        // its parent's second child.
        View science = main.findViewById(R.id.joke);
        assertEquals(main.getString(R.string.main_read_science),
                ((TextView) ((ViewGroup) science.getParent()).getChildAt(1)).getText().toString());
        science.performClick();
        Oku_Basliklar titles = (Oku_Basliklar) follow(main);
        // The action bar title is set from the category that was opened.
        assertEquals("Science", titles.getSupportActionBar().getTitle());
        ListView list = titles.findViewById(R.id.text_list);
        assertEquals(Arrays.asList("The Moon", "The Water Cycle", "Why Is the Sky Blue?"), rows(list));

        tap(list, 0);
        // After the tap, the row carries a leading check mark (U+2714), which marks a text already
        // stored on the device.
        assertEquals("\u2714The Moon", list.getItemAtPosition(0));
        // The tap sets Variables.acilan_text_id to the id of the row the download wrote, which
        // lets the test read it straight from the database.
        reading_obj stored = stored(Variables.acilan_text_id);
        assertEquals("The Moon", stored.getTitle());
        // The full body is stored, not only the title.
        assertTrue(stored.getContent().contains("384,000 kilometres"));

        Oku_Text text = (Oku_Text) follow(titles);
        assertEquals("The Moon", ((TextView) text.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) text.findViewById(R.id.textimiz)).getText().toString().contains("phases of the Moon"));
    }

    @Test
    public void zoomIsKeptAndSelectedTextIsSearched() {
        data_source_reading db = new data_source_reading(RuntimeEnvironment.getApplication());
        db.open();
        // A text stored by hand lets Oku_Text open it without going through the titles screen;
        // acilan_text_id points it at that row.
        db.add_reading(9, "Rain", "Heavy rain fell all night.");
        Variables.acilan_text_id = db.get_all_reading_in_a_cat(9).get(0).getId();

        Oku_Text first = Robolectric.buildActivity(Oku_Text.class).setup().get();
        shadowOf(first).clickMenuItem(R.id.zoomIn);
        shadowOf(first).clickMenuItem(R.id.zoomIn);
        // Two steps in and one step out leave a net single step, which the check below requires to
        // give a 16 dp body.
        shadowOf(first).clickMenuItem(R.id.zoomOut);
        assertEquals(16f, dip(first.findViewById(R.id.textimiz)), 0.01f);

        // A second, fresh Oku_Text shows the same 16 dp, so the size is stored and not held by the
        // first activity.
        Oku_Text again = Robolectric.buildActivity(Oku_Text.class).setup().get();
        TextView body = again.findViewById(R.id.textimiz);
        assertEquals(16f, dip(body), 0.01f);
        // The title ends up at 18 dp after the same stored zoom.
        assertEquals(18f, dip(again.findViewById(R.id.title)), 0.01f);

        body.requestFocus();
        // The bounds are given end first. In "Heavy rain fell all night." offsets 6 to 11 cover
        // "rain " with a trailing space, so the search below has to order the bounds and trim.
        Selection.setSelection((Spannable) body.getText(), 11, 6);
        // Starts the text view's custom selection mode, the way a selection on a device would.
        ActionMode mode = body.startActionMode(body.getCustomSelectionActionModeCallback());
        // The search entry is the menu item with id 0.
        MenuItem search = mode.getMenu().findItem(0);
        assertEquals(again.getString(R.string.kelime_ara_ekle), search.getTitle());
        // Clicking the entry starts DialogSearchActivity with the selected word.
        body.getCustomSelectionActionModeCallback().onActionItemClicked(mode, search);
        Intent dialog = shadowOf(again).getNextStartedActivity();
        assertEquals(DialogSearchActivity.class.getName(), dialog.getComponent().getClassName());
        // The selected "rain " arrives as "rain", so the trailing space is dropped.
        assertEquals("rain", dialog.getStringExtra("searched_term"));
    }

    @Test
    public void offlineWithNothingStoredClosesWithMessage() {
        offline();
        // Category 3 has nothing stored in this test's database, so with no network Oku_Basliklar
        // has nothing it could show.
        Variables.acilan_kat = 3;
        Oku_Basliklar titles = Robolectric.buildActivity(Oku_Basliklar.class).setup().get();
        // The titles screen closes itself at once and shows R.string.internet_uyari as a toast.
        assertTrue(titles.isFinishing());
        assertEquals(titles.getString(R.string.internet_uyari), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterVisitAddsOnlyNewTitlesAndOfflineOpensOnlyDownloadedTexts() throws Exception {
        File older = File.createTempFile("firebase", ".json");
        older.deleteOnExit();
        // One title and its body under category node k0; the assertions below show category 0
        // reads this node.
        Files.write(older.toPath(), ("{\"reading\":{\"k0\":{\"titles\":{\"t0\":\"The First Computers\"},"
                + "\"texts\":{\"r0\":\"Large machines.\"}}}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.stub.data", older.getPath());
        Variables.acilan_kat = 0;
        Oku_Basliklar titles = openTitles();
        ListView list = titles.findViewById(R.id.text_list);
        assertEquals(Arrays.asList("The First Computers"), rows(list));
        tap(list, 0);
        assertEquals(OKU_TEXT, shadowOf(titles).getNextStartedActivity().getAction());
        // Keeps the id of the stored row so the later offline tap can be checked against it.
        int computers = Variables.acilan_text_id;

        // Back on the usual data, where category 0 has a second title.
        System.clearProperty("firebase.stub.data");
        list = openTitles().findViewById(R.id.text_list);
        // The new title is listed first and the earlier one keeps its check mark, so the later
        // visit added only the new title and kept the stored row.
        assertEquals(Arrays.asList("How an Email Travels", "\u2714The First Computers"), rows(list));
        // The body downloaded from the file is still the one stored; the later visit did not
        // replace it.
        assertEquals("Large machines.", stored(computers).getContent());

        offline();
        titles = openTitles();
        list = titles.findViewById(R.id.text_list);
        // Offline, both titles are still listed from the database.
        assertEquals(Arrays.asList("How an Email Travels", "\u2714The First Computers"), rows(list));
        tap(list, 0);
        // The title that was never downloaded starts nothing offline and only shows the warning
        // toast.
        assertNull(shadowOf(titles).getNextStartedActivity());
        assertEquals(titles.getString(R.string.internet_uyari), ShadowToast.getTextOfLatestToast());
        // Reset so that the next assertion proves the tap sets the id again.
        Variables.acilan_text_id = -1;
        tap(list, 1);
        assertEquals(OKU_TEXT, shadowOf(titles).getNextStartedActivity().getAction());
        // An already stored text opens offline with its stored id.
        assertEquals(computers, Variables.acilan_text_id);
    }

    private static Oku_Basliklar openTitles() {
        Oku_Basliklar titles = Robolectric.buildActivity(Oku_Basliklar.class).setup().get();
        // Runs the loading work Oku_Basliklar queued, so its list is filled before the caller
        // reads it.
        idle();
        return titles;
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app's connection check sees as being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static reading_obj stored(int id) {
        data_source_reading db = new data_source_reading(RuntimeEnvironment.getApplication());
        db.open();
        // Reads the reading by id through a new data source on the application context.
        return db.get_reading_via_id(id);
    }

    /**
     * Converts the pixel text size into dp by dividing by the pixel size of 1 dp; at density 2,
     * for example, 32 px gives 16.
     */
    private static float dip(TextView view) {
        return view.getTextSize() / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                view.getResources().getDisplayMetrics());
    }
}
