/*
 * Shows one stored reading, chosen by Variables.acilan_text_id, in a title and a body TextView.
 * Both text sizes come from the "readTextSize" value in the "dosya_sozluk" preferences. Selecting
 * text in either view offers a search action that passes the selection to GlobalUtils.searchText.
 * The zoom menu items grow or shrink the saved size by one and apply it at once, and an intro
 * dialog appears on the first visit. The reading data source is opened in onCreate and closed in
 * onDestroy.
 */
package com.sylavan.ingilizcekelimedefteri;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sylavan.ingilizcekelimedefteri.reading_db.data_source_reading;
import com.sylavan.ingilizcekelimedefteri.reading_db.reading_obj;

public class Oku_Text extends AppCompatActivity {
	/**
	 * Loaded from preferences in onCreate; 0 selects the dark theme, and any other value leaves
	 * the activity's theme unchanged.
	 */
	int theme = 1;
	/* Baslik ve metin TextView'leri */
	TextView title, text;

	/**
	 * Preference tanimladik kullanici girisi icin
	 */
	SharedPreferences veri_sozluk;
	SharedPreferences.Editor editor_sozluk;
	/**
	 * SharedPreferences icin dosya ismimiz
	 */
	static final String filename = "dosya_sozluk";
	data_source_reading dataSourceReading;
	GlobalUtils globalUtils;
	ActionBar actionBar;
	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		veri_sozluk = getSharedPreferences(filename, MODE_PRIVATE);
		theme = veri_sozluk.getInt("theme", 1);
		// The theme has to be set before super.onCreate and setContentView, otherwise the views
		// are inflated with the previous theme.
		if (theme == 0)
			setTheme(R.style.MyDarkMaterialTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oku_text);

		editor_sozluk = veri_sozluk.edit();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		// The up arrow this enables arrives as android.R.id.home in onOptionsItemSelected, which
		// maps it to back.
		actionBar.setDisplayHomeAsUpEnabled(true);

		globalUtils = new GlobalUtils(this);
		dataSourceReading = new data_source_reading(this);
		dataSourceReading.open();

		title = (TextView) findViewById(R.id.title);
		text = (TextView) findViewById(R.id.textimiz);

		// The title is always two units larger than the body; with the default 15 the title is 17
		// dip and the body 15 dip.
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, veri_sozluk.getInt("readTextSize", 15) + 2);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, veri_sozluk.getInt("readTextSize", 15));
		// The static Variables.acilan_text_id decides which reading is shown, so it must hold a
		// valid id when this activity starts; the body is stored as HTML and rendered through
		// Html.fromHtml.
		reading_obj reading = dataSourceReading.get_reading_via_id(Variables.acilan_text_id);
		title.setText(reading.getTitle());
		text.setText(Html.fromHtml(reading.getContent()));

		// "ilkacilis4" defaults to true, so the dialog shows on the first visit; the flag is
		// cleared right after show, so the dialog never returns even if the activity closes before
		// OK is pressed.
		if (veri_sozluk.getBoolean("ilkacilis4", true)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.ilkacilis4));
			builder.setMessage(getString(R.string.ilkacilis_text4));
			// Not cancelable, so only the OK button closes the dialog.
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.tamam), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			editor_sozluk.putBoolean("ilkacilis4", false);
			editor_sozluk.commit();
		}

		// Replaces the title's selection menu with one search item of id 0; returning true from
		// onPrepareActionMode keeps the menu shown.
		title.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return true;
			}

			public void onDestroyActionMode(ActionMode mode) {
			}

			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				menu.add(Menu.NONE, 0, 0, getString(R.string.kelime_ara_ekle))
						.setIcon(getResources().getDrawable(R.drawable.ic_search_grey_500_48dp))
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				return true;
			}

			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
					case 0:
						// Without focus the whole title is searched; with focus the bounds are
						// ordered and clamped at 0, e.g. selStart 7 and selEnd 3 give the range 3
						// to 7, and -1 for both (no selection) gives an empty range.
						int start = 0;
						int end = title.getText().length();

						if (title.isFocused()) {
							final int selStart = title.getSelectionStart();
							final int selEnd = title.getSelectionEnd();
							start = Math.max(0, Math.min(selStart, selEnd));
							end = Math.max(0, Math.max(selStart, selEnd));
						}
						CharSequence selectedText = title.getText().subSequence(start, end);
						globalUtils.searchText(selectedText.toString());
						// Closes the selection bar once the search has been started.
						mode.finish();
						return true;
				}
				return false;
			}
		});

		// Same search action as the title, applied to the body text.
		text.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return true;
			}

			public void onDestroyActionMode(ActionMode mode) {
			}

			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				menu.add(Menu.NONE, 0, 0, getString(R.string.kelime_ara_ekle))
						.setIcon(getResources().getDrawable(R.drawable.ic_search_grey_500_48dp))
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				return true;
			}

			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
					case 0:
						int start = 0;
						int end = text.getText().length();

						if (text.isFocused()) {
							final int selStart = text.getSelectionStart();
							final int selEnd = text.getSelectionEnd();
							start = Math.max(0, Math.min(selStart, selEnd));
							end = Math.max(0, Math.max(selStart, selEnd));
						}
						CharSequence selectedText = text.getText().subSequence(start, end);
						globalUtils.searchText(selectedText.toString());
						mode.finish();
						return true;
				}
				return false;
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.oku_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int get_item = item.getItemId();
		if (get_item == android.R.id.home) {
			onBackPressed(); //toolbar back button
		} else if (get_item == R.id.zoomIn) {
			// The saved size stays between 5 and 70: it only grows below 70 and only shrinks above
			// 5. The title gets old + 3, which is new + 2, keeping the offset from onCreate; e.g.
			// 15 gives title 18, body 16 and saves 16.
			if (veri_sozluk.getInt("readTextSize", 15) < 70) {
				title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, veri_sozluk.getInt("readTextSize", 15) + 3);
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, veri_sozluk.getInt("readTextSize", 15) + 1);
				editor_sozluk.putInt("readTextSize", veri_sozluk.getInt("readTextSize", 15) + 1);
				editor_sozluk.commit();
			}
		} else if (get_item == R.id.zoomOut) {
			if (veri_sozluk.getInt("readTextSize", 15) > 5) {
				// Old + 1 for the title equals new + 2; e.g. 15 gives title 16, body 14 and saves
				// 14.
				title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, veri_sozluk.getInt("readTextSize", 15) + 1);
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, veri_sozluk.getInt("readTextSize", 15) - 1);
				editor_sozluk.putInt("readTextSize", veri_sozluk.getInt("readTextSize", 15) - 1);
				editor_sozluk.commit();
			}
		}


		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// Any exception from closing is ignored so that super.onDestroy still runs.
		try {
			dataSourceReading.close();
		} catch (Exception e) {

		}
		super.onDestroy();
	}


}
