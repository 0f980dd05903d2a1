/*
 * Builds the study tab, which has buttons for the word lists, flashcards, multiple-choice,
 * listening and notes screens, plus a question-direction choice. onCreate reads the stored
 * language number from the shared preferences file and passes it to GlobalUtils.setLocale before
 * the view is built. onCreateView then inflates the layout, restores the saved direction into two
 * radio buttons and saves any new choice when one is tapped. Each study button starts its screen
 * with an implicit intent naming an action string.
 */
package com.sylavan.ingilizcekelimedefteri.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.sylavan.ingilizcekelimedefteri.GlobalUtils;
import com.sylavan.ingilizcekelimedefteri.R;

public class TwoFragment extends Fragment {

    Button listeler_button;
    Button flashcard_button;
    Button secmeli_button;
    Button ses_giris_button;
    Button notesButton;
    /**
     * Static, so the reference lasts beyond this fragment instance and is reassigned each time the
     * view is inflated.
     */
    public static LinearLayout forAd1;

    //Dosya ile ilgili
    SharedPreferences veri_sozluk;
    SharedPreferences.Editor editor_sozluk;
    static final String filename = "dosya_sozluk";

    GlobalUtils globalUtils;
    Context context;

    /**
     * onCreate runs before onCreateView, so veri_sozluk is ready when onCreateView reads from it.
     * The locale is applied before super.onCreate and before any view is inflated.
     */
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity();
        globalUtils = new GlobalUtils(context);
        veri_sozluk = getActivity().getSharedPreferences(filename, Context.MODE_PRIVATE);
        int lang = veri_sozluk.getInt("lang_spinner", 0);
        globalUtils.setLocale(lang, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.calis_tab2, container, false);

        //Dosya ayarı
        editor_sozluk = veri_sozluk.edit();

        RadioButton ing_to_tr_radio_button = (RadioButton)view.findViewById(R.id.ing_tur);
        RadioButton tr_to_ing_radio_button = (RadioButton)view.findViewById(R.id.tur_ing);

        // A missing key reads as 0, the English-to-Turkish direction.
        int soru_tercihi = veri_sozluk.getInt("sorma_tercihi",0);

        listeler_button = (Button)view.findViewById(R.id.lists_button);
        flashcard_button = (Button)view.findViewById(R.id.flashcard_button);
        secmeli_button = (Button)view.findViewById(R.id.secmeli_button);
        ses_giris_button = (Button)view.findViewById(R.id.sesten_tani_giris_button);
        notesButton = view.findViewById(R.id.notes_button);

        forAd1 = (LinearLayout)view.findViewById(R.id.forAd1);

        //Radio butonların durum ayarı
        if(soru_tercihi == 0){
            ing_to_tr_radio_button.setChecked(true);
        }else if(soru_tercihi ==1){
            tr_to_ing_radio_button.setChecked(true);
        }

        ing_to_tr_radio_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit writes to disk synchronously, so the choice is saved the moment the
                // button is tapped.
                editor_sozluk.putInt("sorma_tercihi",0);
                editor_sozluk.commit();
            }
        });
        tr_to_ing_radio_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor_sozluk.putInt("sorma_tercihi",1);
                editor_sozluk.commit();
            }
        });
        //Listeler butonu
        listeler_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Implicit intent by action string; the target is whichever activity declares this
                // action in its intent filter. The four buttons below work the same way.
                Intent i = new Intent("com.sylavan.ingilizcekelimedefteri.LISTELER");
                startActivity(i);
            }
        });
        //Flashcard oyunu
        flashcard_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent("com.sylavan.ingilizcekelimedefteri.FLASHCARDS");
                startActivity(i);
            }
        });
        //Çoktan seçmeli oyun
        secmeli_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent("com.sylavan.ingilizcekelimedefteri.COKTANSECMELI");
                startActivity(i);
            }
        });
        //Dinlediğin kelimeyi algılama oyunu
        ses_giris_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent("com.sylavan.ingilizcekelimedefteri.SESTEN_TANIMA");
                startActivity(i);
            }
        });
        //Dersten aldığı notları oku
        notesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent("com.sylavan.ingilizcekelimedefteri.LECTURENOTES");
                startActivity(i);
            }
        });

        return view;
    }
}
