/*
 * A single shared Retrofit client that sends a word with an MD5 signature to a search service and
 * turns the reply into flat string lists for a TranslationData callback. Found words become (term,
 * type label, category) triples behind a leading count, with en->tr records before the others.
 * Otherwise suggestions or an error message are passed on.
 */
package com.sylavan.ingilizcekelimedefteri;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Translator {

    /**
     * Created on the first getInstance call, with no locking around creation.
     */
    private static Translator instance;
    /**
     * Appended to the word before hashing to form the request signature.
     */
    private final String CODE = "YOUR_API_CODE";
    private final String BASE_URL = "http://ws.sylavan.com/SylavanSearchServiceV4.svc/";

    private Service service;

    /**
     * Gson converts the request and the ServiceResult response.
     */
    private Translator() {
        service = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Service.class);
    }

    public static Translator getInstance() {
        if (instance == null) {
            instance = new Translator();
        }
        return instance;
    }

    public void translate(String word, final TranslationData translationCallback) {
        int charachterSize = 500;
        // Words longer than 500 characters are rejected with onError(" ") and no request is sent.
        if (word.length() > charachterSize){
            translationCallback.onError(" ");
        }
        else {
            service.search(new SearchRequest(word, md5(word))).enqueue(new Callback<ServiceResult>() {

                @Override
                public void onResponse(Call<ServiceResult> call, Response<ServiceResult> response) {
                    if (response.isSuccessful()) {
                        List<String> onesideData = new ArrayList<>();//Sadece bulabildiği tarafı listeleyen array
                        List<String> otherSideData = new ArrayList<>();//Bulabildiği taraf dışındaki arraylist
                        onesideData.add("0");
                        ServiceResult serviceResult = response.body();
                        // Voice URLs are delivered before the isFound check, whatever the result.
                        translationCallback.onVoice(serviceResult.result.voiceURLs);
                        // 1 means found and 0 means not found. Any other value produces no further
                        // callback.
                        if (serviceResult.result.isFound == 1) {
                            int countemp = 0;   //en->tr kayıtlarının sayısı
                            for (ServiceResult.TermRecord result : serviceResult.result.results) {
                                String termemp1 = result.term;  //kaydın terimini tutar
                                String term1 = "";              //termin gösteriminde olan kodu tutar örnek [adv.]
                                String term2 = "";              //termin gösteriminde olan kodu tutar örnek [adv.]
                                if (result.typeTr != null) {
                                    term1 = "[" + result.typeTr + "]";
                                    term2 = "[" + result.typeEn + "]";
                                }
                                // The category text is split on " (", e.g. "X (en->tr)" gives "X"
                                // at index 0 and "en->tr)" at index 1. Index 1 must exist.
                                String[] categoryemp1 = result.categoryTr.split(" \\(");// (en->tr) (tr->en) terimleri arasından ayıklama işlemi başlangıcı
                                String[] categoryemp2 = result.categoryEn.split(" \\(");
                                // en->tr records use the Turkish type label and category, and the
                                // other records use the English ones.
                                if (categoryemp1[1].contains("en->tr")) {
                                    onesideData.add(termemp1);
                                    onesideData.add(term1);
                                    onesideData.add(categoryemp1[0]);
                                    countemp += 1;
                                } else {
                                    otherSideData.add(termemp1);
                                    otherSideData.add(term2);
                                    otherSideData.add(categoryemp2[0]);
                                }//Burada ise Türkçe'den İngilizce'ye olan terimler toplanır
                            }
                            // With no en->tr records, slot 0 holds the count of other triples,
                            // e.g. 6 items become "2".
                            if (countemp == 0) {
                                onesideData.set(0, "" + (otherSideData.size() / 3));
                                onesideData.addAll(otherSideData);
                                translationCallback.onSuccesstr(onesideData); //sadece tr->en sonuçları aktarılır
                            } else {
                                onesideData.addAll(otherSideData);
                                // For example, 3 en->tr and 2 other records give "5" in slot 0,
                                // and size 2 tells the receiver where the second group starts.
                                onesideData.set(0, "" + (countemp + otherSideData.size() / 3));//her kayıt 3 öğeden oluşur
                                translationCallback.onSuccess(onesideData, otherSideData.size() / 3);// burada ikiside aktarılır

                            }
                        } else if (serviceResult.result.isFound == 0) { //Eğer kelime bulunamamışsa
                            List<String> suggestions = serviceResult.result.suggestions;
                            if (suggestions.size() == 0) {
                                translationCallback.onError("Not Found!");
                            } else {
                                translationCallback.onSuggest(suggestions);
                            }
                        }
                    } else {
                        translationCallback.onError("Error!");
                    }
                }

                @Override
                public void onFailure(Call<ServiceResult> call, Throwable t) {
                    // Transport or conversion failures pass along the throwable's message.
                    translationCallback.onError(t.getMessage());
                }
            });
        }
    }

    /**
     * Hashes the UTF-8 bytes of the word plus CODE. "%032x" restores leading zeros that BigInteger
     * drops, so the result is always 32 lowercase hex digits, or "" if MD5 is unavailable.
     */
    private String md5(String toEncrypt) {
        toEncrypt = toEncrypt + CODE;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(Charset.forName("UTF-8").encode(toEncrypt));
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception ignored) {
            return "";
        }
    }
}
