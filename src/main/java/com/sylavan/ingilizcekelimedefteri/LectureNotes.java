/*
 * Shows the stored notes as a list of titles and lets the user add, read, edit and delete them
 * through dialogs, all backed by one DataSourceNotes opened in onCreate and closed in onDestroy.
 * reflesh reloads list_of_notes and rebuilds the adapter and both list listeners. Deleting and
 * saving both end by calling it, so a list position indexes list_of_notes directly. noteDialog
 * serves both adding and editing and chooses between them by the note's id. Deleting a note that
 * has a Drive id also records that id in the deleted_notes set of the shared preferences.
 */
package com.sylavan.ingilizcekelimedefteri;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.sylavan.ingilizcekelimedefteri.notes_db.DataSourceNotes;
import com.sylavan.ingilizcekelimedefteri.notes_db.noteObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The lecture notes screen, opened by the Notes button of the study tab: lists the note titles,
 * adds a note (title and content), opens one to read and edit it, and deletes one. Built like
 * Add_Text, which does the same for the user's own texts.
 */
public class LectureNotes extends AppCompatActivity {

    /**
     * The dosya_sozluk preference file; here it supplies the theme and holds the deleted_notes
     * set.
     */
    SharedPreferences veri_sozluk;
    /**
     * 0 selects the dark theme; a missing key reads as 1, the default theme.
     */
    int theme =0;
    DataSourceNotes dataSourceNotes;
    SharedPreferences.Editor editor_sozluk;
    ActionBar actionBar;
    Toolbar toolbar;
    ListView saved_list;
    TextView uyari;
    /**
     * Kept so Toast_goster can cancel the message still showing before it shows the next one.
     */
    Toast toast;

    ArrayAdapter<String> adapter;
    Context context;

    FloatingActionButton fab;
    /**
     * Full width and content height, shared by both fields that noteDialog builds.
     */
    LinearLayout.LayoutParams lp;
    /**
     * Replaced on each reflesh and kept in the same order as the titles in the adapter, so a
     * tapped position is an index into it.
     */
    List<noteObj> list_of_notes=new ArrayList<>();


