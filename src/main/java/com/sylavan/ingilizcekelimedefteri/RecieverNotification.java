/*
 * Each broadcast picks one word, posts it as a notification and schedules the next broadcast, so
 * the notifications keep coming through a chain of one-shot alarms. Candidates are the ids in
 * "notificationWordsSet" minus those in "asked_words_id"; once every selected id has been asked,
 * the asked list is cleared and the full selection is used again. Ids whose word comes back empty
 * are dropped from the saved selection, and if no candidate remains a random word from the data
 * source is used. The chosen id is saved as "wordIdString".
 */
package com.sylavan.ingilizcekelimedefteri;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.sylavan.ingilizcekelimedefteri.words_db.Data_source;
import com.sylavan.ingilizcekelimedefteri.words_db.word_obj;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

//*****************************************Alert Notification Service************************************
//Belli zaman araliklariyla notification manager yardimiyla sizi belli aralikla notification gonderiyor

public class RecieverNotification extends BroadcastReceiver {
	static final String filename = "dosya_sozluk";
	PendingIntent pending;
	android.app.Notification notification;
	NotificationManager nm;
	android.app.Notification.Builder builder;
	SharedPreferences.Editor editor_sozluk;
	SharedPreferences veri_sozluk;
	Data_source dataSource;
	word_obj word;
	/**
	 * description holds either the formatted meanings or the tap prompt, depending on the
	 * show-meaning preference.
	 */
	String wordIdString, description = "";
	Set<String> secilen_kelimeler;
	/**
	 * Used from API 26 on; the older path posts under id 1, and each new notification replaces the
	 * previous one with the same id.
	 */
	private static final int NOTIFICATION_ID = 2;
	private static final String CHANNEL_ID = "notificationService";
	private static final String CHANNEL_NAME = "NotificationService";


