/*
 * Tests MainActivity's Google sign-in and Drive sync against a DriveServer that starts on a free
 * port for each test. The server's root URL is handed to the app through the drive.rootUrl system
 * property, and a Google account is added to the shadow AccountManager. Tests act through the UI
 * (the drawer's sign-in button, the backup dialog from the drawer menu) and answer the account
 * chooser in chooseAccount. runUntil then drives the main looper until activity.canStartSync is
 * true again, and the toast and preferences are checked. Two devices are simulated in one JVM:
 * leave() snapshots the database files and preferences and enter() puts a snapshot back, so the
 * Drive server is all they share.
 */
package com.sylavan.ingilizcekelimedefteri;

import static com.sylavan.ingilizcekelimedefteri.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.sylavan.ingilizcekelimedefteri.lists_db.Data_source_Lists;
import com.sylavan.ingilizcekelimedefteri.lists_db.list_obj;
import com.sylavan.ingilizcekelimedefteri.notes_db.DataSourceNotes;
import com.sylavan.ingilizcekelimedefteri.notes_db.noteObj;
import com.sylavan.ingilizcekelimedefteri.reading_db.data_source_reading;
import com.sylavan.ingilizcekelimedefteri.reading_db.reading_obj;
import com.sylavan.ingilizcekelimedefteri.words_db.Data_source;
import com.sylavan.ingilizcekelimedefteri.words_db.word_obj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubs.drive.DriveServer;

