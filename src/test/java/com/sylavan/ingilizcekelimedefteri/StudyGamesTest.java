/*
 * Robolectric tests that play the three study games (Flashcards, CoktanSecimeli, Sesten_Tanima) as
 * a user would. Each test seeds lists and words through Data_source_Lists and Data_source, opens a
 * game, and answers its setup AlertDialog: the positive button starts, the neutral button
 * continues a saved session, and the negative button cancels. It then checks pager pages,
 * counters, toasts, the states kept in DataSourceState and the "dosya_sozluk" preferences. The
 * helpers build on each other: saveList seeds data, open, startGame and resume drive the setup
 * dialog, answer and type play a page, and idleFor moves the main looper's clock so delayed steps
 * such as card flips and page changes run. setUp makes AsyncTask work run inline and opens the
 * word database before any test seeds.
 */
package com.sylavan.ingilizcekelimedefteri;

import static com.sylavan.ingilizcekelimedefteri.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.sylavan.ingilizcekelimedefteri.lists_db.Data_source_Lists;
import com.sylavan.ingilizcekelimedefteri.state_db.DataSourceState;
import com.sylavan.ingilizcekelimedefteri.state_db.StateObj;
import com.sylavan.ingilizcekelimedefteri.words_db.Data_source;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The Study tab's games (flashcards, multiple choice, listening) as a user plays them. */
@RunWith(RobolectricTestRunner.class)
public class StudyGamesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("dosya_sozluk", 0);
    private final Data_source words = new Data_source(context);

    @Before
    public void setUp() {
        // Running each AsyncTask on the calling thread makes the games' background database work
        // finish before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The shared Data_source is opened once here; saveList, id and the memorized check all use
        // it.
        words.open();
    }

    @Test
    public void setupDialogChoosesListsFilterAndShuffleStartsAndCancels() {
        // Word and memorized flag alternate; dog is the only memorized word.
        int animals = saveList("Animals", "cat", 0, "dog", 1, "bird", 0, "fish", 0, "ant", 0);
        Flashcards a = open(Flashcards.class);
        AlertDialog setup = dialog();
        click(find(setup, "Animals"));
        // Choosing this radio opens a second dialog with a number picker for how many words to
        // take.
        click(setup.findViewById(R.id.bastan_radio));
        AlertDialog picker = dialog();
        assertNotNull(find(picker, a.getString(R.string.sondan2)));
        // Setting 2 on the picker and confirming turns the list's label into "From the end (2
        // words)".
        findPicker(picker.getWindow().getDecorView()).setValue(2);
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("From the end (2 words)", label(setup, "Animals", R.id.bastan_radio));
        click(find(setup, a.getString(R.string.ezberlenmeyenleri_sor)));
        click(find(setup, a.getString(R.string.shuffled)));
        click(setup.getButton(AlertDialog.BUTTON_POSITIVE));

        // The first two not-memorized words (dog is memorized); unshuffled, the pool is drawn from its end.
        assertEquals(ids("cat", "bird"), stateIds(DataSourceState.FLASHCARD_STATE_ID));
        assertEquals("bird", a.cardbutton[0].getText().toString());
        assertEquals("cat", a.cardbutton[1].getText().toString());
        // The chosen list is saved by id, as a string, in "calisilan_listeler", which is why the
        // next opening offers it ticked.
        assertEquals(new HashSet<>(Arrays.asList("" + animals)), prefs.getStringSet("calisilan_listeler", null));

        // Cancel closes the game; the saved list choice is offered ticked next time.
        Flashcards b = open(Flashcards.class);
        // The fresh setup dialog shows Animals already ticked from the saved set.
        assertTrue(((CheckBox) find(dialog(), "Animals")).isChecked());
        click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(b.isFinishing());
    }

    @Test
    public void setupSelectsWholeFirstOrLastWordsByMemorizedChoiceInEachGame() {
        // Each list's id is used as a suffix on its per-list preference keys below.
        int empty = saveList("Empty");
        int a = saveList("A", "a1", 0, "a2", 1, "a3", 0, "a4", 0);
        int b = saveList("B", "b1", 0, "b2", 1, "b3", 1, "b4", 0);
        Class<?>[] games = {Flashcards.class, CoktanSecimeli.class, Sesten_Tanima.class};
        int[] stateIds = {DataSourceState.FLASHCARD_STATE_ID, DataSourceState.MULTIPLE_CHOICE_STATE_ID, DataSourceState.LISTENING_STATE_ID};
        // Each pass seeds the same preferences for one game and checks that game's own state
        // table, so all three games share one selection rule. Worked example: with "memorized"
        // chosen, A's first 2 gives {a2} and B's last 1 gives b3, because B's memorized words are
        // b2 and b3, so the filter comes before the count; with "all" and A whole, the result is
        // a1–a4 plus b4.
        for (int g = 0; g < 3; g++) {
            // A first 2, B last 1 (from the end, order kept); "memorized" then "all".
            prefs.edit().putStringSet("calisilan_listeler", new HashSet<>(Arrays.asList("" + a, "" + b, "" + empty)))
                    .putInt("secili_altbilgi" + a, 1).putInt("bastan_kac" + a, 2)
                    .putInt("secili_altbilgi" + b, 2).putInt("sondan_kac" + b, 1)
                    .putInt("ezber_secimi", 1).commit();
            open(games[g].asSubclass(Activity.class));
            AlertDialog setup = dialog();
            // The empty list's id is in the saved set, yet its box comes up unticked.
            assertFalse(((CheckBox) find(setup, "Empty")).isChecked());
            assertEquals("From the end (2 words)", label(setup, "A", R.id.bastan_radio));
            assertEquals("From the start (1 words)", label(setup, "B", R.id.sondan_radio));
            click(setup.getButton(AlertDialog.BUTTON_POSITIVE));
            // The game's simple name is the failure message, so a mismatch names the game that
            // broke.
            assertEquals(games[g].getSimpleName(), ids("a2", "b3"), stateIds(stateIds[g]));

            prefs.edit().putInt("ezber_secimi", 2).putInt("secili_altbilgi" + a, 0).commit();
            open(games[g].asSubclass(Activity.class));
            click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
            assertEquals(games[g].getSimpleName(), ids("a1", "a2", "a3", "a4", "b4"), stateIds(stateIds[g]));
        }
        // No list ticked: the dialog says so and stays.
        prefs.edit().remove("calisilan_listeler").commit();
        // With no saved choice, ticking the empty list only shows the no-words toast. Start then
        // refuses with a toast and leaves the dialog showing.
        Flashcards f = open(Flashcards.class);
        click(find(dialog(), "Empty"));
        assertEquals(f.getString(R.string.kelime_yok), ShadowToast.getTextOfLatestToast());
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(f.getString(R.string.istedigin_liste_sec), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void flashcardFlipsMarksMemorizedAutoPlaysAndEndsOnASummary() {
        saveList("Animals", "cat", 0, "dog", 0, "bird", 0, "fish", 0, "ant", 0);
        // Turning shuffle off makes the card order fixed, so the first card is the last word
        // added, "ant".
        prefs.edit().putBoolean("shuffle_study_terms", false).commit();
        Flashcards a = startGame(Flashcards.class, "Animals");
        ViewPager pager = a.findViewById(R.id.viewpager);
        assertEquals("ant", a.cardbutton[0].getText().toString());
        click(a.cardbutton[0]);
        // A second on the clock lets the flip finish before the card's back text is read.
        idleFor(1);
        // The back joins the meaning and word type that saveList stored, each followed by a space.
        assertEquals("karınca n. ", a.cardbutton[0].getText().toString());
        // The memorize button sits on the same page as the card, so it is found through the card's
        // parent.
        click(((View) a.cardbutton[0].getParent()).findViewById(R.id.ezberledim_in));
        assertEquals(1, words.get_word_via_id(id("ant")).getEzber());

        shadowOf(a).clickMenuItem(R.id.play);
        // Four seconds of autoplay moves the pager from page 0 to page 1.
        idleFor(4);
        assertEquals(1, pager.getCurrentItem());
        shadowOf(a).clickMenuItem(R.id.pause);
        assertEquals(a.getString(R.string.paused), ShadowToast.getTextOfLatestToast());
        // Pausing shows a toast and clears FLAG_KEEP_SCREEN_ON; ten more seconds leave the pager
        // on page 1, so autoplay really stopped.
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        idleFor(10);
        assertEquals(1, pager.getCurrentItem());

        // Page 5 is the summary after the five cards; its message starts with the count of studied
        // words.
        pager.setCurrentItem(5);
        idleFor(1);
        assertEquals("5 " + a.getString(R.string.calisildi), ((TextView) pager.findViewById(R.id.message_text)).getText().toString());
        assertEquals(-1, prefs.getInt("current_state_term_id_flashcard", 0)); // finished: nothing to continue
        click(pager.findViewById(R.id.basa_don));
        idleFor(1);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(5);
        idleFor(1);
        // "Again" finishes the game and starts it anew with its own intent.
        click(pager.findViewById(R.id.tekrar_button));
        assertTrue(a.isFinishing());
        assertEquals(a.getIntent(), shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void multipleChoiceGradesAnswersAndReviewsOnlyTheWrongOnes() {
        saveList("Animals", "cat", 0, "dog", 0, "bird", 0, "fish", 0);
        CoktanSecimeli a = startGame(CoktanSecimeli.class, "Animals");
        ViewPager pager = a.findViewById(R.id.viewpager);
        View page0 = choicePage(a, 0);
        Set<String> options = new HashSet<>();
        for (int id : new int[]{R.id.secenek0, R.id.secenek1, R.id.secenek2, R.id.secenek3})
            options.add(((TextView) page0.findViewById(id)).getText().toString());
        // With exactly four words, the four options are the four meanings in some order, so the
        // set ignores their positions.
        assertEquals(new HashSet<>(Arrays.asList("kedi n. ", "köpek n. ", "kuş n. ", "balık n. ")), options);

        // A right answer raises the correct counter to 1; the wrong answer on page 1 raises the
        // wrong counter.
        answer(page0, true);
        assertEquals("1", ((TextView) a.findViewById(R.id.dogru_text)).getText().toString());
        pager.setCurrentItem(1);
        idleFor(1);
        answer(choicePage(a, 1), false);
        assertEquals("1", ((TextView) a.findViewById(R.id.yanlis_text)).getText().toString());
        for (int p = 2; p < 4; p++) {
            pager.setCurrentItem(p);
            idleFor(1);
            answer(choicePage(a, p), true);
        }
        pager.setCurrentItem(4);
        idleFor(1);
        // After the summary, "back to start" lands on page 1, the one word answered wrongly.
        // Moving on from it to page 2 jumps to page 4, the summary again, so the right answers are
        // skipped.
        click(pager.findViewById(R.id.basa_don));
        idleFor(1);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        idleFor(2);
        assertEquals(4, pager.getCurrentItem());

        // Fewer than four words: refused, the dialog stays.
        saveList("Few", "sun", 0, "moon", 0, "star", 0);
        // Clearing the saved choice keeps Animals from coming up pre-ticked, so only the three
        // words of Few are chosen.
        prefs.edit().remove("calisilan_listeler").commit();
        CoktanSecimeli b = startGame(CoktanSecimeli.class, "Few");
        // With fewer than four words, the game shows a toast, sets no adapter on the pager and
        // stays open.
        assertEquals(b.getString(R.string.az_kelime_secildi), ShadowToast.getTextOfLatestToast());
        assertNull(((ViewPager) b.findViewById(R.id.viewpager)).getAdapter());
        assertFalse(b.isFinishing());
    }

    @Test
    public void listeningSpeaksTheWordAndGradesTypedPassedAnswers() throws Exception {
        saveList("Animals", "cat", 0, "dog", 0, "bird", 0);
        prefs.edit().putInt("accent_index", 3).commit(); // the device's own voice
        Sesten_Tanima a = startGame(Sesten_Tanima.class, "Animals");
        // The device voice only takes words after its init callback, so the test fires it by hand
        // before any word is spoken.
        TextToSpeech tts = deviceVoiceReady(a.voiceClass);
        ViewPager pager = a.findViewById(R.id.viewpager);

        View page0 = listeningPage(a, 0);
        // The speak button's spoken text is the answer; typing it uppercase and padded with spaces
        // still counts as right, so the check trims and ignores case.
        click(page0.findViewById(R.id.ses_ver));
        String heard = shadowOf(tts).getLastSpokenText();
        type(page0, " " + heard.toUpperCase() + " ");
        // After checking, the page shows the word itself and reveals the lower scroll area.
        assertEquals(heard, ((TextView) page0.findViewById(R.id.kelime)).getText().toString());
        assertEquals(View.VISIBLE, page0.findViewById(R.id.alt_scroll).getVisibility());
        idleFor(1);
        assertEquals("1", ((TextView) page0.findViewById(R.id.dogru_text)).getText().toString());

        pager.setCurrentItem(1);
        idleFor(1);
        assertNotEquals(heard, shadowOf(tts).getLastSpokenText()); // the next word is spoken on arrival
        View page1 = listeningPage(a, 1);
        type(page1, "wrong");
        idleFor(1);
        assertEquals("1", ((TextView) page1.findViewById(R.id.yanlis_text)).getText().toString());
        pager.setCurrentItem(2);
        idleFor(1);
        // Passing a word moves on without typing; the summary at page 3 still counts three studied
        // words.
        click(listeningPage(a, 2).findViewById(R.id.pass_button));
        pager.setCurrentItem(3);
        idleFor(1);
        assertEquals("3 " + a.getString(R.string.calisildi), ((TextView) pager.findViewById(R.id.message_text)).getText().toString());
        click(pager.findViewById(R.id.basa_don));
        idleFor(1);
        // The review starts at page 1, the wrong word. Going on to page 2 stays there, so the
        // passed word is reviewed too.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        idleFor(1);
        assertEquals(2, pager.getCurrentItem()); // the passed word is reviewed too
    }

    @Test
    public void eachGameResumesWhereItStopped() throws Exception {
        saveList("Animals", "cat", 0, "dog", 0, "bird", 0, "fish", 0);
        Flashcards f = startGame(Flashcards.class, "Animals");
        ((ViewPager) f.findViewById(R.id.viewpager)).setCurrentItem(2);
        idleFor(1);
        String third = f.cardbutton[2].getText().toString();
        // Continuing through the neutral button restores the page and the card text of the stopped
        // session.
        Flashcards f2 = resume(Flashcards.class);
        assertEquals(2, ((ViewPager) f2.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(third, f2.cardbutton[2].getText().toString());

        CoktanSecimeli m = startGame(CoktanSecimeli.class, "Animals");
        // A wrong answer before leaving shows that the resumed session keeps the wrong counter as
        // well as the page.
        answer(choicePage(m, 0), false);
        ((ViewPager) m.findViewById(R.id.viewpager)).setCurrentItem(1);
        idleFor(1);
        String asked = ((TextView) choicePage(m, 1).findViewById(R.id.sorulankelime)).getText().toString();
        CoktanSecimeli m2 = resume(CoktanSecimeli.class);
        assertEquals(1, ((ViewPager) m2.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(asked, ((TextView) choicePage(m2, 1).findViewById(R.id.sorulankelime)).getText().toString());
        assertEquals("1", ((TextView) m2.findViewById(R.id.yanlis_text)).getText().toString());

        // The listening game again uses the device voice, so no other voice needs setting up for
        // it.
        prefs.edit().putInt("accent_index", 3).commit();
        Sesten_Tanima s = startGame(Sesten_Tanima.class, "Animals");
        type(listeningPage(s, 0), "typed");
        ((ViewPager) s.findViewById(R.id.viewpager)).setCurrentItem(1);
        idleFor(1);
        Sesten_Tanima s2 = resume(Sesten_Tanima.class);
        assertEquals(1, ((ViewPager) s2.findViewById(R.id.viewpager)).getCurrentItem());
        // Text typed on an earlier page is restored into its field when the session resumes.
        assertEquals("typed", ((EditText) listeningPage(s2, 0).findViewById(R.id.yazilan_edit)).getText().toString());
    }

    @Test
    public void answersAreGradedOnceAndAnUnansweredQuestionBlocksTheWayOn() {
        // "don't" checks that typed answers are matched without the apostrophe.
        saveList("Animals", "cat", 0, "dog", 0, "bird", 0, "don't", 0);
        prefs.edit().putBoolean("shuffle_study_terms", false).commit();
        CoktanSecimeli m = startGame(CoktanSecimeli.class, "Animals");
        ViewPager pager = m.findViewById(R.id.viewpager);
        View page0 = choicePage(m, 0);
        click(page0.findViewById(R.id.sec_but_2)); // one tap only picks
        assertTrue(((RadioButton) page0.findViewById(R.id.secenek2)).isChecked());
        // A single tap only selects the option and shows a toast asking for a second tap.
        assertEquals(m.getString(R.string.double_click), ShadowToast.getTextOfLatestToast());
        pager.setCurrentItem(1);
        // Swiping on before answering is undone: the pager stays on page 0 with a toast.
        idleFor(1);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(m.getString(R.string.cevap_ver2), ShadowToast.getTextOfLatestToast());
        answer(page0, false);
        // Once an answer is graded, a further answer only shows the "to continue" toast; the
        // counters stay at 0 right and 1 wrong.
        answer(page0, true);
        assertEquals(m.getString(R.string.devam_icin), ShadowToast.getTextOfLatestToast());
        assertEquals("0", ((TextView) m.findViewById(R.id.dogru_text)).getText().toString());
        assertEquals("1", ((TextView) m.findViewById(R.id.yanlis_text)).getText().toString());

        Sesten_Tanima s = startGame(Sesten_Tanima.class, "Animals"); // unshuffled: "don't" comes first
        View page = listeningPage(s, 0);
        // Text of only spaces counts as empty and shows a toast instead of grading.
        type(page, "   ");
        assertEquals(s.getString(R.string.yaziniz), ShadowToast.getTextOfLatestToast());
        ((ViewPager) s.findViewById(R.id.viewpager)).setCurrentItem(1);
        idleFor(1);
        assertEquals(0, ((ViewPager) s.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(s.getString(R.string.cevap_ver), ShadowToast.getTextOfLatestToast());
        // "DONT" is graded right for "don't", so case and the apostrophe are both ignored.
        type(page, "DONT");
        idleFor(1);
        assertEquals("1", ((TextView) page.findViewById(R.id.dogru_text)).getText().toString());
    }

    @Test
    public void continuingASessionWhoseWordsAreGoneClearsItAndCloses() {
        String[] keys = {"current_state_term_id_flashcard", "current_state_term_id_multiple", "current_state_term_id_listening"};
        Class<?>[] games = {Flashcards.class, CoktanSecimeli.class, Sesten_Tanima.class};
        int[] stateIds = {DataSourceState.FLASHCARD_STATE_ID, DataSourceState.MULTIPLE_CHOICE_STATE_ID, DataSourceState.LISTENING_STATE_ID};
        DataSourceState states = new DataSourceState(context);
        states.open();
        for (int g = 0; g < 3; g++) {
            // The states point to term ids that were never saved as words, like a session whose
            // words were deleted.
            states.insertListOfStates(stateIds[g], -1, Arrays.asList(9998, 9999), "");
            prefs.edit().putInt(keys[g], 9998).commit();
            // Continuing such a session closes the game with a toast and resets the saved term key
            // to -1.
            Activity game = resume(games[g].asSubclass(Activity.class));
            assertTrue(game.isFinishing());
            assertEquals(game.getString(R.string.no_term_previous), ShadowToast.getTextOfLatestToast());
            assertEquals(-1, prefs.getInt(keys[g], 0));
        }
    }

    @Test
    public void studyTabDirectionDecidesWhatTheGamesAsk() {
        saveList("Animals", "cat", 0, "dog", 0, "bird", 0, "fish", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The direction button stores the asking direction in "sorma_tercihi" before any game
        // opens.
        click(main.findViewById(R.id.tur_ing));
        assertEquals(1, prefs.getInt("sorma_tercihi", -1));
        // Each game button must start an intent the package manager resolves; the intent's action
        // is the failure message.
        for (int button : new int[]{R.id.flashcard_button, R.id.secmeli_button, R.id.sesten_tani_giris_button}) {
            click(main.findViewById(button));
            Intent started = shadowOf(main).getNextStartedActivity();
            assertNotNull(started.getAction(), context.getPackageManager().resolveActivity(started, 0));
        }

        Flashcards f = startGame(Flashcards.class, "Animals");
        String front = f.cardbutton[0].getText().toString();
        // With direction 1, the front and the question show the meaning (it ends with " n. "), and
        // the options are the English words.
        assertTrue(front, front.endsWith(" n. "));
        CoktanSecimeli m = startGame(CoktanSecimeli.class, "Animals");
        View page = choicePage(m, 0);
        assertTrue(((TextView) page.findViewById(R.id.sorulankelime)).getText().toString().endsWith(" n. "));
        assertTrue(Arrays.asList("cat", "dog", "bird", "fish").contains(((TextView) page.findViewById(R.id.secenek0)).getText().toString()));

        // Switching to direction 0 puts the English word back on the card's front.
        click(main.findViewById(R.id.ing_tur));
        assertEquals(0, prefs.getInt("sorma_tercihi", -1));
        Flashcards f2 = startGame(Flashcards.class, "Animals");
        assertTrue(Arrays.asList("cat", "dog", "bird", "fish").contains(f2.cardbutton[0].getText().toString()));
    }

    // ---- helpers

    private static final String[][] MEANINGS = {{"cat", "kedi"}, {"dog", "köpek"}, {"bird", "kuş"}, {"fish", "balık"}, {"ant", "karınca"}};

    /**
     * Arguments must alternate a word String and an Integer memorized flag, or the casts fail. The
     * meaning is stored as a JSON-style array of meaning, word type "n." and a space, and the list
     * id is returned.
     */
    private int saveList(String name, Object... wordsAndMemorized) {
        Data_source_Lists lists = new Data_source_Lists(context);
        lists.open();
        lists.add_list(name);
        int list = lists.getListByName(name).getId();
        for (int i = 0; i < wordsAndMemorized.length; i += 2) {
            String w = (String) wordsAndMemorized[i];
            words.add_word(list, w, "[\"" + meaning(w) + "\",\"n.\",\" \"]", (Integer) wordsAndMemorized[i + 1]);
        }
        return list;
    }

    /**
     * Words not in MEANINGS use themselves as meaning, for example "sun" means "sun".
     */
    private static String meaning(String word) {
        for (String[] m : MEANINGS) if (m[0].equals(word)) return m[1];
        return word;
    }

    /**
     * Looks a word up by its text, so each word must be saved only once across the lists of a
     * test.
     */
    private int id(String word) {
        return words.get_word_if_exist(word).getId();
    }

    private Set<Integer> ids(String... ws) {
        Set<Integer> s = new HashSet<>();
        for (String w : ws) s.add(id(w));
        return s;
    }

    /**
     * Collects the term ids of one game's saved states as a set, so the checks ignore their order.
     */
    private Set<Integer> stateIds(int game) {
        DataSourceState states = new DataSourceState(context);
        states.open();
        Set<Integer> s = new HashSet<>();
        for (StateObj o : states.getStates(game)) s.add(o.getTermId());
        return s;
    }

    private <T extends Activity> T open(Class<T> game) {
        // Idling after setup lets the setup dialog appear before the caller reads it.
        T a = Robolectric.buildActivity(game).setup().get();
        idle();
        return a;
    }

    /** Opens the game, ticks the list if it is not ticked yet and presses Start. */
    private <T extends Activity> T startGame(Class<T> game, String list) {
        T a = open(game);
        AlertDialog setup = dialog();
        CheckBox box = (CheckBox) find(setup, list);
        // A list may already come up ticked from saved preferences, and a second click would
        // untick it.
        if (!box.isChecked()) click(box);
        click(setup.getButton(AlertDialog.BUTTON_POSITIVE));
        // A second on the clock lets the pager build its first pages after Start.
        idleFor(1);
        return a;
    }

    private <T extends Activity> T resume(Class<T> game) {
        T a = open(game);
        // Neutral is the continue button of the setup dialog.
        click(dialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        idleFor(1);
        return a;
    }

    private static View choicePage(CoktanSecimeli a, int position) {
        // A choice page is found through the parent of that position's option scroll view.
        return (View) a.secenek_scroll[position].getParent();
    }

    private static View listeningPage(Sesten_Tanima a, int position) {
        // On a listening page, the speed control sits two levels below the page view.
        return (View) a.ses_hizi[position].getParent().getParent();
    }

    /** Taps the right (or a wrong) option twice, which grades it. */
    private void answer(View page, boolean right) {
        String asked = ((TextView) page.findViewById(R.id.sorulankelime)).getText().toString();
        // The expected option text is built the same way the card back is: meaning plus " n. ".
        String meaning = meaning(asked) + " n. ";
        int[] radios = {R.id.secenek0, R.id.secenek1, R.id.secenek2, R.id.secenek3};
        int[] buttons = {R.id.sec_but_0, R.id.sec_but_1, R.id.sec_but_2, R.id.sec_but_3};
        for (int i = 0; i < 4; i++) {
            boolean isRight = ((TextView) page.findViewById(radios[i])).getText().toString().equals(meaning);
            if (isRight == right) {
                // Two taps on the same option grade it, where one tap only selects it; the idle
                // lets the grading finish.
                click(page.findViewById(buttons[i]));
                click(page.findViewById(buttons[i]));
                idleFor(1);
                return;
            }
        }
        // Reached only if no option's rightness matches what was asked for.
        throw new AssertionError("no option to tap");
    }

    private void type(View page, String text) {
        ((EditText) page.findViewById(R.id.yazilan_edit)).setText(text);
        click(page.findViewById(R.id.kontrol_et));
    }

    /** The device's text-to-speech engine reports that it is ready, as it does on a phone. */
    private static TextToSpeech deviceVoiceReady(VoiceClass voice) throws Exception {
        // The engine is held in a private field, so reflection reads it. The shadow's stored
        // listener is then called with SUCCESS, as the engine would do on a device.
        Field f = VoiceClass.class.getDeclaredField("enTTS");
        f.setAccessible(true);
        TextToSpeech tts = (TextToSpeech) f.get(voice);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private static AlertDialog dialog() {
        // The latest dialog is the one the game showed last, such as the setup dialog or the
        // number picker.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static View find(AlertDialog d, String text) {
        return find(d.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        // A depth-first search that returns the first TextView whose text equals the given string,
        // or null; contentEquals also matches styled text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The text of one of the radio buttons shown under a ticked list. */
    private static String label(AlertDialog d, String list, int radio) {
        // The radio buttons of a ticked list sit in the sibling view right after its checkbox.
        View box = find(d, list);
        ViewGroup parent = (ViewGroup) box.getParent();
        return ((TextView) parent.getChildAt(parent.indexOfChild(box) + 1).findViewById(radio)).getText().toString();
    }

    private static NumberPicker findPicker(View v) {
        // A depth-first search that returns the first NumberPicker under the view, or null if
        // there is none.
        if (v instanceof NumberPicker) return (NumberPicker) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NumberPicker found = findPicker(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private static void click(View v) {
        // Idling after each click lets handlers and posted work from the click run before the next
        // step.
        v.performClick();
        idle();
    }

    private static void idleFor(int seconds) {
        // Moves the paused main looper's clock forward and runs every delayed message due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