	@Override
	public void onReceive(Context context, Intent intent1) {
		veri_sozluk = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		editor_sozluk = veri_sozluk.edit();
		dataSource = new Data_source(context);
		dataSource.open();

		// Copy, since the set returned by SharedPreferences must not be modified
		secilen_kelimeler = new HashSet<>(veri_sozluk.getStringSet("notificationWordsSet", new HashSet<String>()));
		// tum_kelimeler keeps the whole selection, asked ids included, so the saved set loses only
		// the ids dropped below.
		Set<String> tum_kelimeler = new HashSet<>(secilen_kelimeler);
		Set<String> asked_words = veri_sozluk.getStringSet("asked_words_id", new HashSet<String>());
		// An empty selection skips both the filtering and the loop and goes straight to the
		// random-word fallback.
		if (secilen_kelimeler.size() != 0) {
			secilen_kelimeler.removeAll(asked_words); //daha once sorulan kelimeler secilen kelimelerden cikarilir
			// E.g. selection {3, 5} with asked {3, 5} leaves nothing, so the asked list is removed
			// and both ids become candidates again.
			if (secilen_kelimeler.size() == 0) {//sifir oldugunda yani eslesme sonucunda
				editor_sozluk.remove("asked_words_id");//askedwords siler
				asked_words = new HashSet<String>();
				secilen_kelimeler = new HashSet<>(veri_sozluk.getStringSet("notificationWordsSet", new HashSet<String>())); //notificaitonWordsSet'dekileri, secilen nesnesine atar
				editor_sozluk.commit();
			}
		}

		while (secilen_kelimeler.size() != 0) {
			// A Set has no index, so the iterator is walked random_index steps to take a random
			// element; e.g. index 2 stops on the third element the iterator yields.
			int random_index = new Random().nextInt(secilen_kelimeler.size());
			Iterator<String> iterator = secilen_kelimeler.iterator();
			while (iterator.hasNext()) {
				wordIdString = iterator.next();
				if (random_index == 0) {
					break;
				}
				random_index--;
			}
			word = dataSource.get_word_via_id(Integer.parseInt(wordIdString));
			// An empty word text marks an id with no usable word; the id is removed from both sets
			// and another is drawn until a word is found or none are left.
			if (!word.getWord().equals("")) break;
			else { secilen_kelimeler.remove(wordIdString); tum_kelimeler.remove(wordIdString); }
		}
		// Dropped ids are persisted out of the whole selection; asked ids stay in it for the next
		// round. If no word was found, wordIdString is replaced just below.
		editor_sozluk.putStringSet("notificationWordsSet", tum_kelimeler);
		editor_sozluk.putString("wordIdString", wordIdString);
		editor_sozluk.commit();

		// No candidate produced a word, so a random one is taken from the database, passing the
		// asked ids.
		if (secilen_kelimeler.size() == 0) {
			word = dataSource.get_random_word(asked_words);
			wordIdString = word.getId() + "";
			editor_sozluk.putString("wordIdString", wordIdString); //bulunan kelimeyi SharedPreferences'i yollama
			editor_sozluk.commit();
			// A word whose Dr_id is "delete" also clears the asked list.
			if (word.getDr_id() != null && word.getDr_id().equals("delete")) {
				editor_sozluk.remove("asked_words_id");
				editor_sozluk.commit();
			}
		}

		// With "show_meaning_without_tap_key" on, the meanings go straight into the notification
		// text; otherwise a tap prompt is shown.
		boolean show_action = veri_sozluk.getBoolean("show_meaning_without_tap_key", false);
		if (show_action)
			description = Satirlastir(word.getDef());
		else
			description = context.getString(R.string.anlam_icin_dokun);


		// Below API 26 no channel is needed and the legacy builder is used.
		if (Build.VERSION.SDK_INT < 26) {
			builder = new android.app.Notification.Builder(context);
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(context.getApplicationContext(), ShowAnswerNotification.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// NEW_TASK is required to start an activity from a receiver and CLEAR_TASK replaces
			// any existing task; request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
			// for every notification.
			pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setTicker(context.getString(R.string.app_name)); //Notification baslamadan once verilen ticker
			// An empty word text means no word was found, so the notification asks the user to add
			// words instead.
			if (word.getWord().equals("")) {
				builder.setContentTitle(context.getString(R.string.dikkat));
				builder.setContentText(context.getString(R.string.kelime_ekleyin)); //description tanim
			} else {
				builder.setContentTitle(word.getWord());
				builder.setContentText(description);
			}
			builder.setSmallIcon(R.mipmap.ic_launcher);
			// BigTextStyle lets multi-line meanings expand; it is only applied when the meanings
			// are shown.
			if (Build.VERSION.SDK_INT > 15 && show_action) builder.setStyle(new android.app.Notification.BigTextStyle());
			builder.setAutoCancel(true); //Kullanici notifi kaptiginda ortadan kaybolur.
			builder.setContentIntent(pending); ////Notification aldiginizda yonlendirme yapilacak yeri gosteriyor.
			notification = builder.getNotification();
			nm.notify(1, notification); //notification id : burda 1 ayniysa eski notification'in ustune yazar.
		} else {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Creating a channel that already exists leaves its settings as they are, so repeating
			// this on each broadcast is allowed; LOW importance posts without sound.
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
			channel.enableVibration(false);
			nm.createNotificationChannel(channel);

			Intent intent = new Intent(context.getApplicationContext(), ShowAnswerNotification.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			android.app.Notification.Builder builder;
			// The three builders differ only in title, text and whether BigTextStyle is set.
			if (word.getWord().equals("")) {
				builder = new android.app.Notification.Builder(context, CHANNEL_ID)
						.setContentTitle(context.getString(R.string.dikkat))
						.setContentText(context.getString(R.string.kelime_ekleyin))
						.setSmallIcon(R.mipmap.ic_launcher)
						.setContentIntent(pending)
						.setAutoCancel(true);
			} else if (show_action) {
				builder = new android.app.Notification.Builder(context, CHANNEL_ID)
						.setContentTitle(word.getWord())
						.setContentText(description)
						.setSmallIcon(R.mipmap.ic_launcher)
						.setStyle(new android.app.Notification.BigTextStyle())
						.setContentIntent(pending)
						.setAutoCancel(true);
			} else {
				builder = new android.app.Notification.Builder(context, CHANNEL_ID)
						.setContentTitle(word.getWord())
						.setContentText(description)
						.setSmallIcon(R.mipmap.ic_launcher)
						.setContentIntent(pending)
						.setAutoCancel(true);
			}
			nm.notify(NOTIFICATION_ID, builder.build());
		}

		//Create a new PendingIntent and add it to the AlarmManager
		Calendar cal = Calendar.getInstance();
		// Rescheduling here keeps the chain going: each delivery sets the next alarm intervalNoti
		// minutes later, 45 by default, with the same request code 1 as Reciever, so only one
		// alarm stays pending.
		cal.add(Calendar.MINUTE, veri_sozluk.getInt("intervalNoti", 45));
		Intent intent = new Intent(context.getApplicationContext(), RecieverNotification.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
		// Closed only after the last database read above.
		dataSource.close();
	}


	/**
	 * Reads the meanings as a JSON array in groups of three and writes the first two entries of
	 * each group on their own line, leaving out the third. E.g. ["a","b","c","d","e","f"] gives "a
	 * b " then a newline and "d e". With fewer than two entries the failing get is caught and the
	 * text built so far is returned.
	 */
	String Satirlastir(String anlam) {
		JSONArray jArray = null;
		try {
			jArray = new JSONArray(anlam);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringBuilder builder = new StringBuilder();
		int boyut = jArray.length();
		try {

			builder.append(jArray.get(0) + " ");
			builder.append(jArray.get(1) + " ");
			// Starts at 1 because group 0 was appended above; boyut / 3 leaves out a trailing
			// incomplete group.
			for (int i = 1; i < boyut / 3; i++) {
				builder.append("\n" + jArray.get(3 * i) + " ");
				builder.append(jArray.get(3 * i + 1));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return builder.toString();

	}
}
