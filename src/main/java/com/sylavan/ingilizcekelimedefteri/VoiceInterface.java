/*
 * Callback that VoiceClass calls once a word has finished playing.
 */
package com.sylavan.ingilizcekelimedefteri;

public interface VoiceInterface {
    void onSpeechComplete();
}
