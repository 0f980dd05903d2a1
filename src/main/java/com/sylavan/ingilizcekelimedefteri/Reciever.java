/*
 * Broadcast receiver that starts the clipboard service and schedules the next word notification,
 * each only when its flag in the "dosya_sozluk" preferences allows it. "service_calisiyormu"
 * defaults to on and "serviceOnNoti" to off. Any exception is shown to the user as a long toast
 * and does not escape onReceive.
 */
package com.sylavan.ingilizcekelimedefteri;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import java.util.Calendar;

//Clipboard servisini baslatir ve acik ise bildirim alarmini kurar.
public class Reciever extends BroadcastReceiver {
	static final String filename = "dosya_sozluk";
	SharedPreferences veri_sozluk;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			veri_sozluk = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
			if (veri_sozluk.getBoolean("service_calisiyormu", true)) {
				// Below API 26 the service is started directly; from 26 on, an activity is
				// launched through the STARTSERVICE action instead, because the platform limits
				// starting services from the background.
				if (Build.VERSION.SDK_INT < 26) {
					Intent i = new Intent(context.getApplicationContext(), Clip_Service.class);
					context.startService(i); //start the service
				} else {
					Intent inten = new Intent("com.sylavan.ingilizcekelimedefteri.STARTSERVICE");
					inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //a receiver's context has no task of its own
					context.startActivity(inten);
				}
			}

			if (veri_sozluk.getBoolean("serviceOnNoti", false)) {
				Calendar cal = Calendar.getInstance();
				// The alarm fires intervalNoti minutes from now, 45 by default; e.g. at 10:00 with
				// 45 it fires at 10:45.
				cal.add(Calendar.MINUTE, veri_sozluk.getInt("intervalNoti", 45));
				Intent intent1 = new Intent(context.getApplicationContext(), RecieverNotification.class);
				// Request code 1 with FLAG_UPDATE_CURRENT matches the PendingIntent that
				// RecieverNotification schedules for itself, so setting it replaces any pending
				// alarm rather than adding a second one.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 1, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// set is inexact from API 19 on, so the notification can arrive somewhat later
				// than the computed time.
				manager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
			}
		} catch (Exception e) {
			Toast.makeText(context.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
		}
	}
}
