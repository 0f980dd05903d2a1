/*
 * Lists the user's saved reading texts from the reading data source and lets the user add, open,
 * edit and delete them. onCreate applies the stored theme, opens the data source, wires the add
 * button and calls reflesh. reflesh reloads the texts of category 9, shows either the list or the
 * empty notice, and binds click handlers that index into list_of_readingObjs. The add and edit
 * dialogs trim input with bastan_soldan_bosluk_sil and store line breaks as "<br/>", which
 * editReading turns back into newlines. Deleting a text with a non-empty Dr_id also records that
 * id in the "deleted_readings" preference set, and the data source stays open until onDestroy
 * closes it.
 */
package com.sylavan.ingilizcekelimedefteri;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sylavan.ingilizcekelimedefteri.reading_db.data_source_reading;
import com.sylavan.ingilizcekelimedefteri.reading_db.reading_obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Add_Text extends AppCompatActivity {

    /**
     * Preferences file "dosya_sozluk", read for the theme and for the "deleted_readings" set, and
     * written through editor_sozluk.
     */
    SharedPreferences veri_sozluk;
    /**
     * 0 selects the dark theme; the default read from preferences is 1, which leaves the
     * activity's default theme in place.
     */
    int theme =0;
    data_source_reading data_source_reading;
    SharedPreferences.Editor editor_sozluk;
    ActionBar actionBar;
    Toolbar toolbar;
    ListView saved_list;
    TextView uyari;
    /**
     * Single toast reused by Toast_goster, so a new message replaces the one still showing.
     */
    Toast toast;

    ArrayAdapter<String> adapter;
    Context context;

    FloatingActionButton fab;
    /**
     * Full-width, wrap-height params shared by both EditTexts in the add and edit dialogs.
     */
    LinearLayout.LayoutParams lp;
    /**
     * Readings in displayed order, rebuilt by reflesh; list click positions index straight into
     * it, so it must stay in the same order as the adapter's title list.
     */
    List<reading_obj> list_of_readingObjs=new ArrayList<>();


    final static String filename="dosya_sozluk";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be chosen before super.onCreate and setContentView, otherwise the views
        // are inflated with the default theme.
        veri_sozluk = getSharedPreferences(filename, 0);
        theme=veri_sozluk.getInt("theme",1);
        if (theme==0){ setTheme(R.style.MyDarkMaterialTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_text);
        // Opened once here and used by every handler in the activity; onDestroy closes it.
        data_source_reading=new data_source_reading(this);
        data_source_reading.open();

        context= this;
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar= getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.okuma_parcalarim));

        // Empty placeholder toast, so Toast_goster can call cancel before the first real message
        // without a null check.
        toast= Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        editor_sozluk = veri_sozluk.edit();

        fab= (FloatingActionButton)findViewById(R.id.add_float_button);
        saved_list=(ListView)findViewById(R.id.add_listView);
        uyari=(TextView)findViewById(R.id.metin_yok);


        lp = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dialog built in code: a ScrollView holding a vertical LinearLayout with the
                // title box above the content box.
                AlertDialog.Builder editalert = new AlertDialog.Builder(context);
                editalert.setTitle(getString(R.string.yazi_ekle2));
                editalert.setCancelable(true);

                ScrollView scrollView=new ScrollView(context);
                LinearLayout linearLayout=new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);


                final EditText title_text_edit=new EditText(context); //Insert text box widget
                title_text_edit.setHint(getString(R.string.baslik));
                title_text_edit.setLayoutParams(lp);
                title_text_edit.setInputType(InputType.TYPE_CLASS_TEXT);

                linearLayout.addView(title_text_edit);

                final EditText text_edit_all=new EditText(context); //Insert text box widget
                text_edit_all.setHint(getString(R.string.metni_buraya));
                text_edit_all.setLayoutParams(lp);
                linearLayout.addView(text_edit_all);


                // Posted so the keyboard request runs after the title box is attached; any
                // exception is swallowed and the dialog still works without the keyboard.
                title_text_edit.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                            imm.showSoftInput(title_text_edit, InputMethodManager.SHOW_IMPLICIT);
                        }catch (Exception e){  }
                    }
                });

                // The listener is null here and is set on the button after show(), so a failed
                // check leaves the dialog open; a builder listener would dismiss it on every
                // press.
                editalert.setPositiveButton(getString(R.string.kaydet), null);


                editalert.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                //Scrollview contains LinearLayout, LinearLayout is for two edit text
                scrollView.addView(linearLayout);
                editalert.setView(scrollView);

                final AlertDialog yeni_alert=editalert.create();
                yeni_alert.show();
                // getButton only returns the button once the dialog is shown, so this must follow
                // show().
                yeni_alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Title is checked first, then content, and only the first missing field's
                        // message is shown. Example: a title of "   " trims to "", giving
                        // baslik_giriniz.
                        if ((bastan_soldan_bosluk_sil(title_text_edit.getText().toString()).equals(""))) {
                            Toast_goster(getString(R.string.baslik_giriniz));
                        } else if (bastan_soldan_bosluk_sil(text_edit_all.getText().toString()).equals("")) {
                            Toast_goster(getString(R.string.parca_giriniz));
                        } else {
                            // Newlines become "<br/>" before trimming, so the stored content has
                            // no line breaks; 9 is the same category reflesh reads, which makes
                            // the new text appear after reflesh.
                            data_source_reading.add_reading(9,(bastan_soldan_bosluk_sil(title_text_edit.getText().toString())), (bastan_soldan_bosluk_sil(text_edit_all.getText().toString().replace("\n","<br/>"))));
                            yeni_alert.dismiss();
                            Toast_goster(getString(R.string.kaydedildi));
                            reflesh();
                        }


                    }
                });

            }
        });


        // Initial fill of the list, and the first binding of its click handlers.
        reflesh();


    }


    /**
     * Cancels the previous toast before showing, so quick successive messages don't queue up
     * behind each other.
     */
    void Toast_goster(String text){
        toast.cancel();
        toast= Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
    /**
     * Strips the space character (not tabs or newlines) from the end, then from the start.
     * Example: "  Hi  " loses its two trailing spaces, then its two leading ones, giving "Hi". An
     * empty or all-space string makes charAt throw once nothing is left, and null throws at once;
     * the catch then returns "", which callers treat as missing input.
     */
    String bastan_soldan_bosluk_sil(String text){

        try {

            while (text.charAt(text.length() - 1) == ' ') {
                text = text.substring(0, text.length() - 1);
            }
            while (text.charAt(0) == ' ') {
                text = text.substring(1, text.length());

            }
            return text;

        } catch (Exception e) {
        }
        return "";
    }
    /**
     * Rebuilds the list from the data source; called at start and after every add, edit and
     * delete, and each call sets a new adapter and both click listeners.
     */
    void reflesh() {

        list_of_readingObjs=data_source_reading.get_all_reading_in_a_cat(9);

        // With no texts, the notice is shown and the list hidden; otherwise the reverse.
        if (list_of_readingObjs.size()==0){
            uyari.setVisibility(View.VISIBLE);
            saved_list.setVisibility(View.GONE);
        }else{
            uyari.setVisibility(View.GONE);
            saved_list.setVisibility(View.VISIBLE);

        }

        // Reversed in place, so list_of_readingObjs and list_of_titles end up in the same order
        // and a click position picks the matching object.
        Collections.reverse(list_of_readingObjs);//fill list from end to top
        List<String> list_of_titles=new ArrayList<>();
        for (reading_obj readingObj : list_of_readingObjs) {

            String model=readingObj.getTitle();
            list_of_titles.add(model);


        }
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, list_of_titles);
        saved_list.setAdapter(adapter);
        saved_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {

                // The id is passed through a static field, not an intent extra, so it must be set
                // before startActivity.
                Variables.acilan_text_id=list_of_readingObjs.get(position).getId(); //database id of the selected reading, for the OKU_TEXT activity
                // Implicit intent by action string; it needs an activity that declares this
                // action.
                Intent intent=new Intent("com.sylavan.ingilizcekelimedefteri.OKU_TEXT");
                startActivity(intent);

            }
        });


        // A long press opens a two-item menu: index 0 deletes after a confirmation, index 1 opens
        // editReading.
        saved_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(Add_Text.this);
                final ListView option_list = new ListView(context);


                String[] options = {getString(R.string.sil), getString(R.string.edit)   };
                ArrayAdapter<String> secenek = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, options);
                option_list.setAdapter(secenek);
                mBuilder.setView(option_list);
                final AlertDialog alertDialog = mBuilder.create();
                alertDialog.show();

                option_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View arg1, final int position1, long arg3) {
                        // position1 is the chosen option's index; position, captured from the long
                        // press, is the reading's index.
                        if (position1==0) {

                            AlertDialog.Builder dialog_alert = new AlertDialog.Builder(context);
                            dialog_alert.setTitle(getString(R.string.dikkat));
                            dialog_alert.setIcon(R.drawable.ic_warning_red_500_48dp);
                            dialog_alert.setCancelable(true);
                            dialog_alert.setMessage(getString(R.string.metin_silinecek));

                            dialog_alert.setPositiveButton(getString(R.string.sil),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The reading is reloaded by id, so its Dr_id comes
                                            // from the stored row before the row is deleted.
                                            reading_obj readingObj=data_source_reading.get_reading_via_id(list_of_readingObjs.get(position).getId());
                                            // A non-empty Dr_id is kept in "deleted_readings"
                                            // before removal; a reading with an empty Dr_id is
                                            // only removed from the data source.
                                            if(!readingObj.getDr_id().isEmpty()){
                                                // Copied into a new HashSet because the set returned
                                                // by getStringSet must not be modified; commit
                                                // writes synchronously before the row is deleted.
                                                Set<String> deleted_readings_list=new HashSet<String>(veri_sozluk.getStringSet("deleted_readings",new HashSet<String>()));
                                                deleted_readings_list.add(readingObj.getDr_id());
                                                editor_sozluk.putStringSet("deleted_readings",deleted_readings_list).commit();
                                            }
                                            data_source_reading.delete(readingObj);
                                            // The list refreshes before the option menu closes;
                                            // the confirmation dialog closes itself after the
                                            // button press.
                                            reflesh();
                                            alertDialog.dismiss();
                                            Toast_goster(getString(R.string.silindi));


                                        }
                                    });
                            dialog_alert.setNegativeButton(getString(R.string.vazgec),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            // Cancelling also closes the option menu behind the
                                            // confirmation.
                                            alertDialog.dismiss();

                                        }
                                    });
                            
                            dialog_alert.create().show();


                        }
                       else if (position1==1) {
                            // The menu closes first, then editReading opens its own dialog.
                            alertDialog.dismiss();
                            editReading(list_of_readingObjs.get(position));

                        }

                    }
                });

                // Returning true consumes the long press, so the short-click handler does not also
                // open the text.
                return true;
            }
        });



    }


    /**
     * Same dialog as the add button, prefilled from the reading; saving changes the given object
     * and writes it back with update_reading instead of adding a new row.
     */
    void editReading(final reading_obj readingObj) {


        // lp is reassigned to params identical to those made in onCreate; both dialogs share the
        // field.
        lp = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        AlertDialog.Builder editalert = new AlertDialog.Builder(context);
        editalert.setTitle(getString(R.string.yazi_ekle2));
        editalert.setCancelable(true);

        ScrollView scrollView=new ScrollView(context);
        LinearLayout linearLayout=new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);


        final EditText title_text_edit=new EditText(context); //Insert text box widget
        title_text_edit.setHint(getString(R.string.baslik));
        title_text_edit.setLayoutParams(lp);
        title_text_edit.setInputType(InputType.TYPE_CLASS_TEXT);
        title_text_edit.setText(readingObj.getTitle());

        linearLayout.addView(title_text_edit);

        final EditText text_edit_all=new EditText(context); //Insert text box widget
        text_edit_all.setHint(getString(R.string.metni_buraya));
        text_edit_all.setLayoutParams(lp);
        // Stored "<br/>" markers turn back into newlines for editing; saving converts them again.
        text_edit_all.setText(readingObj.getContent().replace("<br/>","\n"));
        linearLayout.addView(text_edit_all);


        title_text_edit.post(new Runnable() {

            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.showSoftInput(title_text_edit, InputMethodManager.SHOW_IMPLICIT);
                }catch (Exception e){  }
            }
        });

        editalert.setPositiveButton(getString(R.string.kaydet), null);


        editalert.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        //Scrollview contains LinearLayout, LinearLayout is for two edit text
        scrollView.addView(linearLayout);
        editalert.setView(scrollView);

        final AlertDialog yeni_alert=editalert.create();
        yeni_alert.show();
        yeni_alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((bastan_soldan_bosluk_sil(title_text_edit.getText().toString()).equals(""))) {
                    Toast_goster(getString(R.string.baslik_giriniz));
                } else if (bastan_soldan_bosluk_sil(text_edit_all.getText().toString()).equals("")) {
                    Toast_goster(getString(R.string.parca_giriniz));
                } else {

                    // The object is changed in place; it comes from list_of_readingObjs, which
                    // reflesh replaces afterwards.
                    readingObj.setTitle(bastan_soldan_bosluk_sil(title_text_edit.getText().toString()));
                    readingObj.setContent((bastan_soldan_bosluk_sil(text_edit_all.getText().toString().replace("\n","<br/>"))));

                    data_source_reading.update_reading(readingObj);
                    yeni_alert.dismiss();
                    Toast_goster(getString(R.string.kaydedildi));
                    reflesh();
                }


            }
        });

    }

    /**
     * Closes the data source; any exception from close is ignored so super.onDestroy still runs.
     */
    public void onDestroy(){
        try {
            data_source_reading.close();
        }catch (Exception e){
        }

        super.onDestroy();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow acts like back; super is still called afterwards and its
                // result returned.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
