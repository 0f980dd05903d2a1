/*
 * Lists the titles of the reading texts in one category, whose index comes from
 * Variables.acilan_kat, newest first, and opens a chosen text in the reading screen. Titles are
 * first read from the local reading database. With a connection, the Firebase node
 * reading/k<category>/titles is scanned for titles not yet stored, and each new title is saved
 * locally with empty content before the list is built. Tapping a row maps it back to its stored
 * position and downloads the text from texts/r<position> only if its stored content is empty; it
 * then saves the text, marks the title with a check mark, puts the record id in
 * Variables.acilan_text_id and starts the OKU_TEXT screen. Without a connection only stored titles
 * are shown, and a download is tried only if the connection is back when a row is tapped.
 */
package com.sylavan.ingilizcekelimedefteri;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sylavan.ingilizcekelimedefteri.reading_db.data_source_reading;
import com.sylavan.ingilizcekelimedefteri.reading_db.reading_obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Oku_Basliklar extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Root of the default Firebase database; every read below goes under the "reading" child.
     */
    DatabaseReference mRootref = FirebaseDatabase.getInstance().getReference();
    ActionBar actionBar;
    List<String> basliklar;
    ListView text_list;
    /**
     * acilan_kat is the category index; ismi_inen_sayisi counts the titles known for it and grows
     * as remote titles are appended, and it is also used to turn reversed row numbers back into
     * stored positions.
     */
    int acilan_kat,ismi_inen_sayisi;
    List<reading_obj> list_of_readingObjs;
    ProgressDialog progressDialog;
    String gelen_text;
    Toast toast;
    private PublisherAdView mAdView;
    SharedPreferences veri_sozluk;
    SharedPreferences.Editor editor_sozluk;
    LinearLayout.LayoutParams layoutParams;
    NetworkInfo activeNetwork;
    ConnectivityManager cm;
    /**
     * A stored theme value of 0 selects the dark theme; any other value keeps the default theme.
     */
    int theme = 1;
    data_source_reading dataSourceReading;
    static final String filename = "dosya_sozluk";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // The theme must be read and applied before super.onCreate and setContentView, otherwise
        // the views are inflated with the default theme.
        veri_sozluk = getSharedPreferences(filename, MODE_PRIVATE);//veriler icin bir xml oluuturuyoruz
        theme = veri_sozluk.getInt("theme",1);
        if(theme == 0)
            this.setTheme(R.style.MyDarkMaterialTheme);
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oku_basliklar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        dataSourceReading = new data_source_reading(this);
        // The database stays open for the activity's lifetime and is closed in onDestroy.
        dataSourceReading.open();
        editor_sozluk = veri_sozluk.edit();
        // A placeholder toast, so Toast_goster always has an earlier toast to cancel.
        toast = Toast.makeText(getApplicationContext(),"",Toast.LENGTH_SHORT);


        basliklar = new ArrayList<>();
        progressDialog = new ProgressDialog(Oku_Basliklar.this);
        progressDialog.setMessage(getString(R.string.yukleniyor));
        // Cancelling the loading dialog, for example with back, leaves the screen instead of
        // showing a half-loaded list.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        progressDialog.show();
        text_list = (ListView) findViewById(R.id.text_list);




        mAdView = findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);//reklamin yuklenmesini bekleyip yuklendikten sonra gorunur yapiyoruz
            }
        });

        acilan_kat = Variables.acilan_kat;

        // The position of each record in this list is used both as an index here and as the number
        // in the remote "t" and "r" keys, so the stored order has to match the remote numbering.
        list_of_readingObjs = dataSourceReading.get_all_reading_in_a_cat(acilan_kat);//veritabanindaki bu katdaki bütün textleri aliyoruz
        ismi_inen_sayisi = list_of_readingObjs.size();

        // Categories 0 to 7 get a fixed English title; any other index keeps the default action
        // bar title.
        switch (acilan_kat)//baslik olarak kategori ismi veriyoruz
        {
            case 0:actionBar.setTitle("Technology");
                break;
            case 1:actionBar.setTitle("Science");
                break;
            case 2:actionBar.setTitle("Culture");
                break;
            case 3:actionBar.setTitle("Health");
                break;
            case 4:actionBar.setTitle("Literature");
                break;
            case 5:actionBar.setTitle("Art");
                break;
            case 6:actionBar.setTitle("Biography");
                break;
            case 7:actionBar.setTitle("Others");
                break;
            default:
                break;
        }



        // Content is empty until a text has been downloaded; the check mark becomes part of the
        // displayed string, so basliklar holds display text only.
        for(int a = 0;a<ismi_inen_sayisi;a++)//eger daha önce bu textin icerigini indirmissek basina bir tik koyuyoruz
        {
            if(list_of_readingObjs.get(a).getContent().equals(""))
                basliklar.add(list_of_readingObjs.get(a).getTitle());
            else
                basliklar.add("\u2714" + list_of_readingObjs.get(a).getTitle());
        }


        layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);//internetin olup olmadigini anliamk icin
        activeNetwork = cm.getActiveNetworkInfo();


        // The connection is checked once, when the screen is created; isConnectedOrConnecting also
        // accepts a connection that is still being set up.
        if(activeNetwork != null && activeNetwork.isConnectedOrConnecting())//internet varsa bu textlerin basliklarini cekiyoruz
        {
            mRootref.child("reading").child("k"+acilan_kat).child("titles")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            try{
                                // Remote keys run t0, t1 and so on, and the scan starts at the
                                // first index not stored yet; with 3 stored titles it reads t3, t4
                                // and stops at the first missing key.
                                DataSnapshot dataSnapshot2 =dataSnapshot.child("t"+ismi_inen_sayisi);

                                String title;
                                int i = ismi_inen_sayisi;
                                while(dataSnapshot2.exists())
                                {
                                    title = dataSnapshot2.getValue(String.class);
                                    basliklar.add(title);


                                    dataSourceReading.add_reading(acilan_kat,title,"");//database kaydediyoruz

                                    i++;
                                    dataSnapshot2 = dataSnapshot.child("t"+i);
                                    ismi_inen_sayisi++;
                                }

                                // Reloaded so the newly added records, with their database ids,
                                // are in the list the click handler indexes.
                                list_of_readingObjs = dataSourceReading.get_all_reading_in_a_cat(acilan_kat);


                                // Titles were collected in stored order; reversing them puts the
                                // newest first on screen.
                                Collections.reverse(basliklar);
                                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(Oku_Basliklar.this,android.R.layout.simple_list_item_1,basliklar);
                                text_list.setAdapter(adapter);

                                text_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {


                                        // Turns the row number back into a stored position: with
                                        // 10 titles, tapping row 0 gives 9, the last stored
                                        // record, which is also the remote "r" key read below.
                                        final int pos =ismi_inen_sayisi - i - 1;
                                        progressDialog.show();
                                        gelen_text = list_of_readingObjs.get(pos).getContent();

                                        if(gelen_text.equals(""))//bu textin icerigi daha önce indirilmemis mi
                                            mRootref.child("reading").child("k"+acilan_kat).child("texts").child("r"+pos)
                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                            try{
                                                                // The text is kept both in memory and in the
                                                                // database, so a later tap opens it without a
                                                                // network request.
                                                                gelen_text = dataSnapshot.getValue(String.class);
                                                                list_of_readingObjs.get(pos).setContent(gelen_text);//listede kaydediyoruz

                                                                dataSourceReading.update_reading(list_of_readingObjs.get(pos));//database kaydediyoruz

                                                                // The reading screen reads the chosen record through
                                                                // this static id, so it is set before the activity
                                                                // starts.
                                                                Variables.acilan_text_id = list_of_readingObjs.get(pos).getId();

                                                                try{progressDialog.dismiss();}catch (Exception e){}

                                                                // i is the tapped row in the displayed list, so the
                                                                // check mark goes on the same row the user chose.
                                                                basliklar.set(i,"\u2714"+basliklar.get(i));//text indilince bir tiki koyuyoruz
                                                                adapter.notifyDataSetChanged();
                                                                // The reading screen is started by its action string
                                                                // and resolved through an intent filter with this
                                                                // action.
                                                                Intent intent = new Intent("com.sylavan.ingilizcekelimedefteri.OKU_TEXT");
                                                                startActivity(intent);



                                                            }catch (Exception e){}

                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                                            try{progressDialog.dismiss();}catch (Exception e){}
                                                            Toast_goster(getString(R.string.hata_oldu));
                                                        }
                                                    });
                                        else
                                        {
                                            Variables.acilan_text_id = list_of_readingObjs.get(pos).getId();
                                            try{progressDialog.dismiss();}catch (Exception e){}
                                            Intent intent = new Intent("com.sylavan.ingilizcekelimedefteri.OKU_TEXT");
                                            startActivity(intent);

                                        }


                                    }
                                });

                                // The dialog is hidden only once the list and its click handler
                                // are in place.
                                progressDialog.dismiss();
                            }
                            catch (Exception e){}

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            // If the titles cannot be read, the dialog closes and an error toast
                            // is shown; the list stays empty.
                            try{progressDialog.dismiss();}catch (Exception e){}
                            Toast_goster(getString(R.string.hata_oldu));
                        }
                    });
        }



        else //internet yoksa sadece daha önceki basliklari cekiyoruz
        {
            // Offline with no stored titles, nothing can be shown, so the screen closes with a
            // connection warning.
            if(ismi_inen_sayisi == 0) {
                this.finish();
                Toast_goster(getString(R.string.internet_uyari));
            }


            Collections.reverse(basliklar);
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(Oku_Basliklar.this,android.R.layout.simple_list_item_1,basliklar);
            text_list.setAdapter(adapter);

            text_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {


                    final int pos =ismi_inen_sayisi - i - 1;
                    progressDialog.show();
                    gelen_text = list_of_readingObjs.get(pos).getContent();
                    // The connection is checked again at tap time, so a text can still be
                    // downloaded if the network returned after the screen opened.
                    activeNetwork = cm.getActiveNetworkInfo();
                    boolean is_connected = true;
                    if(activeNetwork == null || !activeNetwork.isConnectedOrConnecting())
                        is_connected = false;

                    if(gelen_text.equals(""))
                        if(is_connected)
                        {
                            mRootref.child("reading").child("k"+acilan_kat).child("texts")
                                    .child("r"+pos).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            try{
                                                gelen_text = dataSnapshot.getValue(String.class);
                                                list_of_readingObjs.get(pos).setContent(gelen_text);
                                                dataSourceReading.update_reading(list_of_readingObjs.get(pos));
                                                Variables.acilan_text_id = list_of_readingObjs.get(pos).getId();

                                                basliklar.set(i,"\u2714"+basliklar.get(i));
                                                adapter.notifyDataSetChanged();
                                                try{progressDialog.dismiss();}catch (Exception e){}
                                                Intent intent = new Intent("com.sylavan.ingilizcekelimedefteri.OKU_TEXT");
                                                startActivity(intent);


                                            }catch (Exception e){}

                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            try{progressDialog.dismiss();}catch (Exception e){}
                                            Toast_goster(getString(R.string.hata_oldu));
                                        }
                                    });

                        }
                        else
                        {
                            // The text is not downloaded and there is no connection: warn and stay
                            // on the list.
                            Toast_goster(getString(R.string.internet_uyari));
                            try{progressDialog.dismiss();}catch (Exception e){}

                        }

                    else
                        {
                            // A text that was already downloaded opens from local storage, with no
                            // network needed.
                            Variables.acilan_text_id = list_of_readingObjs.get(pos).getId();
                            try{progressDialog.dismiss();}catch (Exception e){}
                            Intent intent = new Intent("com.sylavan.ingilizcekelimedefteri.OKU_TEXT");
                            startActivity(intent);

                        }


                }
            });
            // The offline list is built without waiting on a network call, so the dialog can be
            // hidden right away.
            try{progressDialog.dismiss();}catch (Exception e){}



        }

    }


    /**
     * Cancels the previous toast before showing the new one, so quick messages replace each other
     * instead of queueing.
     */
    void Toast_goster(String mesaj)
    {
        toast.cancel();
        toast = Toast.makeText(getApplicationContext(),mesaj,Toast.LENGTH_SHORT);
        toast.show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {

        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Closes the database opened in onCreate; any error while closing is ignored.
        try{dataSourceReading.close();}catch (Exception e){}
        super.onDestroy();
    }

}
