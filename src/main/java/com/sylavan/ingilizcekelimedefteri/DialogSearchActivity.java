package com.sylavan.ingilizcekelimedefteri;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.sylavan.ingilizcekelimedefteri.fragments.OneFragment;

import java.util.Arrays;

public class DialogSearchActivity extends AppCompatActivity {
    int theme;
    SharedPreferences veri_sozluk;
    final static String filename="dosya_sozluk";
    Context context;
    GlobalUtils globalUtils;
    OneFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // The theme is set before super.onCreate so that it takes effect. Only a stored 0 selects
        // the dark window style.
        veri_sozluk = getSharedPreferences(filename, 0);
        theme=veri_sozluk.getInt("theme",1);
        if (theme==0){ setTheme(R.style.MyNewWindowDarkTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_search);
        context=this;
        globalUtils= new GlobalUtils(context);
        fragment=savedInstanceState==null?new OneFragment():(OneFragment)getSupportFragmentManager().findFragmentById(R.id.dialog_search);

        //text selected in another app and sent with the process text action
        String processText=getProcessText();
        // Sources are tried in a fixed order: process text, then "searched_term", then a shared
        // EXTRA_TEXT, then "edited_term_id", then "selected_list_id". Only the first one present
        // is applied to the fragment.
        if(!processText.isEmpty()){
            fragment.searchedTerm=processText;
        }
        else {
            //text sent from notification or other sources
            String intentText=getIntentExtraText("searched_term");
            if(!intentText.isEmpty()){
                fragment.searchedTerm=intentText;
            }
            else {
                //text sent from another app with share option
                String shareText=getIntentExtraText(Intent.EXTRA_TEXT);
                if(!shareText.isEmpty()){
                    fragment.searchedTerm=shareText;
                }
                else {
                    //when user wants to edit a term
                    int edit_id=getIntent().getIntExtra("edited_term_id",-1);
                    // -1 is the sentinel for a missing id, so an explicit id of -1 is treated as
                    // no edit.
                    if(edit_id!=-1){
                        fragment.editedTermId=edit_id;
                    }else{
                        //if selected list id is not -1 then terms are saved into that list


                        int selected_list_id=getIntent().getIntExtra("selected_list_id",-1);
                        if(selected_list_id!=-1){
                            fragment.autoSaveInListId=selected_list_id;
                            String toolText =getIntentExtraText("tool_text");
                            if(!toolText.isEmpty()){
                                //newline-separated terms passed with the 'tool_text' key

                                fragment.toolTermsList.addAll(Arrays.asList(toolText.split("\n")));


                            }
                        }


                    }

                }
            }

        }

        // The fragment's fields are all set before it is committed (after a rotation, on the restored
        // fragment before it makes its view), so they are in place when the fragment starts.
        if(savedInstanceState==null) getSupportFragmentManager().beginTransaction().add(R.id.dialog_search,fragment).commit(); //load fragment into dialog_search layout

    }

    @Override
    protected void onDestroy() { //shut down voice class when activity destroyed
        super.onDestroy();
        fragment.voiceClass.shutDown();
    }

    String getProcessText(){
        try{
            // EXTRA_PROCESS_TEXT is only read on API 23 and above. Below that, and when the extra
            // is missing (null throws on toString), this returns "".
            if(Build.VERSION.SDK_INT>22){
                CharSequence selectedText=getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
                return selectedText.toString().trim();
            }
        }catch (Exception e){
        }
        return "";

    }
    /**
     * Never returns null. A missing key or a failed read gives "", which callers treat as absent.
     * The value is not trimmed.
     */
    String getIntentExtraText(String key){
        //Gets a string extra of the intent, empty if missing
            String text;
            try {
                text=getIntent().getStringExtra(key);
            }catch (Exception e){
                return "";
            }
            if(text==null){return "";}
            else{return  text;}
    }
}
