/*
 * Drives the lists screen (ListsMenuActivity) through Robolectric and checks results in both the
 * views and the list and word databases. Each test seeds lists and words with list(), opens the
 * screen with start(), and acts through helpers that end with idle(), so queued main-thread work
 * is done before the next assertion. Rows are read by forcing the RecyclerViews to lay out, so
 * their view holders exist. Backup and Excel files are written to Robolectric's external storage
 * and read back with plain file I/O or Apache POI. The save-file screen (Save_Word_List) is also
 * started from outside, through a VIEW intent.
 */
package com.sylavan.ingilizcekelimedefteri;

import static com.sylavan.ingilizcekelimedefteri.Screens.idle;
import static com.sylavan.ingilizcekelimedefteri.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sylavan.ingilizcekelimedefteri.history_db.Data_source_History;
import com.sylavan.ingilizcekelimedefteri.lists_db.Data_source_Lists;
import com.sylavan.ingilizcekelimedefteri.words_db.Data_source;
import com.sylavan.ingilizcekelimedefteri.words_db.word_obj;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The Lists screen used as a person would: lists, their words, imports, backups, Excel and sharing. */
@RunWith(RobolectricTestRunner.class)
public class ListsScreenTest {
    private static final String CAT = "[\"kedi\",\"[isim]\",\"Genel\"]";
    private static final String DOG = "[\"köpek\",\"[isim]\",\"Genel\"]";
    /**
     * Both data sources and the preference writes use this application context, so they see the
     * same databases and preferences as the activities under test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private Data_source_Lists lists;
    private Data_source words;

    @Before
    public void open() {
        lists = new Data_source_Lists(context);
        lists.open();
        words = new Data_source(context);
        words.open();
        // Makes AsyncTask work run synchronously on the calling thread. Database writes started by
        // a dialog button have then finished by the time the next assertion runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void listsAreCreatedRenamedSortedOpenedAndDeleted() {
        ListsMenuActivity a = start();
        menu(a, R.id.yeni_kelime);
        answer("  Zoo ");
        menu(a, R.id.yeni_kelime);
        answer("Animals");
        menu(a, R.id.yeni_kelime);
        // A blank name adds no list, as the two-name assertion below shows.
        answer("   ");
        // Without a sort, the newest list comes first: Animals was added after Zoo.
        assertEquals(Arrays.asList("Animals", "Zoo"), listNames(a));
        menu(a, R.id.nameSortA);
        assertEquals(Arrays.asList("Zoo", "Animals"), listNames(a));

        // The long press selects row 0 (Zoo), so the rename that follows applies to it.
        row(a, R.id.recyler_view_list, 0).performLongClick();
        menu(a, R.id.rename);
        answer("Parks");
        assertEquals(Arrays.asList("Parks", "Animals"), listNames(a));

        // A tap opens the list: the toolbar takes its name and the word pane becomes visible.
        row(a, R.id.recyler_view_list, 1).performClick();
        assertEquals("Animals", a.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, a.findViewById(R.id.linear_words).getVisibility());
        a.onBackPressed();
        row(a, R.id.recyler_view_list, 0).performLongClick();
        menu(a, R.id.sil);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.singletonList("Animals"), listNames(a));
        // The database is checked as well as the view, so the delete is not just hidden from the
        // screen.
        assertEquals(1, lists.get_all_lists().size());
    }

    @Test
    public void wordsAreFilteredEditedMarkedAndDeleted() {
        // The memorized flags are 0, 1 and 0, so only dog counts as memorized.
        int animals = list("Animals", "cat", CAT, 0, "dog", DOG, 1, "bird", "[\"kuş\",\"[isim]\",\"Genel\"]", 0);
        ListsMenuActivity a = start();
        row(a, R.id.recyler_view_list, 0).performClick();
        // Words are shown newest first, the reverse of the order they were added.
        assertEquals(Arrays.asList("bird", "dog", "cat"), shownWords(a));
        assertEquals("köpek [isim] ", ((TextView) row(a, R.id.recyler_view_words, 1).findViewById(R.id.word_card_def)).getText());
        // The three radios filter by the memorized flag: memorized only, not memorized only, and
        // all.
        click(a, R.id.memo_radio);
        assertEquals(Collections.singletonList("dog"), shownWords(a));
        click(a, R.id.not_memo_radio);
        assertEquals(Arrays.asList("bird", "cat"), shownWords(a));
        click(a, R.id.all_radio);
        assertEquals(3, shownWords(a).size());

        row(a, R.id.recyler_view_words, 0).performClick();
        // The tap opens an options list. Entry 0 starts DialogSearchActivity to edit the word.
        pick(0); // edit
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(DialogSearchActivity.class.getName(), edit.getComponent().getClassName());
        // Read with the "word" argument, the list puts bird first, and bird is the word at row 0.
        // So the id passed in edited_term_id is that word's id.
        assertEquals(words.get_all_words_in_a_list(animals, "word").get(0).getId(), edit.getIntExtra("edited_term_id", -1));

        // Ticking the card's checkbox marks bird memorized. The long press then selects cat, and
        // ezberlendi marks the selection after confirmation.
        row(a, R.id.recyler_view_words, 0).findViewById(R.id.memo_info_checkbox_card).performClick();
        row(a, R.id.recyler_view_words, 2).performLongClick();
        menu(a, R.id.ezberlendi);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The third argument 1 counts only memorized words. bird and cat are now marked, and dog
        // already was, so the count is 3.
        assertEquals(3, words.get_all_words_in_a_list(animals, null, 1).size());

        row(a, R.id.recyler_view_words, 1).performClick();
        // Row 1 is dog. Entry 1 of the options list deletes it after confirmation.
        pick(1); // delete
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("bird", "cat"), shownWords(a));
        // With -1 the count ignores the memorized flag: 3 words minus the deleted one leaves 2.
        assertEquals(2, words.getNumberOfWordsInTheList(animals, -1));
    }

    @Test
    public void wordsAreCopiedAndMovedToAnotherListWhateverTheListOrder() {
        int animals = list("Animals", "cat", CAT, 0, "dog", DOG, 0);
        int pets = list("Pets");
        ListsMenuActivity a = start();
        menu(a, R.id.nameSortD); // Animals, Pets
        row(a, R.id.recyler_view_list, 0).performClick();

        // Row 0 is dog, the newest word. copy_list opens a picker that offers every list.
        row(a, R.id.recyler_view_words, 0).performLongClick();
        menu(a, R.id.copy_list);
        pick(pickerPosition("Animals"));
        // Choosing the list that is already open only warns, and the picker stays open for the
        // next pick.
        assertEquals(context.getString(R.string.select_list_warn), ShadowToast.getTextOfLatestToast());
        pick(pickerPosition("Pets"));
        assertEquals(Collections.singletonList("dog"), wordsIn(pets));
        // A copy leaves the source list unchanged, so Animals still holds both words.
        assertEquals(2, words.getNumberOfWordsInTheList(animals, -1));

        row(a, R.id.recyler_view_words, 1).performClick();
        // Row 1 is cat. Entry 5 of its options list moves the word to the list picked next.
        pick(5); // move
        pick(pickerPosition("Pets"));
        assertEquals(Arrays.asList("cat", "dog"), wordsIn(pets));
        assertEquals(Collections.singletonList("dog"), wordsIn(animals));
        assertEquals(Collections.singletonList("dog"), shownWords(a));
        row(a, R.id.recyler_view_words, 0).performLongClick();
        // chosenWords holds adapter positions. After the move and this long press, it holds only
        // position 0.
        assertEquals(Collections.singleton(0), a.chosenWords); // the moved word is no longer chosen
    }

    @Test
    public void searchFindsWordsInTheOpenListAndInAllLists() {
        list("Animals", "cat", CAT, 0, "dog", DOG, 0);
        list("Fish", "catfish", "[\"yayın balığı\",\"[isim]\",\"Genel\"]", 0);
        ListsMenuActivity a = start();
        // Searching from the lists view looks in every list. "cat" matches both cat and catfish,
        // and the state becomes SEARCH_IN_DEVICE.
        search(a, "cat");
        assertEquals(ListsMenuActivity.CurrentState.SEARCH_IN_DEVICE, a.currentState);
        assertEquals(Arrays.asList("cat", "catfish"), shownWords(a));
        a.onBackPressed();
        // The query is cleared so the next search starts from the lists view.
        a.searchView.setQuery("", false);

        // Newest first puts Fish at row 0 and Animals at row 1.
        row(a, R.id.recyler_view_list, 1).performClick(); // Animals
        search(a, "cat");
        assertEquals(ListsMenuActivity.CurrentState.SEARCH_IN_LIST, a.currentState);
        assertEquals(Collections.singletonList("cat"), shownWords(a));

        // The LISTELER action with a "vocab" extra opens the screen already searching for that
        // text, so only catfish is shown.
        Intent fromSearch = new Intent("com.sylavan.ingilizcekelimedefteri.LISTELER").putExtra("vocab", "fish");
        ListsMenuActivity b = Robolectric.buildActivity(ListsMenuActivity.class, fromSearch).setup().get();
        idle();
        assertEquals(Collections.singletonList("catfish"), shownWords(b));
    }

    @Test
    public void speakerSaysTheWordWithTheChosenVoice() {
        list("Animals", "cat", CAT, 0);
        ListsMenuActivity a = start();
        // The English engine is read from the activity's voiceClass field enTTS.
        TextToSpeech english = ReflectionHelpers.getField(a.voiceClass, "enTTS");
        // Reports successful initialization to the engine's listener, as a real device engine does
        // when it is ready.
        shadowOf(english).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        row(a, R.id.recyler_view_list, 0).performClick();

        // A long press on the speaker opens the voice chooser. Picking android_tts speaks the word
        // once.
        row(a, R.id.recyler_view_words, 0).findViewById(R.id.voice_button_card).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.android_tts).performClick();
        assertEquals(Collections.singletonList("cat"), shadowOf(english).getSpokenTextList());
        // A plain tap then speaks again with the chosen voice, so the engine has spoken "cat"
        // twice.
        row(a, R.id.recyler_view_words, 0).findViewById(R.id.voice_button_card).performClick();
        assertEquals(Arrays.asList("cat", "cat"), shadowOf(english).getSpokenTextList());
    }

    @Test
    public void bundledListIsImportedWithItsWords() {
        ListsMenuActivity a = start();
        a.findViewById(R.id.save_prepared_list_button).performClick();
        // Entry 4 of the source menu imports a bundled list under the name asserted below.
        pick(4); // Oxford List A1
        assertEquals(Collections.singletonList("Oxford List A1"), listNames(a));
        int a1 = lists.getListByName("Oxford List A1").getId();
        // wordsIn orders by word, so the bundled words come out alphabetically.
        assertEquals(Arrays.asList("apple", "cat", "dog", "family", "red", "school"), wordsIn(a1));
        // The bundled meanings keep their own ", " separators, unlike the strings built by this
        // test.
        assertEquals("[\"elma\", \"[isim]\", \"Genel\"]", words.get_all_words_in_a_list(a1, "word").get(0).getDef());
    }

    @Test
    public void backupIsWrittenThenImportedBackFromTheDeviceFiles() throws Exception {
        int animals = list("Animals", "cat", CAT, 1, "dog", DOG, 0);
        File storage = Environment.getExternalStorageDirectory();
        // notes.txt lacks the marker line, so it must not be offered as a backup.
        write(new File(storage, "notes.txt"), "hello\nworld");
        // A backup holds a warning line, then the tkd_backup marker, then the list name, then word
        // rows of the form [word, meanings as JSON text, memorized]. Only ox is imported from this
        // file, so the non-JSON line and the row whose meanings hold one entry are both left out.
        write(new File(storage, "Download/Odd_tkd_backup9.txt"), context.getString(R.string.liste_dosya_uyari)
                + "\ntkd_backup\nOdd\nnot a word row\n[\"ox\",\"[\\\"öküz\\\",\\\"[isim]\\\",\\\"Genel\\\"]\",0]\n[\"half\",\"[\\\"yarım\\\"]\",0]");
        ListsMenuActivity a = start();
        row(a, R.id.recyler_view_list, 0).performLongClick();
        menu(a, R.id.backup_files);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Backups are named <list name>_tkd_backup<list id>.txt under Kelime_Defteri/Backup. The
        // marker sits on the second line.
        File backup = new File(storage, "Kelime_Defteri/Backup/Animals_tkd_backup" + animals + ".txt");
        assertEquals("tkd_backup", Files.readAllLines(backup.toPath()).get(1));

        a.findViewById(R.id.save_prepared_list_button).performClick();
        // Entry 1 of the source menu scans the device for files that carry the marker.
        pick(1); // from the device
        AlertDialog found = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView files = find(found.getWindow().getDecorView(), ListView.class);
        // Files are offered by name without ".txt", and notes.txt is not among them.
        assertEquals(Arrays.asList("Odd_tkd_backup9", "Animals_tkd_backup" + animals),
                Arrays.asList(files.getAdapter().getItem(0), files.getAdapter().getItem(1)));
        found.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The neutral button and then the positive one import both offered files, as the names
        // below show.
        found.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Odd", "Animals", "Animals"), listNames(a));
        // The Odd list took the last id and the restored Animals list the one before it. The
        // original Animals keeps its own id.
        int restored = lists.get_last_id() - 1;
        assertEquals(Arrays.asList("cat", "dog"), wordsIn(restored));
        // The memorized flag survives the round trip: only cat was memorized.
        assertEquals(1, words.getNumberOfWordsInTheList(restored, 1));
        assertEquals(Collections.singletonList("ox"), wordsIn(lists.get_last_id()));
    }

    @Test
    public void backupOfAListTooLongForAFileNameSaysItFailedAndDoesNotCrash() {
        // "Animals " repeated 30 times gives a 240-character name, which also appears in the
        // backup file name.
        list(String.join("", Collections.nCopies(30, "Animals ")), "cat", CAT, 0);
        ListsMenuActivity a = start();
        row(a, R.id.recyler_view_list, 0).performLongClick();
        menu(a, R.id.backup_files);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The failed backup leaves the screen in the LIST state and reports hata_oldu in a toast.
        assertEquals(ListsMenuActivity.CurrentState.LIST, a.currentState);
        assertEquals(a.getString(R.string.hata_oldu), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupFileOpenedFromOutsideIsSavedAndAnUnmarkedFileIsRefused() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File backup = new File(storage, "Download/Pets_tkd_backup3.txt");
        // The marker is on the second line, so this file is taken as a backup of the list "Pets".
        write(backup, "warning\ntkd_backup\nPets\nnot a word row\n[\"cat\",\"" + CAT.replace("\"", "\\\"") + "\",1]");
        // A VIEW intent for a text/plain file resolves to Save_Word_List, so files opened from
        // other apps land on it.
        assertEquals(Save_Word_List.class.getName(),
                context.getPackageManager().resolveActivity(view(backup), 0).activityInfo.name);
        Save_Word_List open = Robolectric.buildActivity(Save_Word_List.class, view(backup)).setup().get();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.singletonList("cat"), wordsIn(lists.getListByName("Pets").getId()));
        assertTrue(open.isFinishing());
        // After saving, it starts an intent that resolves to the lists screen, then finishes.
        Intent listsScreen = shadowOf(open).getNextStartedActivity();
        assertEquals(ListsMenuActivity.class.getName(),
                context.getPackageManager().resolveActivity(listsScreen, 0).activityInfo.name);

        File notes = new File(storage, "notes.txt");
        // The second line is "world", not the marker, so the file is refused even though its rows
        // are well-formed.
        write(notes, "hello\nworld\nPets2\n[\"dog\",\"" + DOG.replace("\"", "\\\"") + "\",0]");
        Save_Word_List refused = Robolectric.buildActivity(Save_Word_List.class, view(notes)).setup().get();
        idle();
        assertTrue(refused.isFinishing());
        // The latest dialog is the earlier save dialog, now closed, so the refused file raised no
        // dialog of its own.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no "save?" for a refused file
        assertEquals(context.getString(R.string.desteklenmeyen_format), ShadowToast.getTextOfLatestToast());
        // Only Pets exists, so the refused file added no list.
        assertEquals(1, lists.get_all_lists().size());
    }

    @Test
    public void listIsExportedToExcelAndSharedByMail() throws Exception {
        // cat has six meaning entries, which the export treats as two meanings of three entries
        // each.
        int animals = list("Animals", "cat", "[\"kedi\",\"[isim]\",\"Genel\",\"pisi\",\"[isim]\",\"Genel\"]", 0, "dog", DOG, 0);
        ListsMenuActivity a = start();
        row(a, R.id.recyler_view_list, 0).performLongClick();
        menu(a, R.id.export_excel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Excel files are named <list name>_<list id>.xls under Kelime_Defteri/Excel.
        File xls = new File(Environment.getExternalStorageDirectory(), "Kelime_Defteri/Excel/Animals_" + animals + ".xls");
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
            HSSFSheet sheet = book.getSheetAt(0);
            // Row 0 is a header. Word rows follow newest first, so dog comes before cat. Column 2
            // of cat's row holds the second meaning's first two entries joined by a space.
            assertEquals("Terms", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("dog", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals("cat", sheet.getRow(2).getCell(0).getStringCellValue());
            assertEquals("pisi [isim]", sheet.getRow(2).getCell(2).getStringCellValue());
        }

        row(a, R.id.recyler_view_list, 0).performClick();
        // share is used on the open list. After confirmation it starts a chooser wrapping a
        // mail-typed send intent.
        menu(a, R.id.share);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", send.getType());
        // The stream extra is a file URI, so its path can be read directly.
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        List<String> lines = Files.readAllLines(shared.toPath());
        // The shared file has the backup layout (marker, then list name) and is five lines long
        // for these two words.
        assertEquals(Arrays.asList("tkd_backup", "Animals"), lines.subList(1, 3));
        assertEquals(5, lines.size());
    }

    @Test
    public void excelExportStopsAtTheDailyLimit() {
        list("Animals", "cat", CAT, 0);
        // Both limit counters are stored as "<dd.MM.yyyy date> <count>". Dating them today with
        // counts 300 and 301 makes the export refuse.
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        context.getSharedPreferences("dosya_sozluk", 0).edit()
                .putString("saved_today_date_for_limit_search", today + " 301")
                .putString("saved_today_date_for_limit", today + " 300").commit();
        ListsMenuActivity a = start();
        row(a, R.id.recyler_view_list, 0).performLongClick();
        menu(a, R.id.export_excel);
        assertEquals(context.getString(R.string.excel_limit_alert), ShadowToast.getTextOfLatestToast());
        // At the limit there is no confirmation dialog and no Excel folder, only the
        // excel_limit_alert toast.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Kelime_Defteri/Excel").exists());
    }

    @Test
    public void creationToolHandsItsLinesToTheSearchScreenWithTheChosenList() {
        list("Animals");
        int pets = list("Pets");
        Data_source_History history = new Data_source_History(context);
        history.open();
        history.add_history("dog");
        history.add_history("cat");
        ListsMenuActivity a = start();
        a.findViewById(R.id.save_prepared_list_button).performClick();
        // Entry 0 of the source menu opens the creation tool dialog.
        pick(0);
        AlertDialog tool = (AlertDialog) ShadowDialog.getLatestDialog();
        tool.findViewById(R.id.paste_history).performClick();
        tool.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Without a chosen list the tool refuses and shows liste_sec.
        assertEquals(context.getString(R.string.liste_sec), ShadowToast.getTextOfLatestToast());

        tool.findViewById(R.id.chose_button).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup choices = find(chooser.getWindow().getDecorView(), RadioGroup.class);
        // Lists are offered newest first, so the first radio is Pets.
        choices.getChildAt(0).performClick(); // Pets
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Pets", ((TextView) tool.findViewById(R.id.chose_button)).getText());
        // With a list chosen, the tool starts DialogSearchActivity with the list id and the pasted
        // text, then closes.
        tool.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(DialogSearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(pets, started.getIntExtra("selected_list_id", -1));
        assertEquals("cat\ndog", started.getStringExtra("tool_text"));
        assertFalse(tool.isShowing());
    }

    // ---- helpers ----

    /** A list with words given as (word, meanings, memorized) triples; returns its id. */
    private int list(String name, Object... wordDefMemo) {
        // The new list's id is read with get_last_id, so this relies on add_list being the most
        // recent insert. Arguments are read in steps of three, and a wrong type or a length that
        // is not a multiple of three throws.
        lists.add_list(name);
        int id = lists.get_last_id();
        for (int i = 0; i < wordDefMemo.length; i += 3) {
            words.add_word(id, (String) wordDefMemo[i], (String) wordDefMemo[i + 1], (Integer) wordDefMemo[i + 2]);
        }
        return id;
    }

