/*
 * Checks that DialogSearchActivity looks up a term and shows its meanings, whether the term
 * arrives as the "searched_term" extra or as plain text shared with ACTION_SEND. open() builds the
 * activity through Robolectric, and shows() idles the main looper until the title equals the term.
 * meanings() then collects the checkbox texts of the result rows. The class rule keeps one
 * dictionary server running for every test here. The rotation test recreates the activity and
 * counts the children of the dialog layout, so that the term is searched only once.
 */
package com.sylavan.ingilizcekelimedefteri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The search dialog other screens and other apps open with a term. */
@RunWith(RobolectricTestRunner.class)
public class DialogSearchTest {
    /**
     * One server for the whole class, started before the first test and stopped after the last;
     * before() sets the proxy properties, so the app's HTTP requests reach it.
     */
    @ClassRule
    public static final DictionaryStandIn dictionary = new DictionaryStandIn();

    @Test
    public void searchesTheTermHandedInAndTheSharedText() {
        Intent handed = new Intent(Intent.ACTION_MAIN).putExtra("searched_term", "cat");
        // open() returns only once the title shows "cat", so the assertions below see a finished
        // search.
        DialogSearchActivity dialog = open(handed, "cat");
        assertTrue(meanings(dialog).contains("kedi [isim]"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.youglish_button).getVisibility());

        // Another app shares text this way; the term comes from EXTRA_TEXT and there is no
        // searched_term extra.
        Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "house");
        assertTrue(meanings(open(shared, "house")).contains("meclis [isim]"));
    }

    @Test
    public void turningTheDeviceKeepsOneSearchOfTheTerm() {
        // setup() runs create, start and resume; recreate() destroys the activity and builds a new
        // one with the same intent, as a configuration change does.
        ActivityController<DialogSearchActivity> turned = Robolectric.buildActivity(DialogSearchActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("searched_term", "cat")).setup().recreate();
        // A single child in dialog_search shows that the recreated activity did not add a second
        // result view.
        assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.dialog_search)).getChildCount());
        assertTrue(meanings(shows(turned.get(), "cat")).contains("kedi [isim]"));
    }

    private static DialogSearchActivity open(Intent intent, String term) {
        return shows(Robolectric.buildActivity(DialogSearchActivity.class, intent).setup().get(), term);
    }

    private static DialogSearchActivity shows(DialogSearchActivity activity, String term) {
        TextView title = activity.findViewById(R.id.title_anlam);
        // The results arrive asynchronously, so the looper is idled every 10 ms for up to 10 s; if
        // the deadline passes, the assertEquals below fails and shows the actual title.
        long end = System.currentTimeMillis() + 10000;
        while (!title.getText().toString().equals(term) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertEquals(term, title.getText().toString());
        return activity;
    }

    private static List<String> meanings(DialogSearchActivity activity) {
        List<String> texts = new ArrayList<>();
        ViewGroup results = activity.findViewById(R.id.anlamlinear);
        for (int i = 0; i < results.getChildCount(); i++) {
            // Each child of anlamlinear is searched for an anlamcheckbox; children without one are
            // skipped.
            CheckBox box = results.getChildAt(i).findViewById(R.id.anlamcheckbox);
            if (box != null) texts.add(box.getText().toString());
        }
        return texts;
    }
}
