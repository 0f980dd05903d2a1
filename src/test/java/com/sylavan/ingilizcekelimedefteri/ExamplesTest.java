/*
 * Tests ShowExamples, which lists example sentences for a word as adapter rows: maps with an "en"
 * and a "tr" value. The first test reaches it from the search tab of MainActivity; the others set
 * Variables.word and build it directly. Sentence data is read from a data file, and a test can
 * point the firebase.stub.data property at its own JSON file; the property is cleared after each
 * test. Together the tests cover revealing a translation by tapping, copying by long press, the
 * toasts for no match and for a shorter form, ordering by matched words and the cap on shown
 * sentences.
 */
package com.sylavan.ingilizcekelimedefteri;

import static com.sylavan.ingilizcekelimedefteri.Screens.follow;
import static com.sylavan.ingilizcekelimedefteri.Screens.idle;
import static com.sylavan.ingilizcekelimedefteri.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Example sentences (ShowExamples) from the Firebase stand-in, opened from the search tab. */
@RunWith(RobolectricTestRunner.class)
public class ExamplesTest {
    /**
     * Keeps the dictionary server running for the whole class, started before the first test.
     */
    @ClassRule
    public static final DictionaryStandIn dictionary = new DictionaryStandIn();

    @After
    public void defaultData() {
        // Cleared so the next test reads the default sentence data.
        System.clearProperty("firebase.stub.data");
    }

    @Test
    public void wordShowsSentencesTapRevealsTurkishLongPressCopies() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
        idle();
        ((EditText) main.findViewById(R.id.kelime_ara_edit)).setText("book");
        main.findViewById(R.id.example_button).performClick();
        ShowExamples examples = (ShowExamples) follow(main);
        Map<String, String> book = new HashMap<>();
        book.put("I read a book every week.", "Her hafta bir kitap okurum.");
        book.put("This book is very interesting.", "Bu kitap çok ilginç.");
        book.put("She left her book on the table.", "Kitabını masanın üstünde bıraktı.");
        ListView list = examples.findViewById(R.id.senteces);
        // Compared as sets because the order of the sentences is not fixed here.
        assertEquals(book.keySet(), new HashSet<>(column(list, "en")));
        String hidden = examples.getString(R.string.anlam_icin_dokun);
        // Until a row is tapped, its "tr" value is the anlam_icin_dokun text.
        assertEquals(Arrays.asList(hidden, hidden, hidden), column(list, "tr"));

        tap(list, 1);
        String english = column(list, "en").get(1);
        String turkish = book.get(english);
        // Only the tapped row shows its translation; the other rows keep the hidden text.
        assertEquals(Arrays.asList(hidden, turkish, hidden), column(list, "tr"));

        // The listener is called directly for position 1; the positive button of its dialog does
        // the copy.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) examples.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds the English sentence, a newline, then the Turkish one.
        assertEquals(english + "\n" + turkish, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(examples.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wordWithoutSentencesSaysSo() {
        ShowExamples examples = open("zebra");
        // A word without sentences closes the screen with the cumle_bulunamadi toast.
        assertTrue(examples.isFinishing());
        assertEquals(examples.getString(R.string.cumle_bulunamadi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sentencesWithAllWordsComeFirstShorterWordIsTriedAndAtMostTwentyShown() throws Exception {
        ListView list = open("Read, book!").findViewById(R.id.senteces);
        // Punctuation and capitals in the input still give four sentences, and the one with both
        // "read" and "book" comes first, with no toast.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("I read a book every week.", column(list, "en").get(0));
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        ShowExamples examples = open("books");
        // "books" gives the three "book" sentences, along with the sentence_warn toast.
        assertEquals(3, ((ListView) examples.findViewById(R.id.senteces)).getAdapter().getCount());
        assertEquals(examples.getString(R.string.sentence_warn), ShadowToast.getTextOfLatestToast());

        // Builds {"examples2":{"links":{"go":"1 2 … 25"},"sentences":{"1":"Go 1.\tGit 1.",…}}}, so
        // sentence 3 is "Go 3." with "Git 3." after a tab.
        StringBuilder json = new StringBuilder("{\"examples2\":{\"links\":{\"go\":\"1");
        for (int i = 2; i <= 25; i++) json.append(' ').append(i);
        json.append("\"},\"sentences\":{");
        for (int i = 1; i <= 25; i++) json.append(i > 1 ? "," : "").append("\"").append(i).append("\":\"Go ").append(i).append(".\\tGit ").append(i).append(".\"");
        File many = File.createTempFile("firebase", ".json");
        many.deleteOnExit();
        Files.write(many.toPath(), json.append("}}}").toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.stub.data", many.getPath());
        // 25 sentences are linked to "go", but only 20 are shown.
        assertEquals(20, ((ListView) open("go").findViewById(R.id.senteces)).getAdapter().getCount());
    }

    private static ShowExamples open(String word) {
        // ShowExamples reads the word from the static Variables.word, so it must be set before the
        // activity is built.
        Variables.word = word;
        ShowExamples examples = Robolectric.buildActivity(ShowExamples.class).setup().get();
        idle();
        return examples;
    }

    @SuppressWarnings("unchecked")
    private static List<String> column(ListView list, String key) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a map with the "en" and "tr" values of one row.
            values.add(((Map<String, String>) list.getItemAtPosition(i)).get(key));
        }
        return values;
    }
}
