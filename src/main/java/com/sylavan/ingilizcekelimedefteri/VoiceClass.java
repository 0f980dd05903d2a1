/*
 * Plays a word aloud in English or Turkish through two TextToSpeech engines, or from a list of
 * audio URLs through MediaPlayer. Whenever a URL cannot be used, it falls back to English speech.
 * The constructor starts both engines; their init callbacks arrive later and either register
 * completion listeners or show an install prompt. speakAccentWithTerm asks Translator for voice
 * URLs and hands them to speakFromUrl, which drops to speakTTS when the index, the network or the
 * player fails. TTS completion is reported through the shared voiceInterface field, which each
 * speakTTS call replaces and stopSpeak silences, while shutDown releases the engines when the
 * owner is done.
 */
package com.sylavan.ingilizcekelimedefteri;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VoiceClass {
    /**
     * English engine, created in the constructor; its init callback sets it to null when init
     * fails and the install prompt is not shown.
     */
    private TextToSpeech enTTS;
    /**
     * Turkish engine from initTrTTS; null before that call and again after a failed or throwing
     * init, which checkTurkishAvailable reports as -5.
     */
    private TextToSpeech trTTS = null;
    /**
     * True only after the English engine initialised successfully; the Turkish engine never sets
     * it.
     */
    private boolean isTTSAvailable = false;
    private GlobalUtils globalUtils;
    private Context context;
    private SharedPreferences veri_sozluk;
    private SharedPreferences.Editor editor_sozluk;
    /**
     * Callback for the utterance now playing on either engine; both engines' done listeners read
     * this single field, so the latest speakTTS call decides who is told.
     */
    VoiceInterface voiceInterface = null;
    /**
     * Parameters passed to every speak call; the utterance id is what lets the engine report
     * completion to the registered listeners.
     */
    HashMap<String, String> map;
    /**
     * Locale used both to select the Turkish voice and to lowercase Turkish text.
     */
    Locale trLocale;


    /**
     * context is also used for dialogs and, in checkTurkishAvailable, cast to Activity, so it must
     * be an Activity where that path runs; the editor persists the don't-show choice of the
     * install prompts.
     */
    public VoiceClass(Context context, SharedPreferences veri_sozluk, SharedPreferences.Editor editor_sozluk) {
        this.context = context;
        this.veri_sozluk = veri_sozluk;
        this.editor_sozluk = editor_sozluk;
        this.globalUtils = new GlobalUtils(this.context);
        map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
        trLocale = new Locale("tr");
        // Init is asynchronous: until onInit runs with SUCCESS, isTTSAvailable stays false and
        // English requests are refused.
        this.enTTS = new TextToSpeech(this.context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                try {
                    if (status == TextToSpeech.SUCCESS) {
                        enTTS.setLanguage(Locale.ENGLISH);
                        isTTSAvailable = true;
                        // UtteranceProgressListener needs API 15, so older devices use the
                        // deprecated completion listener; both end in the same callback.
                        if(Build.VERSION.SDK_INT > 14) {
                            enTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                @Override
                                public void onStart(String s) {

                                }

                                @Override
                                public void onDone(String s) {
                                    if(voiceInterface != null){
                                        voiceInterface.onSpeechComplete();
                                    }
                                }

                                @Override
                                public void onError(String s) {

                                }
                            });
                        }else{
                            enTTS.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                                @Override
                                public void onUtteranceCompleted(String s) {
                                    if(voiceInterface != null){
                                        voiceInterface.onSpeechComplete();
                                    }
                                }
                            });
                        }

                    } else if (status == TextToSpeech.ERROR && veri_sozluk.getBoolean("show_text_warn", true)) {
                        //ses motorunu değiştir uyarısı ver
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // Shown only on ERROR while the show_text_warn preference is still true;
                        // the neutral button clears it so later inits skip the prompt.
                        builder.setMessage(context.getString(R.string.yuklemetts));
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                context.getString(R.string.yukle),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            // If no app can handle the view intent, startActivity
                                            // throws, the exception is ignored and the dialog
                                            // stays open because cancel is never reached.
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts"));
                                            context.startActivity(i);
                                            dialog.cancel();
                                        } catch (Exception e) {
                                        }
                                    }
                                });

                        builder.setNegativeButton(
                                context.getString(R.string.vazgec),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        builder.setNeutralButton(
                                context.getString(R.string.dont_show),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // commit writes the flag synchronously.
                                        editor_sozluk.putBoolean("show_text_warn", false);
                                        editor_sozluk.commit();
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // Reached on any other status, including ERROR once the warning has been
                        // turned off; later calls then see a null engine.
                        enTTS = null;
                    }
                } catch (Exception e) {

                }
            }
        });

        // Neither engine's creation waits for the other's init callback.
        initTrTTS();
    }


    /**
     * Speaks with a no-op completion callback, which also replaces any callback a previous request
     * left in the field.
     */
    public void speakTTS(String text, boolean isEnglish, float speed) {
        speakTTS(text, isEnglish, speed, new VoiceInterface() {
            @Override
            public void onSpeechComplete() {

            }
        });
    }

    public void speakTTS(String text, boolean isEnglish, float speed, VoiceInterface voiceInterface) {

        // Speech in progress on either engine is cut off so two TTS utterances do not overlap.
        if (trTTS != null && trTTS.isSpeaking())
            trTTS.stop();
        if (enTTS != null && enTTS.isSpeaking())
            enTTS.stop();
        // A muted music stream only triggers a hint; speaking still goes ahead.
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume == 0) {
            globalUtils.showToast(context.getString(R.string.ses_ac));
        }
        // This flag reflects only the English engine, so only English requests are refused until
        // English init succeeds.
        if (isEnglish && !isTTSAvailable) { //doğru motor yüklenmemiş
            globalUtils.showToast(context.getString(R.string.yuklemetts));
            return;
        }
        // A negative speed becomes 0.7, while zero and positive values pass through; for example,
        // -1 becomes 0.7 and 1.5 stays 1.5.
        if (speed < 0)
            speed = 0.7f;
        // Stored before speaking so the done listener, which reads this field, reports to this
        // request's caller.
        this.voiceInterface = voiceInterface;
        try {
            // speed is applied only to the English engine, and the Turkish engine keeps its own
            // rate; QUEUE_FLUSH drops anything still queued.
            if (isEnglish) {
                enTTS.setSpeechRate(speed);
                // Each language is lowercased with its own locale, so a Turkish "I" becomes "ı".
                enTTS.speak(text.trim().toLowerCase(Locale.ENGLISH), TextToSpeech.QUEUE_FLUSH, map);
            } else {
                trTTS.speak(text.trim().toLowerCase(trLocale), TextToSpeech.QUEUE_FLUSH, map);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Plays url[index] with a no-op completion callback.
     */
    public void speakFromUrl(String text, List<String> url, int index, float speed) {
        speakFromUrl(text, url, index, speed, new VoiceInterface() {
            @Override
            public void onSpeechComplete() {

            }
        });
    }


    /**
     * Falls back to English TTS of text when index is past the end of url, when there is no
     * network, or when the player fails to set up or reports an error.
     */
    public void speakFromUrl(String text, List<String> url, int index, float speed, VoiceInterface voiceInterface) {
        if (trTTS != null && trTTS.isSpeaking())
            trTTS.stop();
        if (enTTS != null && enTTS.isSpeaking())
            enTTS.stop();
        // For example, index 2 on a two-element list speaks text instead of playing a URL.
        if (index >= url.size()) {
            speakTTS(text, true, speed, voiceInterface);
            return;
        }
        String voiceUrl = url.get(index);

        if (!globalUtils.getInternetAvailability()) {
            globalUtils.showToast(context.getString(R.string.internet_uyari));
            speakTTS(text, true, speed, voiceInterface); //ingilizcesini oku
            return;
        }
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume == 0) {
            globalUtils.showToast(context.getString(R.string.ses_ac));
        }
        // A new player per request, released on setup failure, on error or after completion; it is
        // not kept in a field, so stopSpeak and later calls do not reach it.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(voiceUrl);
            // PlaybackParams exists from API 23, so older devices play at normal speed. A speed of
            // zero or below becomes 1.0: 0.7 plays slower, and -1 plays at the normal rate.
            if (Build.VERSION.SDK_INT > 22) {

                float playbackSpeed = speed > 0 ? speed : 1.0f;
                PlaybackParams pp;
                pp = mediaPlayer.getPlaybackParams();
                pp.setSpeed(playbackSpeed);
                mediaPlayer.setPlaybackParams(pp);


            }
            // Preparation is asynchronous; playback starts from onPrepared below.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            mediaPlayer.release();
            globalUtils.showToast(context.getString(R.string.accent_error));
            speakTTS(text, true, speed, voiceInterface); //ingilizcesini oku
            return;
        }
        // Returning true marks the error handled, so the completion listener is not called as
        // well; the fallback speech reports completion instead.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.release();
                globalUtils.showToast(context.getString(R.string.accent_error));
                speakTTS(text, true, speed, voiceInterface);
                return true;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // Attached only once preparation succeeds; it releases the player and then tells
                // this call's callback, not the shared field.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // kaynaklarını serbest bırak
                        mp.release();
                        voiceInterface.onSpeechComplete();
                    }
                });

            }
        });
    }

    /**
     * Speaks the term with accent choice indexVoice and a no-op completion callback.
     */
    public void speakAccentWithTerm(String text, int indexVoice, float speed) {
        speakAccentWithTerm(text, indexVoice, speed, new VoiceInterface() {
            @Override
            public void onSpeechComplete() {

            }
        });
    }


    /**
     * indexVoice 3 speaks with English TTS directly. Any other value indexes the voice list
     * returned by Translator. An onError without a voice list before it falls back to English TTS.
     */
    public void speakAccentWithTerm(final String term, final int indexVoice, final float speed, VoiceInterface voiceInterface) {
        if (trTTS != null && trTTS.isSpeaking())
            trTTS.stop();
        if (enTTS != null && enTTS.isSpeaking())
            enTTS.stop();
        // The trimmed term is used for the lookup and for every fallback.
        final String text = term.trim();
        if (indexVoice == 3) { //ingilizce
            speakTTS(text, true, speed, voiceInterface);
        } else {
            if (!globalUtils.getInternetAvailability()) {
                globalUtils.showToast(context.getString(R.string.internet_uyari));
                speakTTS(text, true, speed, voiceInterface);

            } else {
                // The lookup answers asynchronously through the callbacks below; only onError and
                // onVoice act, and the others are ignored.
                Translator.getInstance().translate(
                        text, new TranslationData() {
                            // Set once a voice list arrives, so an onError after it does not speak
                            // the term a second time.
                            boolean voiced = false;
                            @Override
                            public void onSuccess(List<String> word, int art) {

                            }

                            @Override
                            public void onSuccesstr(List<String> words) {

                            }

                            @Override
                            public void onError(String error) {
                                if (!voiced) speakTTS(text, true, speed, voiceInterface);
                            }

                            @Override
                            public void onSuggest(List<String> suggest) {

                            }

                            @Override
                            public void onVoice(List<String> voicelist) {
                                voiced = true;
                                // With no URLs there is nothing to play, so English TTS speaks the
                                // term.
                                if (voicelist.size() == 0) {
                                    globalUtils.showToast(context.getString(R.string.accent_error));
                                    speakTTS(text, true, speed, voiceInterface);
                                } else {

                                    // indexVoice picks the URL: index 1 with a two-URL list plays
                                    // the second URL, and with a one-URL list speakFromUrl falls
                                    // back to TTS.
                                    speakFromUrl(text, voicelist, indexVoice, speed, voiceInterface);
                                }
                            }
                        }
                );
            }
        }
    }


    /**
     * Returns -5 when the Turkish engine is absent, otherwise the engine's availability code. A
     * negative code also shows a dialog whose OK button starts the voice-data check with request
     * code 7, and the Activity must pass that result to turkishActivityResult. The cast requires
     * context to be an Activity.
     */
    public int checkTurkishAvailable() {
        /* result <0 ise başarısız
         LANG_MISSING_DATA (-1)
         LANG_NOT_SUPPORTED (-2)
         */
        if (trTTS == null)
            return -5;
        int result = trTTS.isLanguageAvailable(trLocale);
        if (result < 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.title_download));
            builder.setMessage(context.getString(R.string.desc_download));
            builder.setPositiveButton(context.getString(R.string.tamam), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent checkIntent = new Intent();
                    checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                    ((Activity) context).startActivityForResult(checkIntent, 7);
                }
            });
            builder.setNegativeButton(context.getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();


        }
        return result;
    }

    /**
     * Handles only request code 7, so an Activity may forward all its results here. A passing
     * check asks the user to try again; any other result opens the voice-data installer.
     */
    public void turkishActivityResult(int requestCode, int resultCode,
                                      @Nullable Intent data) {
        if (requestCode == 7) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                globalUtils.showToast(context.getString(R.string.try_again));
            } else {
                // Veri yüklenmemiş. İndir
                Intent installIntent = new Intent();
                installIntent.setAction(
                        TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                context.startActivity(installIntent);
            }
        }

    }


    /**
     * Same setup as the English engine, with these differences: the third constructor argument
     * names the engine package, the prompt uses its own preference key, isTTSAvailable is left
     * alone, and a throwing init also clears trTTS.
     */
    void initTrTTS() {
        this.trTTS = new TextToSpeech(this.context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                try {
                    if (status == TextToSpeech.SUCCESS) {
                        trTTS.setLanguage(trLocale);
                        if(Build.VERSION.SDK_INT > 14) {
                            trTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                @Override
                                public void onStart(String s) {

                                }

                                @Override
                                public void onDone(String s) {
                                    if(voiceInterface != null){

                                        voiceInterface.onSpeechComplete();
                                    }
                                }

                                @Override
                                public void onError(String s) {

                                }
                            });
                        }else{
                            trTTS.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                                @Override
                                public void onUtteranceCompleted(String s) {
                                    if(voiceInterface != null){
                                        voiceInterface.onSpeechComplete();
                                    }
                                }
                            });
                        }

                    } else if (status == TextToSpeech.ERROR && veri_sozluk.getBoolean("show_text_warn_tr", true)) {
                        //ses motorunu değiştir uyarısı ver
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // Shown only while show_text_warn_tr is true, a key separate from the
                        // English prompt's so each can be silenced on its own.
                        builder.setMessage(context.getString(R.string.yuklemetts));
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                context.getString(R.string.yukle),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts"));
                                            context.startActivity(i);
                                            dialog.cancel();
                                        } catch (Exception e) {
                                        }
                                    }
                                });

                        builder.setNegativeButton(
                                context.getString(R.string.vazgec),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        builder.setNeutralButton(
                                context.getString(R.string.dont_show),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        editor_sozluk.putBoolean("show_text_warn_tr", false);
                                        editor_sozluk.commit();
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // Also reached on ERROR once the Turkish warning is silenced;
                        // checkTurkishAvailable then returns -5.
                        trTTS = null;
                    }
                } catch (Exception e) {
                    trTTS = null;
                }
            }
        }, "com.google.android.tts");
    }

    /**
     * Stops both TTS engines and swaps in a no-op callback, so any later done event reaches no
     * caller. URL playback from speakFromUrl reports to its own callback and is not stopped here.
     */
    void stopSpeak() {
        if (trTTS != null && trTTS.isSpeaking())
            trTTS.stop();
        if (enTTS != null && enTTS.isSpeaking())
            enTTS.stop();
        voiceInterface = new VoiceInterface() {
            @Override
            public void onSpeechComplete() {

            }
        };
    }


    /**
     * Releases both engines for the owner's teardown; any exception inside the block is ignored.
     */
    public void shutDown(){
        try {
            if (enTTS != null) enTTS.shutdown();
            trTTS.shutdown();
        }catch (Exception e){

        }
    }
}
