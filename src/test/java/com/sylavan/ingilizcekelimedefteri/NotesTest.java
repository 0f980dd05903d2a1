/*
 * Tests the lecture notes screen, LectureNotes, reached from MainActivity's study tab and also
 * started directly. Screen actions go through Screens helpers (follow, save, tap, longPress,
 * confirm, rows, views). Stored state is checked with notes(), which opens a fresh DataSourceNotes
 * on each call. Deleting a note that carries a remote id records that id in the "deleted_notes"
 * preference set, and deleting a local note adds nothing to it.
 */
package com.sylavan.ingilizcekelimedefteri;

import static com.sylavan.ingilizcekelimedefteri.Screens.confirm;
import static com.sylavan.ingilizcekelimedefteri.Screens.follow;
import static com.sylavan.ingilizcekelimedefteri.Screens.idle;
import static com.sylavan.ingilizcekelimedefteri.Screens.longPress;
import static com.sylavan.ingilizcekelimedefteri.Screens.rows;
import static com.sylavan.ingilizcekelimedefteri.Screens.save;
import static com.sylavan.ingilizcekelimedefteri.Screens.tap;
import static com.sylavan.ingilizcekelimedefteri.Screens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.sylavan.ingilizcekelimedefteri.notes_db.DataSourceNotes;
import com.sylavan.ingilizcekelimedefteri.notes_db.noteObj;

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

/** The lecture notes screen, opened by the study tab's Notes button: list, add, open and edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @Test
    public void addOpenEditAndDeleteNote() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        main.findViewById(R.id.notes_button).performClick();
        // follow returns the activity that the tap started, here the notes screen.
        LectureNotes notes = (LectureNotes) follow(main);
        assertEquals(main.getString(R.string.main_study_notes), notes.getSupportActionBar().getTitle());
        // metin_yok is the placeholder shown while there are no notes.
        assertEquals(View.VISIBLE, notes.findViewById(R.id.metin_yok).getVisibility());

        notes.findViewById(R.id.add_float_button).performClick();
        save("Present perfect", "have + past participle\nI have seen it.");
        ListView list = notes.findViewById(R.id.add_listView);
        assertEquals(Arrays.asList("Present perfect"), rows(list));

        // Tapping a row opens the edit dialog, with the title and content in its first two text
        // fields.
        tap(list, 0);
        List<EditText> fields = views(ShadowDialog.getLatestDialog(), EditText.class);
        assertEquals("Present perfect", fields.get(0).getText().toString());
        assertEquals("have + past participle\nI have seen it.", fields.get(1).getText().toString());
        save("Present perfect tense", "have/has + past participle");
        assertEquals(Arrays.asList("Present perfect tense"), rows(list));
        noteObj stored = notes().getNote(notes().getTitles().get(0).getId());
        assertEquals("have/has + past participle", stored.getContent());
        // Editing a note leaves its sync flag at 0.
        assertEquals(0, stored.getSync());

        longPress(list, 0);
        // The long press opens a menu list. Entry 0 deletes the note after confirmation.
        tap(views(ShadowDialog.getLatestDialog(), ListView.class).get(0), 0);
        confirm();
        assertTrue(notes().getTitles().isEmpty());
        assertEquals(View.VISIBLE, notes.findViewById(R.id.metin_yok).getVisibility());
        assertEquals(notes.getString(R.string.silindi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newNotesComeFirstEmptyNoteIsRefusedAndSyncedNoteIsQueuedForDriveDeletion() {
        DataSourceNotes db = notes();
        // The arguments are an id, a timestamp, a title, content, sync flag 1 and a remote id, so
        // both notes count as synced.
        db.addNoteAdvance(new noteObj(0, 1000L, "Older", "on Drive", 1, "drive-1"));
        db.addNoteAdvance(new noteObj(0, 2000L, "Newer", "on Drive", 1, "drive-2"));
        LectureNotes notes = Robolectric.buildActivity(LectureNotes.class).setup().get();
        // Seeds one earlier remote id, so the test can check that new ids are added to the set
        // rather than replacing it.
        notes.getSharedPreferences("dosya_sozluk", Context.MODE_PRIVATE).edit()
                .putStringSet("deleted_notes", new HashSet<>(Arrays.asList("drive-0"))).commit();

        notes.findViewById(R.id.add_float_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        views(dialog, EditText.class).get(0).setText("Local");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(notes.getString(R.string.notes_enter), ShadowToast.getTextOfLatestToast());
        // A note with a title but no content is refused with notes_enter, and the dialog stays
        // open for correction.
        assertTrue(dialog.isShowing());
        save("Local", "not synced yet");
        ListView list = notes.findViewById(R.id.add_listView);
        // Notes are listed newest first by timestamp, so the one just added comes before Newer
        // (2000) and Older (1000).
        assertEquals(Arrays.asList("Local", "Newer", "Older"), rows(list));

        // Row 2 is Older. Deleting it adds drive-1 to the set beside drive-0.
        longPress(list, 2);
        tap(views(ShadowDialog.getLatestDialog(), ListView.class).get(0), 0);
        confirm();
        assertEquals(Arrays.asList("Local", "Newer"), rows(list));
        assertEquals(new HashSet<>(Arrays.asList("drive-0", "drive-1")), notes.getSharedPreferences("dosya_sozluk",
                Context.MODE_PRIVATE).getStringSet("deleted_notes", new HashSet<String>()));
        // Row 0 is the local note. It has no remote id, so the set stays at two entries.
        longPress(list, 0);
        tap(views(ShadowDialog.getLatestDialog(), ListView.class).get(0), 0);
        confirm();
        assertEquals(Arrays.asList("Newer"), rows(list));
        assertEquals(2, notes.getSharedPreferences("dosya_sozluk", Context.MODE_PRIVATE)
                .getStringSet("deleted_notes", new HashSet<String>()).size());
    }

    private static DataSourceNotes notes() {
        DataSourceNotes db = new DataSourceNotes(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }
}
