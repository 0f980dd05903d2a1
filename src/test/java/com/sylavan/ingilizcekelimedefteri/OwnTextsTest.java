/*
 * Drives the user's own-texts screen, Add_Text, through Robolectric. One test reaches Add_Text
 * from MainActivity's third pager page through the add_text menu item, then saves a text, opens it
 * in Oku_Text, edits it through the long-press options and deletes it. The other test checks that
 * the add dialog refuses empty fields, and that deleting a row carrying a drive id records that id
 * in the deleted_readings preference set. Both tests read storage back through readings(), which
 * lists category 9, so their assertions hold only if Add_Text keeps its texts under that category.
 * The Screens helpers do each tap and run the main looper before each check.
 */
package com.sylavan.ingilizcekelimedefteri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.sylavan.ingilizcekelimedefteri.Screens.confirm;
import static com.sylavan.ingilizcekelimedefteri.Screens.follow;
import static com.sylavan.ingilizcekelimedefteri.Screens.idle;
import static com.sylavan.ingilizcekelimedefteri.Screens.longPress;
import static com.sylavan.ingilizcekelimedefteri.Screens.rows;
import static com.sylavan.ingilizcekelimedefteri.Screens.save;
import static com.sylavan.ingilizcekelimedefteri.Screens.tap;
import static com.sylavan.ingilizcekelimedefteri.Screens.views;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.sylavan.ingilizcekelimedefteri.reading_db.data_source_reading;
import com.sylavan.ingilizcekelimedefteri.reading_db.reading_obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The user's own texts (Add_Text): add, open, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class OwnTextsTest {

    @Test
    public void addOpenEditAndDeleteOwnText() {
        // setup() takes MainActivity through create, start and resume, so its pager and options
        // menu exist before the page switch below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Runs the work the page switch queued on the main looper before the menu item is clicked.
        idle();
        shadowOf(main).clickMenuItem(R.id.add_text);
        // follow builds whatever activity the menu click started; the cast fails the test if that
        // is not Add_Text.
        Add_Text texts = (Add_Text) follow(main);
        // With no texts stored yet, the R.id.metin_yok view is shown.
        assertEquals(View.VISIBLE, texts.findViewById(R.id.metin_yok).getVisibility());

        // The button opens the add dialog, which save() then finds as the latest dialog and fills.
        texts.findViewById(R.id.add_float_button).performClick();
        // The title goes in as " Rain " and the row below reads "Rain", so saving trims the title;
        // the body keeps its inner newline.
        save(" Rain ", "It rained.\nWe stayed in.");
        ListView list = texts.findViewById(R.id.add_listView);
        assertEquals(Arrays.asList("Rain"), rows(list));

        // Row 0 is the only text; tapping it starts Oku_Text, which follow builds with that
        // intent.
        tap(list, 0);
        Oku_Text text = (Oku_Text) follow(texts);
        assertEquals("Rain", ((TextView) text.findViewById(R.id.title)).getText().toString());
        assertEquals("It rained.\nWe stayed in.", ((TextView) text.findViewById(R.id.textimiz)).getText().toString());

        // The long press opens an options list: item 1 edits (used here) and item 0 deletes (used
        // further down).
        longPress(list, 0);
        Dialog options = ShadowDialog.getLatestDialog();
        tap(views(options, ListView.class).get(0), 1);
        // The edit dialog is now the latest one; its first field holds the title and its second
        // the body.
        List<EditText> fields = views(ShadowDialog.getLatestDialog(), EditText.class);
        // The body field starts filled with the stored text, newline included.
        assertEquals("It rained.\nWe stayed in.", fields.get(1).getText().toString());
        save("Heavy rain", "It rained all day.");
        // Saving the edit also closes the options dialog, not only the edit dialog.
        assertFalse(options.isShowing());
        assertEquals(Arrays.asList("Heavy rain"), rows(list));
        // readings() reads the database again, so this proves the edit reached storage and not
        // only the list row.
        assertEquals("It rained all day.", readings().get(0).getContent());

        longPress(list, 0);
        tap(views(ShadowDialog.getLatestDialog(), ListView.class).get(0), 0);
        // The delete asks for confirmation; confirm() presses its positive button.
        confirm();
        assertTrue(readings().isEmpty());
        assertEquals(View.VISIBLE, texts.findViewById(R.id.metin_yok).getVisibility());
        // This text was added on the device and has no drive id, so deleting it leaves
        // deleted_readings empty.
        assertEquals(new HashSet<String>(), texts.getSharedPreferences("dosya_sozluk", Context.MODE_PRIVATE)
                .getStringSet("deleted_readings", new HashSet<String>()));
    }

    /**
     * The same add dialog and delete path, started on Add_Text directly, with one row already
     * stored that carries a drive id.
     */
    @Test
    public void emptyFieldsKeepDialogOpenAndSyncedTextIsQueuedForDriveDeletion() {
        data_source_reading db = new data_source_reading(RuntimeEnvironment.getApplication());
        db.open();
        // Inserted before Add_Text is built, so it is the screen's row 0. It lands in category 9,
        // as readings() sees it, and "drive-7" is the value queued when it is deleted.
        db.addReadingAdvance(new reading_obj(0, 9, "Synced", "On Drive.", 1, "drive-7", 5));
        Add_Text texts = Robolectric.buildActivity(Add_Text.class).setup().get();

        texts.findViewById(R.id.add_float_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both fields are still empty, so the first check, on the title, shows its toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(texts.getString(R.string.baslik_giriniz), ShadowToast.getTextOfLatestToast());
        views(dialog, EditText.class).get(0).setText("Only a title");
        // With a title but no body, the second check, on the body, shows its own toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(texts.getString(R.string.parca_giriniz), ShadowToast.getTextOfLatestToast());
        // Neither refusal closes the dialog, and only the inserted row exists, so nothing was
        // saved.
        assertTrue(dialog.isShowing());
        assertEquals(1, readings().size());

        ListView list = texts.findViewById(R.id.add_listView);
        longPress(list, 0);
        tap(views(ShadowDialog.getLatestDialog(), ListView.class).get(0), 0);
        // Item 0 of the options list is delete; confirm() accepts the question that follows.
        confirm();
        assertTrue(readings().isEmpty());
        // The deleted row's drive id is kept in deleted_readings after the row itself is gone from
        // the database.
        assertEquals(new HashSet<>(Arrays.asList("drive-7")), texts.getSharedPreferences("dosya_sozluk",
                Context.MODE_PRIVATE).getStringSet("deleted_readings", new HashSet<String>()));
    }

    /**
     * Opens its own data source on the application context each time, so it sees whatever the
     * screens last wrote to category 9.
     */
    private static List<reading_obj> readings() {
        data_source_reading db = new data_source_reading(RuntimeEnvironment.getApplication());
        db.open();
        return db.get_all_reading_in_a_cat(9);
    }
}