/**
 * Google sign-in and the Drive backup/sync of MainActivity, with the sign-in stand-in (a Google account on the
 * device) and the Drive stand-in server (system property drive.rootUrl).
 */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {
    /**
     * The account added in setUp and given to credential(); the drawer shows the part before the
     * '@' as the user name.
     */
    private static final String MAIL = "ali.veli@gmail.com";
    private DriveServer drive;
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port; the unreachable-Drive test later restarts it on
        // the same port through drive.port().
        drive = DriveServer.start(0);
        // Set before any activity starts, so MainActivity builds its Drive client against this
        // server.
        System.setProperty("drive.rootUrl", drive.rootUrl());
        app = RuntimeEnvironment.getApplication();
        // The preferences file MainActivity uses; the tests read and write its sync keys directly.
        prefs = app.getSharedPreferences(MainActivity.filename, 0);
        shadowOf(AccountManager.get(app)).addAccount(new Account(MAIL, "com.google"));
    }

    @After
    public void tearDown() {
        // Cleared so the property does not carry over to other test classes in the same JVM.
        System.clearProperty("drive.rootUrl");
        drive.stop();
    }

    @Test
    public void signInFromDrawerShowsNameAndMailAndHidesTheButton() throws Exception {
        MainActivity activity = start().get();
        View signIn = activity.findViewById(R.id.signInButton);
        assertEquals(View.VISIBLE, signIn.getVisibility());

        // The sign-in button starts the account chooser for a result; chooseAccount answers it and
        // idles the looper.
        clickSignIn(activity);
        chooseAccount(activity, null);

        assertEquals("ali.veli", ((TextView) activity.findViewById(R.id.userName)).getText().toString());
        assertEquals(MAIL, ((TextView) activity.findViewById(R.id.userMail)).getText().toString());
        assertEquals(View.GONE, signIn.getVisibility());
        // Signing in also starts a sync; waitForSync requires that it completes.
        waitForSync(activity);
    }

    @Test
    public void backupUploadsBringsBackOnAnotherDeviceAndCarriesEditsAndDeletes() throws Exception {
        // Device A: a list with two words, an own text and a note; signing in from the drawer starts the first sync.
        Data data = new Data();
        data.lists.add_list("Animals");
        // The list's id is looked up by name because the word inserts and the unsynchronized-words
        // query need it.
        int listId = data.lists.getListByName("Animals").getId();
        // The last argument is the memorized flag, which words() prints third, e.g. "cat kedi 0".
        data.words.add_word(listId, "cat", "kedi", 0);
        data.words.add_word(listId, "dog", "köpek", 1);
        // 9 is the reading category that get_all_reading_in_a_cat(9) queries later.
        data.readings.add_reading(9, "My text", "Once upon a time");
        data.notes.add_note(new noteObj(1, "Tenses", "Present perfect"));
        // Closed while the app runs and reopened after the sync, so the checks read what the sync
        // stored.
        data.close();
        ActivityController<MainActivity> a = start();
        signInAndSync(a.get());
        data = new Data();
        // After the first sync none of the four kinds of record is left unsynchronized.
        assertTrue(data.lists.getAllUnsynchronizedLists().isEmpty());
        assertTrue(data.words.getAllUnsynchronizedWordsInAList(listId).isEmpty());
        assertTrue(data.readings.getAllUnsynchronizedReadings().isEmpty());
        assertTrue(data.notes.getAllUnsynchronizedNotes().isEmpty());
        data.close();
        // Keeps A's databases and preferences, including its sync state, so A can come back later.
        Device deviceA = leave(a);

        // Device B: fresh data, same account; its first sync brings everything back.
        enter(new Device());
        // The empty Device from enter() leaves no database files and no preferences, so B starts
        // fresh with only the server's data.
        ActivityController<MainActivity> b = start();
        signInAndSync(b.get());
        data = new Data();
        // List.toString of "word definition memorized" for each word of the list.
        assertEquals("[cat kedi 0, dog köpek 1]", words(data, "Animals"));
        reading_obj text = data.readings.get_all_reading_in_a_cat(9).get(0);
        assertEquals("My text", text.getTitle());
        assertEquals("Once upon a time", text.getContent());
        noteObj note = data.notes.getNoteByContaining("Present perfect");
        assertEquals("Tenses", note.getTitle());

        // On B: the note is edited, a word and the own text are deleted (as the app's screens do), and the
        // backup dialog syncs; then it shows the last sync date.
        note.setContent("Present perfect continuous");
        data.notes.updateNote(note);
        // Deletes the "dog" row by its id.
        data.words.deleteAllWithId(Collections.singleton(data.words.get_word_if_exist("dog").getId()));
        // The set holds the Drive ids (getDr_id) of deleted texts; commit() writes at once, so the
        // sync started next sees it.
        prefs.edit().putStringSet("deleted_readings", Collections.singleton(text.getDr_id())).commit();
        data.readings.delete(text);
        data.close();
        // B is still signed in, so the button starts a sync straight away; waitForSync needs
        // canStartSync to be false right after the click.
        openBackupDialog(b.get()).findViewById(R.id.backup_to_drive).performClick();
        waitForSync(b.get());
        // A fresh backup dialog is opened to read the date text that the sync just wrote.
        TextView lastSync = openBackupDialog(b.get()).findViewById(R.id.lastSyncTextView);
        assertEquals(app.getString(R.string.lastSyncDate) + " " + prefs.getString("last_sync_date", "?"),
                lastSync.getText().toString());
        // Two-digit day and month, four-digit year and 24-hour time, the format daysAgo also
        // produces.
        assertTrue(prefs.getString("last_sync_date", "").matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
        leave(b);

        // Back on A: the backup button asks to sign in again, and the sync brings B's changes.
        enter(deviceA);
        a = start();
        // Even with A's preferences restored, the backup button first starts the account chooser;
        // chooseAccount asserts request code 1.
        openBackupDialog(a.get()).findViewById(R.id.backup_to_drive).performClick();
        chooseAccount(a.get(), null);
        waitForSync(a.get());
        data = new Data();
        // B's deletion of "dog", deletion of the text and edit of the note all reached A.
        assertEquals("[cat kedi 0]", words(data, "Animals"));
        assertTrue(data.readings.get_all_reading_in_a_cat(9).isEmpty());
        assertEquals("Tenses", data.notes.getNoteByContaining("continuous").getTitle());
        data.close();
    }

    @Test
    public void intervalChoiceIsKeptAndADueSyncAsksToSignInAtStart() throws Exception {
        ActivityController<MainActivity> c = start();
        RadioGroup interval = openBackupDialog(c.get()).findViewById(R.id.syncRadioGroup);
        // Week is the interval checked by default.
        assertEquals(R.id.week, interval.getCheckedRadioButtonId());
        ((RadioButton) interval.findViewById(R.id.day)).performClick();
        // Destroying the activity and starting a new one shows whether the choice of "day" was
        // stored.
        c.pause().stop().destroy();

        c = start();
        interval = openBackupDialog(c.get()).findViewById(R.id.syncRadioGroup);
        assertEquals(R.id.day, interval.getCheckedRadioButtonId());
        c.pause().stop().destroy();

        // A sync a day and more ago is due: the app asks to sign in as it starts.
        prefs.edit().putString("last_sync_date", daysAgo(1, 1)).commit();
        // daysAgo(1, 1) lies 25 hours back, past the one-day interval.
        assertTrue(asksToSignInAtStart());
    }

    @Test
    public void startAsksToSignInOnlyWhenTheChosenIntervalHasPassed() throws Exception {
        // option index -> {days since the last sync, asks}: 0 month, 1 week, 2 day, 3 disabled.
        Object[][] cases = {{0, 29, false}, {0, 30, true}, {1, 6, false}, {1, 7, true}, {2, 0, false},
                {3, 400, false}};
        for (Object[] c : cases) {
            // Each case sets the interval and the date, then starts a new activity;
            // Arrays.toString(c) names the failing case.
            prefs.edit().putInt("syncRadioOption", (Integer) c[0])
                    .putString("last_sync_date", daysAgo((Integer) c[1], 1)).commit();
            assertEquals(Arrays.toString(c), c[2], asksToSignInAtStart());
        }
    }

    @Test
    public void firstStartPromptSignsInOrIsTurnedOff() throws Exception {
        // A first start with empty preferences shows a welcome alert and then a sign-in prompt;
        // the positive button of the prompt starts the account chooser.
        ActivityController<MainActivity> c = start();
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the first-run welcome
        idle();
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        chooseAccount(c.get(), null);
        waitForSync(c.get());
        c.pause().stop().destroy();

        // Clearing the preferences makes the next start a first start again; resetting
        // ShadowDialog keeps lastAlert from finding the earlier dialogs.
        prefs.edit().clear().commit();
        ShadowDialog.reset();
        c = start();
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the first-run welcome
        idle();
        lastAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining stores option 3 (disabled); the default of 1 makes the check fail if nothing
        // was stored.
        assertEquals(3, prefs.getInt("syncRadioOption", 1));
        c.pause().stop().destroy();
        ShadowDialog.reset();
        start();
        // After the prompt was declined, a new start shows no alert at all.
        assertNull(lastAlert());
    }

    @Test
    public void anotherAccountSignsOutAndClearsTheSyncState() throws Exception {
        Data data = new Data();
        data.notes.add_note(new noteObj(1, "Tenses", "Present perfect"));
        data.close();
        ActivityController<MainActivity> c = start();
        signInAndSync(c.get());
        c.pause().stop().destroy();

        // A second account, then chosen by name in the chooser.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ayse.kaya@gmail.com", "com.google"));
        MainActivity activity = start().get();
        openBackupDialog(activity).findViewById(R.id.backup_to_drive).performClick();
        chooseAccount(activity, "ayse.kaya@gmail.com");

        // Choosing another account removes the stored mail and name and every sync bookkeeping
        // key.
        for (String key : new String[]{MainActivity.USER_MAIL, MainActivity.USER_NAME_SURNAME, "last_sync",
                "last_sync_date", "account_file_id", "list_file_id"}) {
            assertFalse(key, prefs.contains(key));
        }
        data = new Data();
        // The note synced under the first account counts as unsynchronized again.
        assertEquals(1, data.notes.getAllUnsynchronizedNotes().size());
        data.close();
        // The activity finishes and starts MainActivity again; that new start shows the sign-in
        // button.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, start().get().findViewById(R.id.signInButton).getVisibility());
    }

    @Test
    public void settingsSignOutForgetsTheAccount() throws Exception {
        ActivityController<MainActivity> c = start();
        signInAndSync(c.get());
        c.pause().stop().destroy();

        // Settings reads the same preferences file that MainActivity used.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.logout_buton).performClick();
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        // After the confirm dialog, Settings starts an activity for a result with request code 2.
        assertEquals(2, started.requestCode);
        // Settings ends the process with System.exit(0) once signed out and the toast has had its
        // time; the guard stops it there.
        SecurityManager before = System.getSecurityManager();
        // checkPermission is overridden to allow everything else, so Robolectric and the test keep
        // running; only checkExit throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Delivering RESULT_OK finishes the sign-out: the toast is shown and the exit is
            // scheduled.
            shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
            assertEquals(settings.getString(R.string.logoutToast), ShadowToast.getTextOfLatestToast());
            try {
                // Moving the looper clock 2 s ahead runs the delayed exit; the SecurityException
                // may arrive wrapped, so its cause is checked too.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                fail("no exit");
            } catch (RuntimeException e) {
                assertTrue(String.valueOf(e), e instanceof SecurityException || e.getCause() instanceof SecurityException);
            }
        } finally {
            // Restored in finally, so a failing assertion does not leave exits blocked for later
            // tests.
            System.setSecurityManager(before);
        }
        assertFalse(prefs.contains(MainActivity.USER_MAIL));
        assertFalse(prefs.contains(MainActivity.USER_NAME_SURNAME));
        assertEquals(View.VISIBLE, start().get().findViewById(R.id.signInButton).getVisibility());
    }

    @Test
    public void aSyncThatCannotReachDriveSaysSoAndCanBeStartedAgain() throws Exception {
        // Stopped before signing in, so the first sync's requests fail.
        drive.stop();
        MainActivity activity = start().get();
        clickSignIn(activity);
        chooseAccount(activity, null);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // runUntil also returns when it runs out of rounds, so the condition is asserted again
        // below.
        runUntil(() -> activity.canStartSync);
        assertTrue(activity.canStartSync);
        assertFalse(progress.isShowing());
        assertEquals(app.getString(R.string.tryAgainLater), ShadowToast.getTextOfLatestToast());
        // A failed sync writes no last_sync_date.
        assertFalse(prefs.contains("last_sync_date"));

        // The same port keeps the URL in drive.rootUrl valid.
        drive = DriveServer.start(drive.port());
        openBackupDialog(activity).findViewById(R.id.backup_to_drive).performClick();
        waitForSync(activity);
    }

    @Test
    public void anotherDevicesFreshLockMakesTheSyncWait() throws Exception {
        Data data = new Data();
        data.notes.add_note(new noteObj(1, "Tenses", "Present perfect"));
        data.close();
        // A second Drive client for the same account and server, built as the app builds its own,
        // plays the other device.
        DriveServiceHelper otherDevice = new DriveServiceHelper(new Drive.Builder(new NetHttpTransport(),
                new GsonFactory(), credential()).setRootUrl(drive.rootUrl()).build());
        // While this lock file exists, the app's sync ends with tryAgainLater.
        String otherLock = await(otherDevice.createFile("lock")).getId();

        MainActivity activity = start().get();
        clickSignIn(activity);
        chooseAccount(activity, null);
        runUntil(() -> activity.canStartSync);
        assertEquals(app.getString(R.string.tryAgainLater), ShadowToast.getTextOfLatestToast());
        // The app stored no lock of its own, and below the other device's lock is still the only
        // one, with the same id.
        assertFalse(prefs.contains("lock_file_id"));
        List<com.google.api.services.drive.model.File> locks = await(otherDevice.queryFilesForFilename("lock")).getFiles();
        assertEquals(1, locks.size());
        assertEquals(otherLock, locks.get(0).getId());
        data = new Data();
        // The note was not uploaded.
        assertEquals(1, data.notes.getAllUnsynchronizedNotes().size());
        data.close();

        // Once the other device has finished, the sync goes through.
        await(otherDevice.deleteFileForever(otherLock));
        openBackupDialog(activity).findViewById(R.id.backup_to_drive).performClick();
        waitForSync(activity);
        data = new Data();
        assertTrue(data.notes.getAllUnsynchronizedNotes().isEmpty());
        data.close();
    }

    @Test
    public void moreFilesThanOnePageAllComeBack() throws Exception {
        // 101 notes, the account file and the lock: more than one page (Drive gives 100 a page).
        Data data = new Data();
        // Note i gets title "Note i" and text "Text i", e.g. "Note 100" with "Text 100".
        for (int i = 0; i < 101; i++) data.notes.add_note(new noteObj(i, "Note " + i, "Text " + i));
        data.close();
        ActivityController<MainActivity> a = start();
        signInAndSync(a.get());
        leave(a);

        enter(new Device());
        ActivityController<MainActivity> b = start();
        signInAndSync(b.get());
        data = new Data();
        // All 101 notes arriving on B shows that every page of the file listing was read.
        assertEquals(101, data.notes.getTitles().size());
        assertEquals("Note 100", data.notes.getNoteByContaining("Text 100").getTitle());
        data.close();
    }

    // ---- helpers ----

    /** The Drive credential of the signed-in account, as MainActivity makes it. */
    private GoogleAccountCredential credential() {
        // DRIVE_APPDATA limits the credential to the app's data folder on Drive.
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(app, Collections.singleton(DriveScopes.DRIVE_APPDATA));
        credential.setSelectedAccount(new Account(MAIL, "com.google"));
        return credential;
    }

    /** Runs the main looper until the task is done and returns its result. */
    private static <T> T await(Task<T> task) throws InterruptedException {
        // The task's result is delivered on the main looper, which runUntil idles; if it runs out
        // of rounds, the next assertion fails.
        runUntil(task::isComplete);
        // The failure message is the task's exception, or "null" when it has none.
        assertTrue(String.valueOf(task.getException()), task.isSuccessful());
        return task.getResult();
    }

    /** Starts MainActivity and tells whether it started the sign-in (request code 1) as it started. */
    private boolean asksToSignInAtStart() {
        // start() idles the looper, so a sign-in started during startup is already recorded.
        ActivityController<MainActivity> c = start();
        ShadowActivity.IntentForResult started = shadowOf(c.get()).getNextStartedActivityForResult();
        c.pause().stop().destroy();
        // Only request code 1, the code the sign-in uses, counts; nothing started for a result
        // gives false.
        return started != null && started.requestCode == 1;
    }

    /** A last_sync_date as endSync writes it, that many days and hours ago. */
    private static String daysAgo(int days, int hours) {
        // Example: daysAgo(1, 1) gives now minus 25 hours, to the minute.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -days);
        cal.add(Calendar.HOUR_OF_DAY, -hours);
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(cal.getTime());
    }

    /** The app's own data sources, opened on the application. */
    private final class Data {
        final Data_source_Lists lists = new Data_source_Lists(app);
        final Data_source words = new Data_source(app);
        final data_source_reading readings = new data_source_reading(app);
        final DataSourceNotes notes = new DataSourceNotes(app);

        /**
         * Opens all four data sources; close() must run before leave() or enter() copies or
         * replaces the database files.
         */
        Data() {
            lists.open();
            words.open();
            readings.open();
            notes.open();
        }

        void close() {
            lists.close();
            words.close();
            readings.close();
            notes.close();
        }
    }

    /** The words of the list of that name, as "word definition memorized". */
    private static String words(Data data, String listName) {
        List<String> out = new ArrayList<>();
        // If several lists share the name, their words are joined in list order.
        for (list_obj list : data.lists.get_all_lists()) {
            if (!list.getList_name().equals(listName)) continue;
            for (word_obj w : data.words.get_all_words_in_a_list(list.getId())) {
                out.add(w.getWord() + " " + w.getDef() + " " + w.getEzber());
            }
        }
        return out.toString();
    }

    /** A device's state: the app's databases and its preferences. */
    private static final class Device {
        /**
         * File name to the bytes of each file in the database directory, and each preference key
         * to its value from getAll().
         */
        final Map<String, byte[]> databases = new HashMap<>();
        final Map<String, Object> prefs = new HashMap<>();
    }

    /** Closes the activity and keeps the device's state. */
    private Device leave(ActivityController<MainActivity> c) throws IOException {
        // Destroying the activity and idling first lets the app finish its writes before files and
        // preferences are copied.
        c.pause().stop().destroy();
        idle();
        Device d = new Device();
        d.prefs.putAll(prefs.getAll());
        // Every file in the directory is copied, not only the main database files.
        for (File f : databaseDir().listFiles()) d.databases.put(f.getName(), Files.readAllBytes(f.toPath()));
        return d;
    }

    /** Puts a device's state in place of the current one. */
    @SuppressWarnings("unchecked")
    private void enter(Device d) throws IOException {
        // Fails if any file cannot be deleted, since a leftover file would mix the two devices'
        // data.
        for (File f : databaseDir().listFiles()) assertTrue(f.delete());
        for (Map.Entry<String, byte[]> e : d.databases.entrySet()) {
            Files.write(new File(databaseDir(), e.getKey()).toPath(), e.getValue());
        }
        // clear() plus the puts, committed together, leave exactly the snapshot's preferences.
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, Object> e : d.prefs.entrySet()) {
            Object v = e.getValue();
            // The cases cover the value types SharedPreferences stores; any other value is taken
            // as a string set and copied into a new set.
            if (v instanceof String) editor.putString(e.getKey(), (String) v);
            else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
            else if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
            else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
            else if (v instanceof Float) editor.putFloat(e.getKey(), (Float) v);
            else editor.putStringSet(e.getKey(), new HashSet<>((Set<String>) v));
        }
        editor.commit();
    }

    private File databaseDir() {
        // The parent of any database path is the database directory; mkdirs ensures it exists
        // before listFiles is called on it.
        File dir = app.getDatabasePath("notes_db").getParentFile();
        dir.mkdirs();
        return dir;
    }

    /** Opens the backup dialog from the drawer menu and returns it. */
    private AlertDialog openBackupDialog(MainActivity activity) {
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        // Runs the drawer item's action as a tap on backup_drive would.
        drawer.getMenu().performIdentifierAction(R.id.backup_drive, 0);
        idle();
        AlertDialog dialog = lastAlert();
        // Fails if the last alert is not the backup dialog.
        assertNotNull(dialog.findViewById(R.id.syncRadioGroup));
        return dialog;
    }

    /** The alert shown last (a progress dialog of the search page may come after it). */
    private static AlertDialog lastAlert() {
        AlertDialog last = null;
        // The last AlertDialog still showing wins; null when none is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) last = (AlertDialog) d;
        }
        return last;
    }

    private static void clickSignIn(MainActivity activity) {
        // SignInButton passes on the clicks of the button inside it.
        ((ViewGroup) activity.findViewById(R.id.signInButton)).getChildAt(0).performClick();
    }

    private ActivityController<MainActivity> start() {
        // setup() runs create, start and resume; idle() then runs any work that was posted.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return c;
    }

    /** Answers the account chooser that requestSignIn started (request code 1); null = the first account. */
    private void chooseAccount(Activity activity, String name) {
        // Each call takes the next started-for-result intent off the queue, so an earlier request
        // cannot be answered twice.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no sign-in started", started);
        assertEquals(1, started.requestCode);
        Intent result = new Intent();
        // KEY_ACCOUNT_NAME is the extra that carries the chosen account's name.
        if (name != null) result.putExtra(AccountManager.KEY_ACCOUNT_NAME, name);
        // Delivers the result to onActivityResult under the request code of the started intent.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
    }

    /** Signs in from the drawer with the first Google account; that starts a sync, which must complete. */
    private void signInAndSync(MainActivity activity) throws InterruptedException {
        clickSignIn(activity);
        chooseAccount(activity, null);
        waitForSync(activity);
    }

    /** Runs the main looper until the sync that is running ends, and checks that it completed. */
    private void waitForSync(MainActivity activity) throws InterruptedException {
        // A sync must already be running; canStartSync stays false while one is in progress.
        assertFalse("no sync started", activity.canStartSync);
        runUntil(() -> activity.canStartSync);
        assertTrue("sync did not end", activity.canStartSync);
        // The sync ended with the completedSync toast and removed lock_file_id, i.e. it released
        // its lock.
        assertEquals(app.getString(R.string.completedSync), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("lock_file_id"));
    }

    /** Runs the main looper (which gets the Drive calls' results from their thread) until done, 60 s at most. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // 30000 rounds of at least 2 ms each give at least 60 s; the Drive calls run on another
        // thread and post their results to the main looper, so idle() must run for them to be
        // handled.
        for (int i = 0; i < 30000 && !done.getAsBoolean(); i++) {
            Thread.sleep(2);
            idle();
        }
    }
}
