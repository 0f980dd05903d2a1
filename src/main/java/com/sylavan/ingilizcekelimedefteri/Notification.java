/*
 * A settings screen for word notifications, which keeps every choice in the "dosya_sozluk"
 * preferences file and commits each change at once. onCreate reads the saved interval, review mode
 * and chosen lists, then builds one checkbox per list with a collapsible panel beneath it. That
 * panel offers three modes: all words, a count from the start, or a count from the end. Turning
 * the switch on runs Taskclass in the background, which gathers the matching word ids, stores them
 * as "notificationWordsSet" and schedules a RecieverNotification broadcast with AlarmManager.
 * Turning it off cancels that alarm. The alarm is always addressed by one PendingIntent, with
 * request code 1 and the receiver class, so each new schedule replaces the last.
 */
package com.sylavan.ingilizcekelimedefteri;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.sylavan.ingilizcekelimedefteri.lists_db.Data_source_Lists;
import com.sylavan.ingilizcekelimedefteri.lists_db.list_obj;
import com.sylavan.ingilizcekelimedefteri.words_db.Data_source;
import com.sylavan.ingilizcekelimedefteri.words_db.word_obj;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Notification extends AppCompatActivity {

    Data_source dataSource;
    Data_source_Lists dataSourceLists;
    Context context;
    /**
     * Positions in list_of_lists, as decimal strings, of the lists ticked on screen. Taskclass
     * walks this set to collect words, and the saved ids in calisilan_listeler are mapped back to
     * these positions at startup.
     */
    Set<String> calisilan_listeler_index;
    /**
     * secilen_kelimeler gathers word ids as strings during Taskclass and is replaced by a fresh
     * set after it is stored. calisilan_listeler holds the database ids of chosen lists and is
     * what gets persisted under "calisilan_listelerNoti".
     */
    Set<String> secilen_kelimeler,calisilan_listeler;
    ActionBar actionBar;
    TextView minHour;
    Button showMeaningWithoutTapButton;
    /**
     * lists holds one checkbox per entry of list_of_lists, at the same index, so index i always
     * refers to the same list in every per-list array.
     */
    CheckBox showMeaningWithoutTapCheck,lists [];
    SwitchCompat notiSwitch;
    ViewGroup radiogroup_view;
    /**
     * For each list index, the three radio buttons of its panel, in order: all, from start, from
     * end. They stay null until the list's checkbox is first checked with a non-empty list.
     */
    RadioButton altbilgi_radiobuttons[][];
    CountDownTimer countDownTimer;
    SharedPreferences veri_sozluk;
    SharedPreferences.Editor editor_sozluk;
    List<list_obj> list_of_lists;
    NumberPicker frequencyPicker;
    RadioGroup altbilgi_radiogroups[];
    Toolbar toolbar;
    static final String filename="dosya_sozluk";
    Toast toast;
    /**
     * Per list index, the chosen panel mode: 0 for all words, 1 for a count from the start, 2 for
     * a count from the end. It mirrors "secili_altbilgiNoti"+id and is read by Taskclass.
     */
    int[] secili_altbilgi;
    /**
     * ezber_secimi matches the value compared against word_obj.getEzber(), with 2 meaning any.
     * intervalNoti is the notification interval in minutes, even when the picker shows hours.
     */
    int length_of_words,calisilan_liste,liste_sayisi,ezber_secimi,theme = 1,intervalNoti;
    /**
     * minHourBool tells whether frequencyPicker currently counts hours (true) or minutes.
     * scrollCheck is set only while the check-all box is clicking rows, so panels open without
     * animation.
     */
    boolean serviceOn = false, minHourBool, scrollCheck = false, showMeaningWithoutTapBool;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Apply the saved theme before creating the activity
        veri_sozluk = getSharedPreferences(filename, 0);
        // A stored 0 selects the dark theme. Any other value, including the default 1, keeps the
        // theme from the manifest.
        theme = veri_sozluk.getInt("theme", 1);
        if(theme == 0){
            setTheme(R.style.MyDarkMaterialTheme);
        }

        // Create the activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification);

        //Oluşturmalar
        context = this;
        //Toolbar kodları
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // An empty toast is created up front so Toast_goster and the check-all handler can call
        // cancel() before any real message has been shown.
        toast= Toast.makeText(getApplicationContext(),"",Toast.LENGTH_SHORT);
        editor_sozluk = veri_sozluk.edit();

        //Database classları
        dataSource=new Data_source(context);
        dataSource.open();
        dataSourceLists=new Data_source_Lists(context);
        dataSourceLists.open();

        // calisilan_liste is read here but not used by the rest of this class.
        calisilan_liste = veri_sozluk.getInt("calisilan_listeNoti", 0);
        ezber_secimi = veri_sozluk.getInt("ezber_secimiNoti", 0);
        list_of_lists=dataSourceLists.get_all_lists();
        liste_sayisi=list_of_lists.size();
        lists = new CheckBox[liste_sayisi];
        altbilgi_radiogroups = new RadioGroup[liste_sayisi];
        altbilgi_radiobuttons = new RadioButton[liste_sayisi][3];
        secili_altbilgi = new int[liste_sayisi];
        // With no lists the per-list arrays have length zero, so every later loop over them does
        // nothing and only the header rows are built.
        if(liste_sayisi == 0){
            Toast_goster(getString(R.string.kelime_ekleyin));
        }

        // This set starts empty and is filled only by Taskclass.doInBackground.
        secilen_kelimeler = new HashSet<>();

        minHour = (TextView) findViewById(R.id.minHour);
        notiSwitch = (SwitchCompat) findViewById(R.id.notiSwitch);
        frequencyPicker = (NumberPicker) findViewById(R.id.frequencyPicker);

        showMeaningWithoutTapButton = (Button) findViewById(R.id.show_meaning_option_button);
        showMeaningWithoutTapCheck = (CheckBox) findViewById(R.id.show_meaning_option_check);
        // The flag is flipped by the whole button, not the checkbox, and the checkbox only mirrors
        // the stored value.
        showMeaningWithoutTapBool = veri_sozluk.getBoolean("show_meaning_without_tap_key",false);
        showMeaningWithoutTapCheck.setChecked(showMeaningWithoutTapBool);
        showMeaningWithoutTapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMeaningWithoutTapBool = !showMeaningWithoutTapBool;
                editor_sozluk.putBoolean("show_meaning_without_tap_key",showMeaningWithoutTapBool);
                editor_sozluk.commit();
                showMeaningWithoutTapCheck.setChecked(showMeaningWithoutTapBool);
            }
        });

        intervalNoti = veri_sozluk.getInt("intervalNoti",45);
        // Values under 60 open the picker in minutes (5 to 60). Larger values open it in hours (0
        // to 24), using integer division. For example, a stored 90 shows 1 hour, and 180 shows 3.
        if(intervalNoti < 60){
            frequencyPicker.setMinValue(5);
            frequencyPicker.setMaxValue(60);
            frequencyPicker.setValue(intervalNoti);
            minHourBool = false;
        }else{
            frequencyPicker.setMinValue(0);
            frequencyPicker.setMaxValue(24);
            frequencyPicker.setValue(intervalNoti/60);
            minHour.setText(getString(R.string.hour));
            minHourBool = true;
        }

        // To limit the NumberPicker values
        frequencyPicker.setWrapSelectorWheel(false);

        // Scroll state 0 is NumberPicker.SCROLL_STATE_IDLE. Once the wheel stops and notifications
        // are on, the alarm is re-armed at now plus intervalNoti minutes, as already updated by
        // the value listener.
        frequencyPicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker picker, int scrollState) {
                if(scrollState == 0 && serviceOn){
                    // If the service is being used then restart the alarm manager with updated interval
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.MINUTE, intervalNoti);
                    Intent alarmIntent = new Intent(context.getApplicationContext(), RecieverNotification.class);
                    // Request code 1 together with FLAG_UPDATE_CURRENT yields the same
                    // PendingIntent that Taskclass and the switch use. AlarmManager.set therefore
                    // replaces the pending alarm instead of adding a second one.
                    PendingIntent pendingIntent=PendingIntent.getBroadcast(context.getApplicationContext(),1,alarmIntent,PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);
                }

            }
        });

        // Reaching 60 in minute mode switches the picker to hours showing 1, and reaching 0 in
        // hour mode switches back to minutes showing 59. Setting the new range first is needed,
        // because setValue clamps to the current bounds.
        frequencyPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // New value updates

                if(newVal == 60){
                    frequencyPicker.setMinValue(0);
                    frequencyPicker.setMaxValue(24);
                    frequencyPicker.setValue(1);
                    minHour.setText(getString(R.string.hour));
                    newVal = 1;
                    minHourBool = true;
                }else if(newVal == 0){
                    frequencyPicker.setMinValue(5);
                    frequencyPicker.setMaxValue(60);
                    frequencyPicker.setValue(59);
                    minHour.setText(getString(R.string.minute));
                    newVal = 59;
                    minHourBool = false;
                }

                // To limit the NumberPicker values
                frequencyPicker.setWrapSelectorWheel(false);

                // The stored value is always minutes. For example, 3 in hour mode stores 180, and
                // 45 in minute mode stores 45.
                if(minHourBool){
                    intervalNoti = newVal * 60;
                }else{
                    intervalNoti = newVal;
                }

                editor_sozluk.putInt("intervalNoti", intervalNoti);
                editor_sozluk.commit();

            }
        });

        // altbilgiler is local but captured by the checkbox listeners, which grow and shrink each
        // list's panel inside it.
        LinearLayout altbilgiler[] = new LinearLayout[liste_sayisi];
        LinearLayout layout = (LinearLayout)findViewById(R.id.noti_list);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.noti_scroll);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // serviceOn is loaded before the switch is set, so the scroll listener knows whether an
        // alarm is live to reschedule.
        serviceOn = veri_sozluk.getBoolean("serviceOnNoti",false);
        // Copy, since the set returned by SharedPreferences must not be modified
        calisilan_listeler = new HashSet<>(veri_sozluk.getStringSet("calisilan_listelerNoti", new HashSet<String>()));
        calisilan_listeler_index = new HashSet<>();

        // Check if the service is running
        if(serviceOn){
            notiSwitch.setChecked(true);
        }else{
            notiSwitch.setChecked(false);
            // While notifications are off, this non-cancelable notice appears every time the
            // screen opens, and only its button closes it.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getString(R.string.dikkat));
            dialogBuilder.setMessage(getString(R.string.notiWarn));
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getString(R.string.tamam), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        }

        // These three radios choose which words to ask, by memorization state. Their values 0, 1
        // and 2 line up with ezber_secimi and with the hepsi test in Taskclass.
        RadioGroup dialog_secim_radios = new RadioGroup(context);
        RadioButton secim_radio1 = new RadioButton(context);
        RadioButton secim_radio2 = new RadioButton(context);
        RadioButton secim_radio3 = new RadioButton(context);
        TextView dialog_bosluk = new TextView(context);
        TextView dialog_liste_yazi = new TextView(context);
        LinearLayout hr_line = new LinearLayout(context);

        dialog_secim_radios.setLayoutParams(params);
        secim_radio1.setLayoutParams(params);
        secim_radio2.setLayoutParams(params);
        secim_radio3.setLayoutParams(params);
        hr_line.setLayoutParams(params);

        dialog_secim_radios.addView(secim_radio1);
        dialog_secim_radios.addView(secim_radio2);
        dialog_secim_radios.addView(secim_radio3);
        secim_radio1.setText(getString(R.string.ezberlenmeyenleri_sor));
        secim_radio2.setText(getString(R.string.ezberlenenleri_sor));
        secim_radio3.setText(getString(R.string.hepsini_sor));

        // The choice is saved from click listeners, so the programmatic setChecked further down
        // that restores the saved choice does not write it again.
        secim_radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ezber_secimi = 0;
                editor_sozluk.putInt("ezber_secimiNoti",ezber_secimi);
                editor_sozluk.commit();
            }
        });
        secim_radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ezber_secimi = 1;
                editor_sozluk.putInt("ezber_secimiNoti",ezber_secimi);
                editor_sozluk.commit();
            }
        });
        secim_radio3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ezber_secimi = 2;
                editor_sozluk.putInt("ezber_secimiNoti",ezber_secimi);
                editor_sozluk.commit();
            }
        });

        dialog_bosluk.setText("");
        dialog_liste_yazi.setText(" " +  getString(R.string.listeler));
        dialog_liste_yazi.setTypeface(null, Typeface.BOLD);
        // The divider height is 2 dp converted to pixels for the current screen density.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)2, this.getResources().getDisplayMetrics()));
        hr_line.setLayoutParams(params2);
        hr_line.setBackgroundResource(R.color.gri500);

        layout.addView(dialog_secim_radios);
        layout.addView(dialog_bosluk);
        layout.addView(dialog_liste_yazi);
        layout.addView(hr_line);

        //Atama işlemleri
        if(ezber_secimi == 0)
            secim_radio1.setChecked(true);
        else if(ezber_secimi == 1)
            secim_radio2.setChecked(true);
        else if(ezber_secimi == 2)
            secim_radio3.setChecked(true);

        // This horizontal row holds the check-all box above the per-list checkboxes.
        final LinearLayout tik_hepsi = new LinearLayout(context);
        tik_hepsi.setOrientation(LinearLayout.HORIZONTAL);

        //HR çizgisi
        LinearLayout hr_line2 = new LinearLayout(context);
        hr_line2.setLayoutParams(params2);
        hr_line2.setBackgroundResource(R.color.gri500);
        hr_line2.setAlpha((float) 0.5);

        //tümünü seç tuşu
        final CheckBox check_hepsi = new CheckBox(context);
        check_hepsi.setText(getString(R.string.check_all));
        tik_hepsi.addView(check_hepsi);
        check_hepsi.setLayoutParams(params);

        // The box toggles only rows whose state differs from its own, through performClick, so
        // each row's normal listener still saves ids and opens or closes panels. scrollCheck makes
        // Buyut skip its animation meanwhile, and cancelling the toast hides any empty-list
        // messages raised along the way.
        check_hepsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollCheck = true;


                if(check_hepsi.isChecked()){
                    for(CheckBox obj : lists){
                        if(!obj.isChecked()) {
                            obj.performClick();
                        }
                    }
                }else{
                    for(CheckBox obj : lists){
                        if(obj.isChecked()){
                            obj.performClick();
                        }
                    }
                }

                toast.cancel();
                scrollCheck = false;
            }
        });

        //Viewe ekleme
        layout.addView(tik_hepsi);
        layout.addView(hr_line2);

        // Rows are added from the last list to the first, so the last entry of list_of_lists
        // appears at the top. The same pass maps saved list ids to their current positions, and
        // ids no longer present are dropped.
        for (int i = liste_sayisi - 1; i >= 0; i--) {
            final String name = list_of_lists.get(i).getList_name();
            final int id=list_of_lists.get(i).getId();

            if(calisilan_listeler.contains("" + id)){
                calisilan_listeler_index.add("" + i);
            }

            final int index = i;
            lists[i] = new CheckBox(context);
            lists[i].setText(name);
            lists[i].setLayoutParams(params);
            lists[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking a list counts its words first. If it is empty, the box is unchecked
                    // again and any saved selection of that id is removed, so an emptied list
                    // cannot stay selected.
                    if (lists[index].isChecked()) {
                        final int secilen_listenin_eleman_sayisi = dataSource.get_number_of_words_in_the_list(id);
                        if (secilen_listenin_eleman_sayisi == 0) {
                            Toast_goster(getString(R.string.kelime_yok));
                            lists[index].setChecked(false);
                            if(calisilan_listeler.contains("" + id)){
                                calisilan_listeler.remove("" + id);
                                calisilan_listeler_index.remove("" + index);
                                editor_sozluk.putStringSet("calisilan_listelerNoti", calisilan_listeler);
                                editor_sozluk.commit();
                            }
                        }else{
                            // For a non-empty list, the id and position are saved, a new radio
                            // group is inflated into the panel at height 0, and Buyut expands the
                            // panel. The word count captured here later bounds the count dialogs.
                            calisilan_listeler.add("" + id);
                            calisilan_listeler_index.add("" + index);
                            editor_sozluk.putStringSet("calisilan_listelerNoti", calisilan_listeler);
                            editor_sozluk.commit();

                            radiogroup_view = (ViewGroup) getLayoutInflater().inflate(R.layout.radiogroup_secim, null);
                            altbilgi_radiogroups[index] = (RadioGroup) radiogroup_view;
                            //Yazıyı gizlemek için parametreler
                            altbilgiler[index].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                            altbilgiler[index].addView(altbilgi_radiogroups[index]);
                            altbilgi_radiobuttons[index][0] = (RadioButton) radiogroup_view.findViewById(R.id.hepsi_radio);
                            altbilgi_radiobuttons[index][1] = (RadioButton) radiogroup_view.findViewById(R.id.bastan_radio);
                            altbilgi_radiobuttons[index][2] = (RadioButton) radiogroup_view.findViewById(R.id.sondan_radio);
                            Buyut(altbilgiler[index], lists[index].getHeight(), scrollView);
                            // The saved mode for this list id defaults to 0 (all words). The label
                            // of a count mode shows the stored count, falling back to 1 when none
                            // is saved.
                            secili_altbilgi[index] = veri_sozluk.getInt("secili_altbilgiNoti"+id,0);
                            if(secili_altbilgi[index] == 0){
                                altbilgi_radiobuttons[index][0].setChecked(true);
                            }else if(secili_altbilgi[index] == 1){
                                altbilgi_radiobuttons[index][1].setChecked(true);
                                altbilgi_radiobuttons[index][1].setText(getString(R.string.sondan) + " (" + veri_sozluk.getInt("bastan_kacNoti"+id,1) + " "+  getString(R.string.kelime_words) +")");
                            }else if(secili_altbilgi[index] == 2){
                                altbilgi_radiobuttons[index][2].setChecked(true);
                                altbilgi_radiobuttons[index][2].setText(getString(R.string.bastan) + " ("+  veri_sozluk.getInt("sondan_kacNoti"+id,1) + " "+  getString(R.string.kelime_words) + ")");
                            }
                            altbilgi_radiobuttons[index][0].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    secili_altbilgi[index] = 0;
                                    editor_sozluk.putInt("secili_altbilgiNoti"+id,0);
                                    editor_sozluk.commit();
                                }
                            });
                            // Choosing the from-start mode saves it at once and then asks for a
                            // count. Cancelling the dialog keeps the mode with its earlier count.
                            altbilgi_radiobuttons[index][1].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    secili_altbilgi[index] = 1;
                                    editor_sozluk.putInt("secili_altbilgiNoti"+id,1);
                                    editor_sozluk.commit();

                                    //Baştan kaçı sorulsun alert builder
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                                    dialogBuilder.setTitle(getString(R.string.sondan2));
                                    dialogBuilder.setCancelable(false);
                                    final NumberPicker numberPicker = new NumberPicker(context);
                                    // The maximum is set before the minimum so the range is valid.
                                    // A saved count is reused only if it is non-zero and fits the
                                    // current list size. Otherwise the default is 15, 10 or 5 by
                                    // list size, or the minimum 1. For example, a list of 12 words
                                    // with no saved count starts at 10.
                                    numberPicker.setMaxValue(secilen_listenin_eleman_sayisi);
                                    numberPicker.setMinValue(1);
                                    int bastan_kacNoti = veri_sozluk.getInt("bastan_kacNoti"+id,0);
                                    if(bastan_kacNoti != 0 && bastan_kacNoti <= secilen_listenin_eleman_sayisi){
                                        numberPicker.setValue(bastan_kacNoti);
                                    }else{
                                        if(secilen_listenin_eleman_sayisi > 14)
                                            numberPicker.setValue(15);
                                        else if(secilen_listenin_eleman_sayisi > 9)
                                            numberPicker.setValue(10);
                                        else if(secilen_listenin_eleman_sayisi > 4)
                                            numberPicker.setValue(5);
                                    }

                                    dialogBuilder.setView(numberPicker);
                                    dialogBuilder.setPositiveButton(getString(R.string.kaydet), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            editor_sozluk.putInt("bastan_kacNoti"+id,numberPicker.getValue());
                                            editor_sozluk.commit();
                                            altbilgi_radiobuttons[index][1].setText(getString(R.string.sondan) + " (" + numberPicker.getValue() + " " + getString(R.string.kelime_words) + ")");
                                        }
                                    });
                                    dialogBuilder.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    AlertDialog alertDialog = dialogBuilder.create();
                                    //alert builder burada göster
                                    alertDialog.show();
                                }
                            });
                            // The from-end mode follows the same steps as the from-start mode,
                            // under the "sondan_kacNoti" key.
                            altbilgi_radiobuttons[index][2].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    secili_altbilgi[index] = 2;
                                    editor_sozluk.putInt("secili_altbilgiNoti"+id,2);
                                    editor_sozluk.commit();

                                    //Sondan kaçı sorulsun alert builder
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                                    dialogBuilder.setTitle(getString(R.string.bastan2));
                                    dialogBuilder.setCancelable(false);
                                    final NumberPicker numberPicker = new NumberPicker(context);
                                    // Same bounds and defaults as the from-start dialog. For
                                    // example, 3 words and no saved count leave the picker at 1,
                                    // because setMinValue(1) raises the starting value to the
                                    // minimum.
                                    numberPicker.setMaxValue(secilen_listenin_eleman_sayisi);
                                    numberPicker.setMinValue(1);
                                    int sondan_kacNoti = veri_sozluk.getInt("sondan_kacNoti"+id,0);
                                    if(sondan_kacNoti != 0 && sondan_kacNoti <= secilen_listenin_eleman_sayisi){
                                        numberPicker.setValue(sondan_kacNoti);
                                    }else{
                                        if(secilen_listenin_eleman_sayisi > 14)
                                            numberPicker.setValue(15);
                                        else if(secilen_listenin_eleman_sayisi > 9)
                                            numberPicker.setValue(10);
                                        else if(secilen_listenin_eleman_sayisi > 4)
                                            numberPicker.setValue(5);
                                    }


                                    dialogBuilder.setView(numberPicker);
                                    dialogBuilder.setPositiveButton(getString(R.string.kaydet), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            editor_sozluk.putInt("sondan_kacNoti"+id,numberPicker.getValue());
                                            editor_sozluk.commit();
                                            altbilgi_radiobuttons[index][2].setText(getString(R.string.bastan) + " (" + numberPicker.getValue() + " " + getString(R.string.kelime_words) + ")");
                                        }
                                    });
                                    dialogBuilder.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    AlertDialog alertDialog = dialogBuilder.create();
                                    //alert builder burada göster
                                    alertDialog.show();
                                }
                            });

                        }

                    } else {
                        //Tik Hepsi olayı icin
                        if(check_hepsi.isChecked())
                            check_hepsi.setChecked(false);
                        // Unchecking a row drops it from both selection sets and shrinks its
                        // panel. Kucult also removes the panel's radio group, so a later check
                        // inflates a fresh one.
                        calisilan_listeler.remove("" + id);
                        calisilan_listeler_index.remove("" + index);
                        editor_sozluk.putStringSet("calisilan_listelerNoti", calisilan_listeler);
                        editor_sozluk.commit();
                        Kucult(altbilgiler[index], lists[index].getHeight(),scrollView);

                    }
                }
            });
            altbilgiler[i] = new LinearLayout(context);
            altbilgiler[i].setOrientation(LinearLayout.VERTICAL);
            layout.addView(lists[i]);
            layout.addView(altbilgiler[i]);

        }

        // A copy is iterated because each performClick adds to calisilan_listeler_index, or
        // removes from it when the list is now empty. The click checks the still-unchecked box and
        // runs the full listener, and the saved mode is then applied to the newly inflated
        // buttons. A failing entry is skipped by the empty catch, and the loop continues.
        for(String obj : new HashSet<>(calisilan_listeler_index)){
            try{
                int index = Integer.parseInt(obj);
                int id = list_of_lists.get(index).getId();
                lists[index].performClick();
                secili_altbilgi[index] = veri_sozluk.getInt("secili_altbilgiNoti"+id,0);
                if(secili_altbilgi[index] == 0){
                    altbilgi_radiobuttons[index][0].setChecked(true);
                }else if(secili_altbilgi[index] == 1){
                    altbilgi_radiobuttons[index][1].setChecked(true);
                    altbilgi_radiobuttons[index][1].setText(getString(R.string.sondan) + " (" + veri_sozluk.getInt("bastan_kacNoti"+id,1) + " " + getString(R.string.kelime_words) + ")");
                }else if(secili_altbilgi[index] == 2){
                    altbilgi_radiobuttons[index][2].setChecked(true);
                    altbilgi_radiobuttons[index][2].setText(getString(R.string.bastan) + " ("+  veri_sozluk.getInt("sondan_kacNoti"+id,1) + " "+ getString(R.string.kelime_words) + ")");
                }
            }catch(Exception e){

            }
        }

        // Turning the switch on rebuilds the word set and arms the alarm in Taskclass. Turning it
        // off cancels the alarm through an equal PendingIntent, same receiver and request code 1,
        // and clears the saved flag.
        notiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){

                if(isChecked){

                    Taskclass taskclass = new Taskclass(); // this is the Asynctask, which is used to process in background to reduce load on app process
                    taskclass.execute();
                }else{
                        //Creating  Alarm and cancelling it if swithcbutton not on
                        Intent intent  =new Intent(getApplicationContext(), RecieverNotification.class);
                        PendingIntent pendingINtent = PendingIntent.getBroadcast(getApplicationContext(), 1, intent ,PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager alarmManager1 = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                        alarmManager1.cancel(pendingINtent);
                        serviceOn = false;
                        editor_sozluk.putBoolean("serviceOnNoti", false);
                        editor_sozluk.commit();

                        try {
                            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // Ids 1 and 2 (the receiver's ids below and from API 26) are cleared so
                            // a notification already on screen goes away when the switch is turned off.
                            nMgr.cancel(1);
                            nMgr.cancel(2);
                        }
                        catch(Exception ee) {
                        }
                    }
                }
        });
    }

    @Override
    public void onDestroy() {
        // These are the two database sources opened in onCreate.
        dataSource.close();
        dataSourceLists.close();
        super.onDestroy();
    }

    /**
     * Task that builds the notification word set off the main thread, behind a non-cancelable
     * progress dialog. It reads fields of the activity directly, so the list and panel state must
     * be settled before the switch is turned on.
     */
    private class Taskclass extends AsyncTask<Void, Void, Void> { // running search in background to reduce load on app process


        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.show();

        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // With hepsi true, every memorization state passes the match. In mode 0 a word
                // with ezber 3 is still excluded, while the count modes apply no such exclusion.
                boolean hepsi = ezber_secimi == 2;
                for(String obj : calisilan_listeler_index){
                    int index = Integer.parseInt(obj);
                    int listId = list_of_lists.get(index).getId();
                    List<word_obj> tum_kelimeler = dataSource.get_all_words_in_a_list(list_of_lists.get(index).getId());
                    int num_words = tum_kelimeler.size();
                    word_obj data;
                    int count,ezber;
                    String key;
                    if(secili_altbilgi[index] == 0){
                        for(int j = 0; j < num_words; j++){
                            data = tum_kelimeler.get(j);
                            ezber = data.getEzber();
                            if((ezber_secimi == ezber || hepsi) && ezber != 3){
                                secilen_kelimeler.add("" + data.getId());
                            }
                        }
                    }else if(secili_altbilgi[index] == 1){
                        // This scan moves from index 0 forward and stops after kacApp matching
                        // words. For example, with a count of 5 and ezber_secimi 0, the first five
                        // unmemorized words are taken, and fewer are taken if the list has fewer.
                        key = "bastan_kacNoti"+listId;
                        count = 0;
                        int kacApp = veri_sozluk.getInt(key,1);
                        for(int j = 0; j < num_words; j++){
                            data = tum_kelimeler.get(j);
                            ezber = data.getEzber();
                            if(ezber_secimi == ezber || hepsi){
                                secilen_kelimeler.add("" + data.getId());
                                count++;
                                if(count == kacApp)
                                    break;
                            }
                        }
                    }else if(secili_altbilgi[index] == 2){
                        key = "sondan_kacNoti"+listId;
                        int kacApp = veri_sozluk.getInt(key,1);
                        count = 0;
                        // This scan runs backwards from the last word, so the count is taken from
                        // the end of the list order returned by the database.
                        for(int j = num_words-1; j >= 0; j--){
                            data = tum_kelimeler.get(j);
                            ezber = data.getEzber();
                            if(ezber_secimi == ezber || hepsi){
                                secilen_kelimeler.add("" + data.getId());
                                count++;
                                if(count == kacApp)
                                    break;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // An exception ends the whole scan, and ids gathered before it are still stored by
                // onPostExecute.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            length_of_words = secilen_kelimeler.size();
            // After the set is handed to SharedPreferences, a new set is created so later runs
            // never change the instance the preferences hold.
            editor_sozluk.putStringSet("notificationWordsSet", secilen_kelimeler);
            editor_sozluk.commit();

            secilen_kelimeler = new HashSet<>();

            Calendar calendar = Calendar.getInstance();

            // The first broadcast fires about one second from now. The scroll listener re-arms
            // later alarms using intervalNoti.
            calendar.add(Calendar.SECOND, 1);
            Intent alarmIntent = new Intent(context.getApplicationContext(), RecieverNotification.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

            serviceOn = true;
            editor_sozluk.putBoolean("serviceOnNoti",true);
            editor_sozluk.commit();

            try {
                // The dismiss is wrapped in a try, so a failure to close the dialog does not
                // propagate.
                pd.dismiss();
            }catch(Exception e){

            }

        }
    }



    /**
     * getGlobalVisibleRect gives the visible part of the view on screen. The view counts as
     * visible only when that part has the view's full width and height, meaning no portion is
     * clipped or scrolled away.
     */
    boolean gorunuyormu(View view) {
        Rect r = new Rect();
        boolean tamamen_iceride = view.getGlobalVisibleRect(r);
        if (tamamen_iceride) {
            if (view.getHeight() == r.height() && view.getWidth() == r.width()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The panel grows for height*3 milliseconds, where height is the checkbox row's height. Each
     * tick sets the panel to the elapsed time in pixels, roughly 0 up to height*3. For example, a
     * 50 px row gives a 150 ms timer growing toward 150 px, and onFinish then switches to
     * WRAP_CONTENT.
     */
    void Buyut(final LinearLayout altbilgi, final int height, final ScrollView mainScroll){
        countDownTimer = new CountDownTimer(height * 3 , 1) {
            boolean dur = false;
            @Override
            public void onTick(long millisUntilFinished) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (height*3 - (int)millisUntilFinished ));//p is the layout params you want to animate
                altbilgi.setLayoutParams(params);
                //Uzama devam ederken Ekrana ığmıyosa Denenicek
                    if (gorunuyormu(altbilgi)) {

                    }else{
                        // The dur flag skips scrolling on the first tick. From then on, whenever
                        // the growing panel is clipped, the ScrollView is asked to bring the
                        // panel's whole rectangle on screen, without jumping immediately.
                        if(dur){
                            Rect localRect = new Rect();
                            localRect.top = 0;
                            localRect.left = 0;
                            localRect.right = altbilgi.getWidth();
                            localRect.bottom = altbilgi.getHeight();
                            mainScroll.requestChildRectangleOnScreen(altbilgi, localRect, false);
                        }

                    }
                dur = true;

            }

            @Override
            public void onFinish() {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);//p is the layout params you want to animate
                altbilgi.setLayoutParams(params);
                // After the final wrap-content size is applied, the panel is scrolled into full
                // view once more if any of it is hidden.
                if(gorunuyormu(altbilgi)){

                }else{
                    Rect localRect = new Rect();
                    localRect.top = 0;
                    localRect.left = 0;
                    localRect.right = altbilgi.getWidth();
                    localRect.bottom = altbilgi.getHeight();
                    mainScroll.requestChildRectangleOnScreen(altbilgi, localRect, false);
                }
            }
        };

        // During check-all the panel is opened at once, since an animation for every row would run
        // at the same time.
        if(scrollCheck) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);//p is the layout params you want to animate
            altbilgi.setLayoutParams(params);
        }else {
            countDownTimer.start();
        }
    }

    /**
     * The reverse of Buyut: the height equals the remaining milliseconds, so a 50 px row shrinks
     * from about 150 px to 0. onFinish then empties the panel and returns it to WRAP_CONTENT,
     * which with no children leaves it collapsed.
     */
    void Kucult(final LinearLayout altbilgi, final int height, ScrollView mainScroll){
        countDownTimer = new CountDownTimer(height * 3 , 1) {
            @Override
            public void onTick(long l) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ( (int)l));//p is the layout params you want to animate
                altbilgi.setLayoutParams(params);
            }

            @Override
            public void onFinish() {
                altbilgi.removeAllViews();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);//p is the layout params you want to animate
                altbilgi.setLayoutParams(params);
            }
        };

        // countDownTimer is shared with Buyut, so only the latest timer stays referenced. An
        // earlier one keeps running until it finishes.
        countDownTimer.start();
    }

    void Toast_goster(String str) {
        // Gosterilmis mesajı iptal ettikten sonra ekrana yenisini basıyor
        toast.cancel();
        // A new toast replaces the cancelled one, and check-all later cancels it.
        toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
        toast.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch ( item.getItemId() ) {
            // The toolbar's up arrow acts like the back button, closing this screen.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