    private List<String> wordsIn(int listId) {
        List<String> out = new ArrayList<>();
        // The "word" argument orders the words alphabetically, as the assertions show (apple, cat,
        // dog, ...).
        for (word_obj w : words.get_all_words_in_a_list(listId, "word")) out.add(w.getWord());
        return out;
    }

    private int pickerPosition(String listName) {
        // Matches the adapter item against the name with equals, and throws AssertionError when
        // the latest dialog does not offer it.
        ListView picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < picker.getAdapter().getCount(); i++) {
            if (listName.equals(picker.getAdapter().getItem(i))) return i;
        }
        throw new AssertionError(listName + " not offered");
    }

    private static Intent view(File file) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
    }

    private static void write(File file, String text) throws Exception {
        // Creates missing folders such as Download first, so the write does not fail on a fresh
        // storage directory.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static ListsMenuActivity start() {
        ListsMenuActivity a = Robolectric.buildActivity(ListsMenuActivity.class).setup().get();
        // Drains the work queued by setup, such as loading the lists, before the caller looks at
        // the views.
        idle();
        return a;
    }

    private static void menu(ListsMenuActivity a, int id) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static void click(ListsMenuActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void search(ListsMenuActivity a, String text) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_device_item).expandActionView();
        idle();
        a.searchView.setQuery(text, false);
        idle();
    }

    /** Types into the latest dialog's text field and presses its positive button. */
    private static void answer(String text) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        find(d.getWindow().getDecorView(), EditText.class).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps an entry of the list shown in the latest dialog. */
    private static void pick(int position) {
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // A shadow item click runs the list's item-click listener for that position.
        shadowOf(list).performItemClick(position);
        idle();
    }

    private static List<String> listNames(ListsMenuActivity a) {
        return texts(a, R.id.recyler_view_list, R.id.list_card_list_name);
    }

    private static List<String> shownWords(ListsMenuActivity a) {
        return texts(a, R.id.recyler_view_words, R.id.word_card_word_name);
    }

    private static List<String> texts(ListsMenuActivity a, int recycler, int text) {
        List<String> out = new ArrayList<>();
        // Reads the adapter's item count and builds each row in turn, so rows scrolled out of view
        // are still read.
        int count = ((RecyclerView) a.findViewById(recycler)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            out.add(((TextView) row(a, recycler, i).findViewById(text)).getText().toString());
        }
        return out;
    }

    private static View row(ListsMenuActivity a, int recycler, int position) {
        // Drains pending adapter updates first, so the row reflects the latest data.
        idle();
        RecyclerView rv = a.findViewById(recycler);
        // A RecyclerView creates view holders only during layout. Without this explicit 480 by
        // 4000 pass, findViewHolderForAdapterPosition would find nothing. The height is enough for
        // every row these tests add.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
