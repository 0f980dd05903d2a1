/*
 * Starts Clip_Service from the application context and closes at once, so launching it never
 * leaves a screen open.
 */
package com.sylavan.ingilizcekelimedefteri;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * {@link StartService} servisi başlatan aktivite.
 */
public class StartService extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(getApplicationContext(), Clip_Service.class));
        finish();
    }
}
