/*
 * Drives MainActivity's search tab, OneFragment, as a new user meets it: suggestions while typing,
 * translations both ways, saving ticked meanings into a list, the history dialog, pronunciation
 * and YouGlishFrame. The class rule dictionary answers the dictionary requests for the whole
 * class. Those answers arrive from other threads, so waitFor keeps running the main looper and
 * sleeping until a condition holds, and waitForResult takes the progress dialog closing as that
 * condition. Each test starts with start(), which builds the activity, takes its oneFragment and
 * waits until first-run seeding has made two lists, since saving picks from them.
 */
package com.sylavan.ingilizcekelimedefteri;

import static com.sylavan.ingilizcekelimedefteri.Screens.idle;
import static com.sylavan.ingilizcekelimedefteri.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sylavan.ingilizcekelimedefteri.fragments.OneFragment;
import com.sylavan.ingilizcekelimedefteri.history_db.Data_source_History;
import com.sylavan.ingilizcekelimedefteri.lists_db.Data_source_Lists;
import com.sylavan.ingilizcekelimedefteri.lists_db.list_obj;
import com.sylavan.ingilizcekelimedefteri.words_db.Data_source;
import com.sylavan.ingilizcekelimedefteri.words_db.word_obj;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The Search tab as a new user meets it: MainActivity with the dictionary stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {
    /**
     * A class rule, so one dictionary serves every test here.
     */
    @ClassRule
    public static final DictionaryStandIn dictionary = new DictionaryStandIn();
    private MainActivity activity;
    private OneFragment search;

    @Test
    public void typingAsksForSuggestionsAndPickingOneSearchesIt() {
        start();
        // Two letters ask for nothing, so no popup opens; the third letter brings suggestions.
        search.ara_ekle.setText("bo");
        idle();
        assertFalse(search.ara_ekle.isPopupShowing());
        search.ara_ekle.setText("boo");
        // The suggestions come back asynchronously, so the test polls until the popup shows.
        waitFor(() -> search.ara_ekle.isPopupShowing());
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < search.ara_ekle.getAdapter().getCount(); i++) {
            offered.add(search.ara_ekle.getAdapter().getItem(i).toString());
        }
        assertEquals(Arrays.asList("book", "bookcase", "bookshop"), offered);

        search.ara_ekle.setListSelection(1);
        // Row 1 of "book", "bookcase", "bookshop" is "bookcase", and completing it runs a full
        // search for that word.
        search.ara_ekle.performCompletion();
        waitForResult();
        assertEquals("bookcase", title());
        assertNotNull(meaning("kitaplık [isim]"));
    }

    @Test
    public void searchTranslatesEnglishAndTurkishWordsSuggestsForUnknownOnesAndRefusesEmptyInput() {
        start();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // An empty box neither opens the progress dialog nor adds result rows.
        search.search_button.performClick();
        idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(0, results().getChildCount());

        searchFor("book");
        assertEquals("book", title());
        // The first row is always the R.string.anlam_ekle entry; the meanings follow with their
        // part of speech in brackets.
        assertEquals(Arrays.asList(activity.getString(R.string.anlam_ekle), "kitap [isim]", "defter [isim]",
                "rezervasyon yapmak [fiil]", "yer ayırtmak [fiil]", "muhasebe defteri [isim]"), shownMeanings());
        // The usage label sits in the usagetext view next to the meaning's checkbox.
        assertEquals("Ekonomi", ((TextView) ((View) meaning("muhasebe defteri [isim]").getParent())
                .findViewById(R.id.usagetext)).getText().toString());

        searchFor("Kitap");
        // A capitalised Turkish word is shown lowercased, and its meanings come back in English
        // with "[n.]".
        assertEquals("kitap", title());
        assertEquals(Arrays.asList(activity.getString(R.string.anlam_ekle), "book [n.]"), shownMeanings());

        searchFor("boook");
        assertEquals(activity.getString(R.string.kelime_bulunamadi), ShadowToast.getTextOfLatestToast());
        // An unknown word shows the kelime_bulunamadi toast and lists close words as plain text
        // rows; clicking one searches it.
        TextView suggestion = withText(results(), "book");
        assertNotNull(suggestion);
        suggestion.performClick();
        waitForResult();
        assertEquals("book", title());
        assertNotNull(meaning("kitap [isim]"));
    }

    @Test
    public void aWordWithNoSuggestionsLeavesOnlyTheOwnMeaningRowAndOfflineOffersTheDeviceSearch() {
        start();
        searchFor("qqqqqq");
        assertEquals(activity.getString(R.string.kelime_bulunamadi), ShadowToast.getTextOfLatestToast());
        // With no close words, only the anlam_ekle row is left.
        assertEquals(Arrays.asList(activity.getString(R.string.anlam_ekle)), shownMeanings());

        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        search.ara_ekle.setText("Book");
        // Set by hand, as searchFor does before every search.
        search.arama_resmi.setVisibility(View.VISIBLE);
        search.search_button.performClick();
        idle();
        // With no network the search opens a dialog instead of asking the dictionary.
        AlertDialog offline = latestDialog();
        assertEquals(activity.getString(R.string.search_in_device), offline.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent device = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sylavan.ingilizcekelimedefteri.LISTELER", device.getAction());
        // The device search receives the word lowercased, "Book" becoming "book", under the
        // LISTELER action.
        assertEquals("book", device.getStringExtra("vocab"));
    }

    @Test
    public void savingStoresTheTickedMeaningsAndTheOwnMeaningInTheChosenList() {
        start();
        searchFor("book");
        meaning("kitap [isim]").performClick();
        // The anlam_ekle row opens a dialog with a field for the user's own meaning.
        meaning(activity.getString(R.string.anlam_ekle)).performClick();
        idle();
        AlertDialog own = latestDialog();
        find(own.getWindow().getDecorView(), EditText.class).setText("cilt");
        own.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The add button opens the list picker, which the seeding filled.
        activity.add_fab.performClick();
        idle();
        AlertDialog lists = latestDialog();
        withText(lists.getWindow().getDecorView(), "Irregular Verbs").performClick();
        lists.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(activity.getString(R.string.kaydedildi), ShadowToast.getTextOfLatestToast());
        word_obj saved = words().get_word_if_exist("book");
        assertEquals("Irregular Verbs", lists().get_list_from_id(saved.getList_no()).getList_name());
        // The stored meanings form one JSON array. The own meaning comes first as "cilt", "" and "
        // ", then the ticked one as word, part of speech and usage label.
        assertEquals("[\"cilt\",\"\",\" \",\"kitap\",\"[isim]\",\"Genel\"]", saved.getDef());
        // The daily save count kept in this preference string ends with " 1" after the first save.
        assertTrue(activity.getSharedPreferences("dosya_sozluk", 0)
                .getString("saved_today_date_for_limit_search", "").endsWith(" 1"));
    }

    @Test
    public void savingNeedsAMeaningKeepsOneDirectionStoresTurkishWordsReversedAndAsksBeforeOverwriting() {
        start();
        searchFor("sofa");
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Nothing is ticked yet, so the button only shows the anlam_sec toast and opens no dialog.
        activity.add_fab.performClick();
        idle();
        assertEquals(activity.getString(R.string.anlam_sec), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        meaning("kanepe [isim]").performClick();
        // "sofa" lists meanings in both directions; after an English-to-Turkish one is ticked, a
        // Turkish-to-English one is refused and left unticked.
        meaning("hall, anteroom [n.]").performClick();
        assertFalse(meaning("hall, anteroom [n.]").isChecked());
        assertEquals(activity.getString(R.string.one_way_selection), ShadowToast.getTextOfLatestToast());

        searchFor("ev");
        meaning("house [n.]").performClick();
        meaning("home [n.]").performClick();
        saveIntoPreselectedList();
        // A Turkish word is stored the other way round: the ticked English meanings, joined by a
        // newline, become the word.
        word_obj turkish = words().get_word_if_exist("house\nhome");
        // The Turkish word itself goes into the definition the way an own meaning does, followed
        // by "" and " ".
        assertEquals("[\"ev\",\"\",\" \"]", turkish.getDef());

        searchFor("cat");
        meaning("kedi [isim]").performClick();
        saveIntoPreselectedList();
        searchFor("cat");
        meaning("kedigiller [isim]").performClick();
        saveIntoPreselectedList();
        // Saving "cat" a second time into the same list asks first, under the R.string.mevcut
        // title.
        AlertDialog exists = latestDialog();
        assertEquals(activity.getString(R.string.mevcut),
                ((TextView) exists.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        exists.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting replaces the stored meanings with only the newly ticked one.
        assertEquals("[\"kedigiller\",\"[isim]\",\"Zooloji\"]", words().get_word_if_exist("cat").getDef());
        // Overwriting keeps a single "cat" row in the list rather than adding a second one.
        assertEquals(1, words().get_all_words_in_a_list(turkish.getList_no(), "word").stream()
                .filter(w -> w.getWord().equals("cat")).count());
    }

    @Test
    public void historyListsSearchesSearchesAgainOnTapDeletesOnLongPressAndClears() {
        start();
        searchFor("cat");
        searchFor("go");
        searchFor("boook");
        // Found words are recorded newest first; "boook", which was not found, is not recorded.
        assertEquals(Arrays.asList("go", "cat"), history().get_all_history());

        ListView list = openHistory();
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is "cat"; tapping a history row searches it again in DialogSearchActivity.
        shadowOf(list).performItemClick(1);
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogSearchActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("cat", again.getStringExtra("searched_term"));

        // A long press on row 0, "go", opens an options list whose item 0 deletes the entry.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        shadowOf(find(latestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(0);
        idle();
        assertEquals(Arrays.asList("cat"), history().get_all_history());
        // The open history list is refreshed after the delete, not only the database.
        assertEquals(1, list.getAdapter().getCount());

        // The history dialog's negative button clears the history, after a confirmation answered
        // with the positive button.
        dialogHolding(list).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(history().get_all_history().isEmpty());
    }

    @Test
    @Config(shadows = PlayerWithSpeed.class)
    public void speakerPlaysTheWordsVoiceAndTheDeviceAccentSpeaksWithTts() {
        List<DataSource> asked = new ArrayList<>();
        List<MediaPlayer> players = new ArrayList<>();
        // Each source the player is given is recorded and reported as 200 ms long with no delay in
        // getting ready, so playback starts at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            asked.add(source);
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        TextToSpeech english = speak("book");
        // The speaker asks for exactly one source, the US voice file for the word.
        assertEquals(Arrays.asList(DataSource.toDataSource("http://ws.sylavan.com/voice/us/book.wav")), asked);
        assertTrue(players.get(0).isPlaying());
        // The speech engine stays silent while the file plays.
        assertNull(shadowOf(english).getLastSpokenText());

        results().findViewById(R.id.android_tts).performClick();
        idle();
        assertEquals("book", shadowOf(english).getLastSpokenText());
        // The android_tts button speaks through the speech engine and asks for no new file.
        assertEquals(1, asked.size());
    }

    @Test
    @Config(shadows = PlayerWithSpeed.class)
    public void aVoiceThatCannotBeLoadedIsFreedAndTheWordIsSpokenWithTts() {
        // The US voice never gets ready (its server is out of reach); the UK voice is refused as it is set.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(
                DataSource.toDataSource("http://ws.sylavan.com/voice/us/book.wav")) ? new ShadowMediaPlayer.MediaInfo(200, -1) : null);
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        TextToSpeech english = speak("book");
        // A load error on the US voice makes the app speak the word through the speech engine and
        // release that player.
        shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals("book", shadowOf(english).getLastSpokenText());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        results().findViewById(R.id.uk_flag).performClick();
        idle();
        // The UK flag's player is refused as its source is set and ends released as well.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    /** Opens the search tab with its speech engine ready, looks the word up and taps the speaker. */
    private TextToSpeech speak(String word) {
        start();
        // Robolectric's speech engine never reports that it is ready; a device's does.
        TextToSpeech english = ReflectionHelpers.getField(search.voiceClass, "enTTS");
        shadowOf(english).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        searchFor(word);
        // With the result on screen, the same button is tapped again; these tests expect this tap
        // to play the word's voice.
        search.search_button.performClick();
        idle();
        return english;
    }

    /** Robolectric's player lacks the playback speed a device's player has. */
    @Implements(MediaPlayer.class)
    public static class PlayerWithSpeed extends ShadowMediaPlayer {
        /**
         * Kept in a field, so a value set and then read back is the same object, as the app's
         * speed change needs.
         */
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    @Test
    public void youGlishOpensWithTheSearchedWord() {
        start();
        searchFor("book");
        // The button is only shown once a word has been searched.
        assertEquals(View.VISIBLE, activity.youGlishButton.getVisibility());
        activity.youGlishButton.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("book", opened.getStringExtra("keyword"));

        YouGlishFrame frame = Robolectric.buildActivity(YouGlishFrame.class, opened).setup().get();
        String page = shadowOf((WebView) frame.findViewById(R.id.youglish_webview)).getLastLoadData().data;
        // The page is loaded as data, with the searched word and the language written into its
        // attributes.
        assertTrue(page, page.contains("data-query=\"book\"") && page.contains("data-lang=\"english\""));
        assertFalse(frame.isFinishing());
    }

    @Test
    public void youGlishKeepsItsPageWhenTheUserComesBack() {
        ActivityController<YouGlishFrame> frame = Robolectric.buildActivity(YouGlishFrame.class,
                new Intent().putExtra("keyword", "book").putExtra("langbool", true)).setup();
        WebView page = frame.get().findViewById(R.id.youglish_webview);
        // Stopping and coming back must not destroy the web view; only destroying the activity
        // does.
        frame.pause().stop().restart().start().resume();
        assertFalse(shadowOf(page).wasDestroyCalled());
        frame.pause().stop().destroy();
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    @Test
    public void firstRunSeedsTheIrregularVerbsListOnceAndWelcomes() {
        start();
        // Seeding runs asynchronously on first launch, so the test waits for both lists.
        waitFor(() -> lists().get_all_lists().size() == 2);
        List<list_obj> seeded = lists().get_all_lists();
        assertEquals("Irregular Verbs", seeded.get(0).getList_name());
        assertEquals(activity.getString(R.string.benimlistem), seeded.get(1).getList_name());
        // The seeded first list holds 12 words, and R.string.benimlistem names the second list.
        assertEquals(12, words().get_all_words_in_a_list(seeded.get(0).getId(), "word").size());
        boolean welcomed = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The welcome text may be in any shown dialog, so every one is searched.
            welcomed |= withText(d.getWindow().getDecorView(), activity.getString(R.string.ilkacilis)) != null;
        }
        assertTrue(welcomed);

        int dialogs = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(2, lists().get_all_lists().size());
        // Only dialogs shown after the second launch are checked, because the welcome from the
        // first launch stays in ShadowDialog's record.
        for (Dialog d : ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size())) {
            assertNull(withText(d.getWindow().getDecorView(), activity.getString(R.string.ilkacilis)));
        }
    }

    // ---- helpers ----

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        search = activity.oneFragment;
        // Saving and the list picker need the two seeded lists, so each test waits for seeding
        // first.
        waitFor(() -> lists().get_all_lists().size() == 2);
    }

    private void searchFor(String word) {
        search.ara_ekle.setText(word);
        search.arama_resmi.setVisibility(View.VISIBLE);
        search.search_button.performClick();
        // The search shows a progress dialog, and its closing marks that the result is on screen.
        waitForResult();
    }

    /** The search shows its progress dialog until the answer is on the screen. */
    private void waitForResult() {
        // Taken right after the click, when the latest dialog is the search's progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    private ListView openHistory() {
        shadowOf(activity).clickMenuItem(R.id.history);
        idle();
        // The history opens as a dialog, and its first ListView holds the entries.
        return find(latestDialog().getWindow().getDecorView(), ListView.class);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.title_anlam)).getText().toString();
    }

    private ViewGroup results() {
        return activity.findViewById(R.id.anlamlinear);
    }

    private List<String> shownMeanings() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < results().getChildCount(); i++) {
            // Rows without a meaning checkbox are skipped, which leaves the anlam_ekle row and the
            // meanings.
            CheckBox box = results().getChildAt(i).findViewById(R.id.anlamcheckbox);
            if (box != null) texts.add(box.getText().toString());
        }
        return texts;
    }

    private CheckBox meaning(String text) {
        // Matches the full shown text exactly, for example "kitap [isim]" including the bracket.
        return (CheckBox) withText(results(), text);
    }

    private void saveIntoPreselectedList() {
        activity.add_fab.performClick();
        idle();
        // The picker opens with a list already chosen, so only its positive button is pressed.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The dialog that holds the given view. */
    private static AlertDialog dialogHolding(View inside) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Compared by identity: the dialog whose window root is the view's root holds the
            // view.
            if (d.getWindow().getDecorView() == inside.getRootView()) return (AlertDialog) d;
        }
        throw new AssertionError("no dialog holds " + inside);
    }

    private Data_source words() {
        return activity.dataSourceWords;
    }

    private Data_source_Lists lists() {
        return activity.dataSourceLists;
    }

    private Data_source_History history() {
        return activity.dataSourceHistory;
    }

    private static TextView withText(View view, String text) {
        // Exact text match, depth first, parent before children; returns null when nothing
        // matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the stand-in's answers (Retrofit, AsyncTask) reach the main looper. */
    private static void waitFor(BooleanSupplier done) {
        // Gives the asynchronous answers 10 seconds, running the main looper and then sleeping 10
        // ms in each round so posted results get handled.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
