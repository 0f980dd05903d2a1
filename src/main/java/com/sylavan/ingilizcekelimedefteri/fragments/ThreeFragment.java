/*
 * Shows the reading categories as eight image buttons. Each tap records the chosen category number
 * and starts the titles screen through an implicit action intent. The ad container is kept in a
 * static field so other classes can reach it.
 */
package com.sylavan.ingilizcekelimedefteri.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.sylavan.ingilizcekelimedefteri.R;
import com.sylavan.ingilizcekelimedefteri.Variables;

public class ThreeFragment extends Fragment {
    /**
     * Static, so it holds the layout of the most recently created view and is reassigned on every
     * onCreateView.
     */
    public static LinearLayout forAdd2;

    ImageView[] kategoriler;
    //Sharedpreferences
    SharedPreferences veri_sozluk;
    SharedPreferences.Editor editor_sozluk;
    static final String filename = "dosya_sozluk";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.oku_tab3, container, false);

        //Dosya ayarı
        veri_sozluk = getActivity().getSharedPreferences(filename, Context.MODE_PRIVATE);
        editor_sozluk = veri_sozluk.edit();

        //İlk açılışta gerekenler
        kategoriler = new ImageView[8];
        kategoriler[0] = (ImageView)view.findViewById(R.id.tech);//A
        kategoriler[1] = (ImageView)view.findViewById(R.id.joke);//B
        kategoriler[2] = (ImageView)view.findViewById(R.id.culture);//C
        kategoriler[3] = (ImageView)view.findViewById(R.id.health);//D
        kategoriler[4] = (ImageView)view.findViewById(R.id.literatue);//E
        kategoriler[5] = (ImageView)view.findViewById(R.id.art);//F
        kategoriler[6] = (ImageView)view.findViewById(R.id.biography);//G
        kategoriler[7] = (ImageView)view.findViewById(R.id.others);//H

        forAdd2 = (LinearLayout)view.findViewById(R.id.forAd2);

        for(int i = 0; i<8;i++){
            // A final copy is needed because the anonymous listener cannot capture the changing
            // loop variable. The first image gets 0 and the last gets 7.
            final int category = i;
            kategoriler[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Seçilen kategori dosyası için
                    Variables.acilan_kat = category;

                    // Implicit intent by action string; the system picks the activity whose intent
                    // filter declares this action.
                    Intent i = new Intent("com.sylavan.ingilizcekelimedefteri.OKU_BASLIKLAR");
                    startActivity(i);

                }
            });
        }

        return view;
    }
}