    final static String filename="dosya_sozluk";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Mode 0 is MODE_PRIVATE. The theme is read and applied before super.onCreate and
        // setContentView, because a theme set after the views are inflated would not style them.
        veri_sozluk = getSharedPreferences(filename, 0);
        theme=veri_sozluk.getInt("theme",1);
        if (theme==0){ setTheme(R.style.MyDarkMaterialTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lecture_notes);
        dataSourceNotes=new DataSourceNotes(this);
        // The database must be open before reflesh below, which queries it at once.
        dataSourceNotes.open();

        context= this;
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar= getSupportActionBar();
        // The up arrow reaches onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.main_study_notes));

        // An empty toast is made up front so the first call to Toast_goster has something to
        // cancel.
        toast= Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        editor_sozluk = veri_sozluk.edit();

        fab= (FloatingActionButton)findViewById(R.id.add_float_button);
        saved_list=(ListView)findViewById(R.id.add_listView);
        uyari=(TextView)findViewById(R.id.metin_yok);

        lp = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty note (id 0) makes the dialog add instead of update.
                noteDialog(new noteObj(0, 1, "", ""));
            }
        });


        // Fills the list on start; each later change calls reflesh again.
        reflesh();


    }


    /**
     * Cancelling first makes a new message replace the visible one instead of waiting behind it.
     */
    void Toast_goster(String text){
        toast.cancel();
        toast= Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
    /**
     * Reloads the notes and builds a new adapter and new listeners on every call, rather than
     * updating the old adapter. If getTitles returns A, B, C, the list shows C, B, A. Tapping
     * position 0 then opens C, because the titles are built from the reversed list_of_notes.
     */
    void reflesh() {

        list_of_notes=dataSourceNotes.getTitles();

        // With no notes, the uyari message is shown in place of the list; the reverse and adapter
        // steps still run on the empty list.
        if (list_of_notes.size()==0){
            uyari.setVisibility(View.VISIBLE);
            saved_list.setVisibility(View.GONE);
        }else{
            uyari.setVisibility(View.GONE);
            saved_list.setVisibility(View.VISIBLE);

        }

        // getTitles puts notes not yet synced (sort 1) last; reversed, they and the newest come
        // first, and a list position still indexes list_of_notes directly.
        Collections.reverse(list_of_notes);
        List<String> list_of_titles=new ArrayList<>();
        for (noteObj note : list_of_notes) {
            list_of_titles.add(note.getTitle());
        }
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, list_of_titles);
        saved_list.setAdapter(adapter);
        saved_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                // getTitles reads no content, so the whole note is fetched by id to be shown.
                noteDialog(dataSourceNotes.getNote(list_of_notes.get(position).getId()));
            }
        });


        // A long press opens a menu of two options. Their order, delete then edit, matches the
        // position1 checks below.
        saved_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(LectureNotes.this);
                final ListView option_list = new ListView(context);


                String[] options = {getString(R.string.sil), getString(R.string.edit)   };
                ArrayAdapter<String> secenek = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, options);
                option_list.setAdapter(secenek);
                mBuilder.setView(option_list);
                // Kept final so the confirm dialog's buttons and the edit option can dismiss the
                // menu.
                final AlertDialog alertDialog = mBuilder.create();
                alertDialog.show();

                option_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View arg1, final int position1, long arg3) {
                        // Delete asks for confirmation in a second dialog; the menu stays open
                        // behind it until a button dismisses it.
                        if (position1==0) {

                            AlertDialog.Builder dialog_alert = new AlertDialog.Builder(context);
                            dialog_alert.setTitle(getString(R.string.dikkat));
                            dialog_alert.setIcon(R.drawable.ic_warning_red_500_48dp);
                            dialog_alert.setCancelable(true);
                            dialog_alert.setMessage(getString(R.string.notes_will_delete));

                            dialog_alert.setPositiveButton(getString(R.string.sil),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // position is the long-pressed row, captured when the
                                            // menu opened; the full note is read by id for its
                                            // Drive id and row id.
                                            noteObj note=dataSourceNotes.getNote(list_of_notes.get(position).getId());
                                            // A note already on Drive is queued in deleted_notes,
                                            // which the sync reads to delete its file there.
                                            if(!note.getDr_id().isEmpty()){
                                                // The set from getStringSet is copied into a new
                                                // HashSet before adding, since the returned instance
                                                // must not be modified. commit writes it
                                                // synchronously, before the row is deleted.
                                                Set<String> deleted_notes_list=new HashSet<String>(veri_sozluk.getStringSet("deleted_notes",new HashSet<String>()));
                                                deleted_notes_list.add(note.getDr_id());
                                                editor_sozluk.putStringSet("deleted_notes",deleted_notes_list).commit();
                                            }
                                            // reflesh after the delete removes the title, and
                                            // shows uyari when this was the last note.
                                            dataSourceNotes.delete(note.getId());
                                            reflesh();
                                            alertDialog.dismiss();
                                            Toast_goster(getString(R.string.silindi));


                                        }
                                    });
                            dialog_alert.setNegativeButton(getString(R.string.vazgec),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancel closes the confirm dialog and the menu behind
                                            // it.
                                            dialog.cancel();
                                            alertDialog.dismiss();

                                        }
                                    });

                            dialog_alert.create().show();


                        }
                       else if (position1==1) {
                            // Edit closes the menu and opens the note dialog with the stored note;
                            // its id is not 0, so saving updates it.
                            alertDialog.dismiss();
                            noteDialog(dataSourceNotes.getNote(list_of_notes.get(position).getId()));

                        }

                    }
                });

                // Returning true consumes the long press, so the item click listener does not also
                // open the note.
                return true;
            }
        });



    }


    /**
     * The add dialog, filled with the note's title and content. Saving adds the note when its id
     * is 0 and otherwise writes it with updateNote, which queues it for the next sync.
     */
    void noteDialog(final noteObj note) {

        // The same title is used whether adding or editing.
        AlertDialog.Builder editalert = new AlertDialog.Builder(context);
        editalert.setTitle(getString(R.string.notes_add));
        editalert.setCancelable(true);

        // The ScrollView lets a long note scroll inside the dialog.
        ScrollView scrollView=new ScrollView(context);
        LinearLayout linearLayout=new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);


        final EditText title_text_edit=new EditText(context);
        title_text_edit.setHint(getString(R.string.baslik));
        title_text_edit.setLayoutParams(lp);
        // The title field takes one line of plain text; the content field keeps the EditText
        // default.
        title_text_edit.setInputType(InputType.TYPE_CLASS_TEXT);
        title_text_edit.setText(note.getTitle());

        linearLayout.addView(title_text_edit);

        final EditText text_edit_all=new EditText(context);
        text_edit_all.setHint(getString(R.string.notes_hint));
        text_edit_all.setLayoutParams(lp);
        text_edit_all.setText(note.getContent());
        linearLayout.addView(text_edit_all);

        // The listener is set on the real button after show(), so an empty field keeps the
        // dialog open.
        editalert.setPositiveButton(getString(R.string.kaydet), null);


        editalert.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        scrollView.addView(linearLayout);
        editalert.setView(scrollView);

        final AlertDialog yeni_alert=editalert.create();
        yeni_alert.show();
        yeni_alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are checked trimmed, so spaces alone count as empty. The title is checked
                // first, so when both are empty only the title message shows.
                if ((title_text_edit.getText().toString().trim().equals(""))) {
                    Toast_goster(getString(R.string.baslik_giriniz));
                } else if (text_edit_all.getText().toString().trim().equals("")) {
                    Toast_goster(getString(R.string.notes_enter));
                } else {

                    // The trimmed text is written into the note passed in, which is then added or
                    // updated as it is.
                    note.setTitle(title_text_edit.getText().toString().trim());
                    note.setContent(text_edit_all.getText().toString().trim());

                    // A new note takes sort 1, the value getTitles orders as not yet synced.
                    if (note.getId()==0)
                        dataSourceNotes.add_note(note);
                    else
                        dataSourceNotes.updateNote(note);
                    // The dialog closes only on this valid path; reflesh then shows the new or
                    // renamed title.
                    yeni_alert.dismiss();
                    Toast_goster(getString(R.string.kaydedildi));
                    reflesh();
                }


            }
        });

    }

    /**
     * Any exception from close is ignored, so super.onDestroy still runs.
     */
    public void onDestroy(){
        try {
            dataSourceNotes.close();
        }catch (Exception e){
        }

        super.onDestroy();
    }



    /**
     * The toolbar's up arrow acts like the back key; other items fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
