/*
 * Drives Clip_Service and the boot broadcast under Robolectric, with all time moved by the main
 * looper. copy puts plain text on the clipboard and idles so the change is handled; idleFor
 * advances the clock so timed dismissals can be checked. Behaviour is switched through
 * dosya_sozluk preference keys before each step. Results are read from the shadow notification,
 * alarm and application objects.
 */
package com.sylavan.ingilizcekelimedefteri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/** Clipboard search (Clip_Service, StartService) and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preference file the app reads its settings from; the tests write keys here to
     * switch behaviour.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("dosya_sozluk", Context.MODE_PRIVATE);

    @Test
    public void copyingTextPostsATapToSearchNotificationOrOpensTheSearchAtOnceUntilTheServiceStops() {
        // Only onCreate runs; the first copy shows that this is enough for the service to react.
        ServiceController<Clip_Service> service = Robolectric.buildService(Clip_Service.class).create();
        // The surrounding spaces check that the search term arrives trimmed, as apple.
        copy("  apple ");
        android.app.Notification posted = notifications().getAllNotifications().get(0);
        assertEquals(app.getString(R.string.aramak_icin), posted.extras.getString(android.app.Notification.EXTRA_TITLE));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(DialogSearchActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("apple", tap.getStringExtra("searched_term"));

        // With instantly_translate_key set, a copy opens DialogSearchActivity at once instead of
        // posting a notice.
        prefs.edit().putBoolean("instantly_translate_key", true).commit();
        copy("pear");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogSearchActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("pear", opened.getStringExtra("searched_term"));

        // After destroy, a copy starts nothing.
        service.destroy();
        copy("plum");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theHeadsUpOptionPicksTheChannelAndHowLongTheNoticeStaysAndNonTextIsIgnored() {
        Robolectric.buildService(Clip_Service.class).create();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A URI clip has no text, so no notice is posted.
        clipboard.setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://x/1")));
        idleFor(0);
        assertTrue(notifications().getAllNotifications().isEmpty());

        // By default the notice uses a high-importance channel and is gone 4 seconds later. With
        // headsup off it uses a low one, and is still there at 4 seconds but gone by 6.
        copy("apple");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channelOfLast().getImportance());
        idleFor(4);
        assertTrue(notifications().getAllNotifications().isEmpty());

        prefs.edit().putBoolean("headsup", false).commit();
        copy("pear");
        assertEquals(NotificationManager.IMPORTANCE_LOW, channelOfLast().getImportance());
        idleFor(4);
        assertEquals(1, notifications().getAllNotifications().size());
        idleFor(2);
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void bootStartsTheServiceThroughStartServiceAndSetsTheWordAlarmAgain() {
        // With serviceOnNoti set, boot starts an activity with the STARTSERVICE action and
        // schedules an alarm aimed at RecieverNotification.
        prefs.edit().putBoolean("serviceOnNoti", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleFor(0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sylavan.ingilizcekelimedefteri.STARTSERVICE", started.getAction());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(RecieverNotification.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The action must resolve to StartService, which in turn starts Clip_Service and finishes.
        assertEquals(StartService.class.getName(), app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        // it finishes in onCreate, so (as on a device) no later lifecycle step runs
        StartService starter = Robolectric.buildActivity(StartService.class, started).create().get();
        assertEquals(Clip_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(starter.isFinishing());
    }

    @Test
    public void bootLeavesTheServiceAndTheAlarmOffWhenTheyWereTurnedOff() {
        // With service_calisiyormu false, boot starts no activity and sets no alarm.
        prefs.edit().putBoolean("service_calisiyormu", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleFor(0);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(alarms().getNextScheduledAlarm());
    }

    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
        idleFor(0);
    }

    /**
     * Reads the channel of the first posted notification. Each call here comes after earlier
     * notices have been removed, so it is the one just posted.
     */
    private android.app.NotificationChannel channelOfLast() {
        String id = notifications().getAllNotifications().get(0).getChannelId();
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(id);
    }

    /**
     * 0 seconds runs only tasks already due, without moving the clock.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
