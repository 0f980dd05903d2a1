/*
 * Tests word notifications end to end: the Notification settings screen, the RecieverNotification
 * alarm receiver and ShowAnswerNotification. They share state through the "dosya_sozluk"
 * preferences. notificationWordsSet holds the ids of selected words as strings, asked_words_id
 * holds the ids already asked in the current round, wordIdString holds the last asked id, and
 * serviceOnNoti and intervalNoti hold the switch and the interval in minutes. Alarms and posted
 * notifications are inspected through Robolectric's shadow AlarmManager and NotificationManager,
 * and the receiver is either fired through its alarm or called directly.
 */
package com.sylavan.ingilizcekelimedefteri;

import static com.sylavan.ingilizcekelimedefteri.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.sylavan.ingilizcekelimedefteri.lists_db.Data_source_Lists;
import com.sylavan.ingilizcekelimedefteri.words_db.Data_source;
import com.sylavan.ingilizcekelimedefteri.words_db.word_obj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Word notifications: the Notification screen, the alarm's receiver and ShowAnswerNotification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the preferences that the screen, the receiver and the answer activity read and
     * write.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("dosya_sozluk", Context.MODE_PRIVATE);

    @Before
    public void runAsyncTasksInPlace() {
        // AsyncTask work runs inline on the calling thread, so preferences and alarms are updated
        // before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void switchingOnWithTheLastWordsOfAListSetsTheAlarmAndOffCancelsIt() {
        int list = addList("Animals", "cat", "dog", "bird", "fish");
        Intent open = new Intent("com.sylavan.ingilizcekelimedefteri.NOTIFICATION"); // MainActivity's menu
        assertEquals(Notification.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        Notification screen = Robolectric.buildActivity(Notification.class, open).setup().get();
        idle();
        // The first dialog is a warning that notifications are off. Closing it gives access to the
        // screen.
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE); // "notifications are off" warning

        // noti_list has one checkbox per list, found by its text.
        CheckBox animals = findByText(screen.findViewById(R.id.noti_list), CheckBox.class, "Animals");
        animals.performClick();
        idle();
        // the list shows its newest word first, so its oldest words are "from the end"
        RadioButton fromTheEnd = screen.findViewById(R.id.bastan_radio);
        fromTheEnd.performClick();
        // Choosing this radio opens a count dialog titled sondan2. The count picked there ends up
        // in the radio's label.
        AlertDialog countDialog = latestAlert();
        assertEquals(screen.getString(R.string.sondan2), ((TextView) countDialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        NumberPicker picker = findByText(countDialog.getWindow().getDecorView(), NumberPicker.class, null);
        picker.setValue(2);
        click(countDialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("From the end (2 words)", fromTheEnd.getText().toString());

        // Moves the frequency picker from 45 to 30 minutes.
        turn(screen.findViewById(R.id.frequencyPicker), 45, 30);
        screen.findViewById(R.id.show_meaning_option_button).performClick();
        ((SwitchCompat) screen.findViewById(R.id.notiSwitch)).setChecked(true);
        idle();
        assertEquals(new HashSet<>(ids(list).subList(0, 2)), prefs.getStringSet("notificationWordsSet", null));
        assertTrue(prefs.getBoolean("serviceOnNoti", false));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The scheduled alarm's PendingIntent targets the word receiver.
        assertEquals(RecieverNotification.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        long before = System.currentTimeMillis();
        fire(alarm);
        android.app.Notification posted = notifications().getAllNotifications().get(0);
        String word = posted.extras.getString(android.app.Notification.EXTRA_TITLE);
        assertTrue(Arrays.asList("cat", "dog").contains(word));
        // Each meaning has three entries, and the text shows the first two of each meaning,
        // separated by a newline.
        assertEquals(word + "-tr n. \n" + word + "-2 n.", posted.extras.getString(android.app.Notification.EXTRA_TEXT));
        long next = alarms().getNextScheduledAlarm().triggerAtTime - before;
        // Firing reschedules the alarm one interval later: 30 minutes, with a minute's margin for
        // the test's own running time.
        assertTrue(next >= 30 * 60_000 && next < 31 * 60_000);

        ((SwitchCompat) screen.findViewById(R.id.notiSwitch)).setChecked(false);
        assertNull(alarms().getNextScheduledAlarm());
        // Switching off cancels the alarm, clears posted notifications and stores serviceOnNoti as
        // false.
        assertTrue(notifications().getAllNotifications().isEmpty());
        assertFalse(prefs.getBoolean("serviceOnNoti", true));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring, for the buttons' words
    public void tappingTheWordShowsItsMeaningsAndTheMemorizedBoxUpdatesIt() {
        int list = addList("Animals", "cat");
        String catId = ids(list).get(0);
        prefs.edit().putStringSet("notificationWordsSet", new HashSet<>(Arrays.asList(catId))).commit();
        // With only cat selected, a direct call to the receiver posts cat's notification.
        new RecieverNotification().onReceive(app, new Intent());
        android.app.Notification posted = notifications().getAllNotifications().get(0);
        // The notification's tap intent is what opens ShowAnswerNotification.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();

        ShowAnswerNotification answer = Robolectric.buildActivity(ShowAnswerNotification.class, tap).setup().get();
        idle();
        // Other dialogs may be shown, so the first AlertDialog among them is taken.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog).findFirst().get();
        assertEquals("cat", ((TextView) dialog.findViewById(R.id.title_answer)).getText().toString());
        assertEquals("cat-tr n. \ncat-2 n.", ((TextView) dialog.findViewById(R.id.meanings)).getText().toString());
        // Showing the answer adds the word's id to the asked set.
        assertTrue(prefs.getStringSet("asked_words_id", null).contains(catId));

        ShadowTextToSpeech engine = shadowOf((TextToSpeech) ReflectionHelpers.getField(answer.voiceClass, "enTTS"));
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the device's speech engine is ready
        dialog.findViewById(R.id.android_tts).performClick();
        // Choosing the device engine stores accent index 3 and speaks the word.
        assertEquals(3, prefs.getInt("accent_index", 0));
        assertEquals("cat", engine.getLastSpokenText());
        for (int button : new int[]{R.id.us_flag, R.id.uk_flag, R.id.au_flag, R.id.android_tts, R.id.show_example}) {
            // Each button's label is the second child of the button's parent.
            TextView word = (TextView) ((ViewGroup) dialog.findViewById(button).getParent()).getChildAt(1);
            assertEquals(1, word.getLineCount()); // each button is wide enough for its word
        }
        dialog.findViewById(R.id.show_example).performClick();
        assertEquals("com.sylavan.ingilizcekelimedefteri.SHOWEXAMPLES", shadowOf(answer).getNextStartedActivity().getAction());
        // Opening examples starts the SHOWEXAMPLES action and leaves the word in the static
        // Variables.word.
        assertEquals("cat", Variables.word);

        ((CheckBox) dialog.findViewById(R.id.learned_check)).setChecked(true);
        // Ticking the learned box sets the word's memorized flag in the database at once.
        assertEquals(1, words().get_word_via_id(Integer.parseInt(catId)).getEzber());

        click(dialog, DialogInterface.BUTTON_POSITIVE); // open app
        assertEquals(MainActivity.class.getName(), shadowOf(answer).getNextStartedActivity().getComponent().getClassName());
        // The positive button opens MainActivity and finishes the answer activity.
        assertTrue(answer.isFinishing());
    }

    @Test
    public void theIntervalIsKeptInMinutesTurnsToHoursAt60AndMovesTheAlarmWhileOn() {
        // With the service on, interval changes also reschedule the alarm.
        prefs.edit().putBoolean("serviceOnNoti", true).commit();
        Notification screen = Robolectric.buildActivity(Notification.class).setup().get();
        NumberPicker picker = screen.findViewById(R.id.frequencyPicker);
        TextView unit = screen.findViewById(R.id.minHour);
        // With no stored interval, the picker starts at 45 minutes.
        assertEquals(45, picker.getValue());

        // Moving past 59 minutes switches the unit to hours and shows 1, while the stored interval
        // stays in minutes (60).
        turn(picker, 59, 60);
        assertEquals(1, picker.getValue());
        assertEquals(screen.getString(R.string.hour), unit.getText().toString());
        assertEquals(60, prefs.getInt("intervalNoti", 0));
        turn(picker, 1, 3);
        // 3 hours are stored as 180 minutes.
        assertEquals(180, prefs.getInt("intervalNoti", 0));
        long before = System.currentTimeMillis();
        ((NumberPicker.OnScrollListener) ReflectionHelpers.getField(picker, "mOnScrollListener"))
                .onScrollStateChange(picker, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
        long next = alarms().getNextScheduledAlarm().triggerAtTime - before;
        assertTrue(next >= 180 * 60_000 && next < 181 * 60_000);

        // Going below 1 hour switches back to minutes at 59.
        turn(picker, 1, 0);
        assertEquals(59, picker.getValue());
        assertEquals(screen.getString(R.string.minute), unit.getText().toString());
        assertEquals(59, prefs.getInt("intervalNoti", 0));
    }

    @Test
    public void savedListChoicesComeBackAndOnlyTheChosenWordsAreAsked() {
        // This id is saved as a chosen list, but the list has no words to select.
        int emptied = addList("Emptied"); // saved once, but its words have gone since
        int a = addList("Verbs", "go", "come", "see", "run");
        int b = addList("Nouns", "car", "pen");
        Data_source source = words();
        for (String memorized : new String[]{"go", "see", "car"}) {
            word_obj w = source.get_word_if_exist(memorized);
            w.setEzber(1);
            source.update_word(w);
        }
        prefs.edit().putBoolean("serviceOnNoti", true)
                .putStringSet("calisilan_listelerNoti", new HashSet<>(Arrays.asList("" + emptied, "" + a, "" + b)))
                .putInt("secili_altbilgiNoti" + a, 2).putInt("sondan_kacNoti" + a, 2).commit();
        Notification screen = Robolectric.buildActivity(Notification.class).setup().get();
        idle();
        assertNotNull(findByText(screen.findViewById(R.id.noti_list), RadioButton.class, "From the start (2 words)"));

        findByText(screen.findViewById(R.id.noti_list), RadioButton.class, screen.getString(R.string.ezberlenenleri_sor)).performClick();
        SwitchCompat notiSwitch = screen.findViewById(R.id.notiSwitch);
        notiSwitch.setChecked(false);
        // Switching off and back on rebuilds the selection with the current choices.
        notiSwitch.setChecked(true);
        idle();
        List<String> verbs = ids(a), nouns = ids(b);
        // The selection is exactly the memorized words go, see and car, which are Verbs positions
        // 0 and 2 and Nouns position 0. The emptied list adds none.
        assertEquals(new HashSet<>(Arrays.asList(verbs.get(0), verbs.get(2), nouns.get(0))),
                prefs.getStringSet("notificationWordsSet", null));
    }

    @Test
    public void theAlarmAsksSelectedWordsNotYetAskedAndStartsANewRoundWhenAllWereAsked() {
        List<String> animals = ids(addList("Animals", "cat", "dog"));
        addList("Other", "sun");
        String cat = animals.get(0), dog = animals.get(1);
        prefs.edit().putStringSet("notificationWordsSet", new HashSet<>(animals))
                .putStringSet("asked_words_id", new HashSet<>(Arrays.asList(cat))).commit();
        // cat was already asked, so dog is asked and its text only prompts a tap.
        assertEquals("dog", postedTitle());
        assertEquals(app.getString(R.string.anlam_icin_dokun), postedText());
        // The asked word's id is kept in wordIdString.
        assertEquals(dog, prefs.getString("wordIdString", null));
        assertEquals(new HashSet<>(animals), prefs.getStringSet("notificationWordsSet", null)); // cat stays selected

        // a tap on the answer rebuilds the selection and adds the word to the asked ones
        prefs.edit().putStringSet("notificationWordsSet", new HashSet<>(animals))
                .putStringSet("asked_words_id", new HashSet<>(animals)).commit();
        // Once every selected word has been asked, a new round starts: any selected word may be
        // posted.
        assertTrue(Arrays.asList("cat", "dog").contains(postedTitle()));
        assertEquals(new HashSet<>(animals), prefs.getStringSet("notificationWordsSet", null));
        // The new round removes the asked set, while the selection itself is kept.
        assertNull(prefs.getStringSet("asked_words_id", null));
    }

    @Test
    public void withNoSelectionAnyWordIsAskedAndWithNoWordsTheUserIsToldToAddSome() {
        // With no words in the database, the notification tells the user to add some.
        assertEquals(app.getString(R.string.dikkat), postedTitle());
        assertEquals(app.getString(R.string.kelime_ekleyin), postedText());

        String sun = ids(addList("Other", "sun")).get(0);
        // The only selected id has no word, so any word is asked instead, and the stale selection
        // is emptied.
        prefs.edit().putStringSet("notificationWordsSet", new HashSet<>(Arrays.asList("999"))).commit();
        assertEquals("sun", postedTitle());
        assertTrue(prefs.getStringSet("notificationWordsSet", null).isEmpty());
        assertEquals(sun, prefs.getString("wordIdString", null));
    }

    private int addList(String name, String... words) {
        Data_source_Lists lists = new Data_source_Lists(app);
        lists.open();
        lists.add_list(name);
        int id = lists.get_last_id();
        Data_source source = words();
        // Every word gets two meanings of three entries each, so the notification text is
        // predictable.
        for (String w : words) source.add_word(id, w, "[\"" + w + "-tr\",\"n.\",\"x\",\"" + w + "-2\",\"n.\",\"x\"]", 0);
        return id;
    }

    private List<String> ids(int list) {
        Data_source source = words();
        // Returns ids as strings, the form used in the preference sets, in the list's default word
        // order.
        String[] out = source.get_all_words_in_a_list(list).stream().map(w -> "" + w.getId()).toArray(String[]::new);
        return Arrays.asList(out);
    }

    /** The wheel of the picker stops on another value. */
    private static void turn(NumberPicker picker, int from, int to) {
        picker.setValue(to);
        // setValue does not notify the change listener, so the listener is called by hand with the
        // old and new values.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, from, to);
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        try {
            // Sending the alarm's PendingIntent runs the receiver as the alarm would. A cancelled
            // intent fails the test.
            alarm.operation.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Lets the word alarm's receiver run once; returns the title of the word it posts. */
    private String postedTitle() {
        new RecieverNotification().onReceive(app, new Intent());
        return lastPosted().extras.getString(android.app.Notification.EXTRA_TITLE);
    }

    private String postedText() {
        return lastPosted().extras.getString(android.app.Notification.EXTRA_TEXT);
    }

    private android.app.Notification lastPosted() {
        // Returns the first notification the shadow manager holds.
        return notifications().getAllNotifications().get(0);
    }

    private Data_source words() {
        Data_source source = new Data_source(app);
        source.open();
        return source;
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T findByText(View root, Class<T> type, String text) {
        // Searches depth first and returns the first view of the type. A null text matches any
        // view, as the NumberPicker lookup needs. With a text given, the view is cast to TextView.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findByText(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
