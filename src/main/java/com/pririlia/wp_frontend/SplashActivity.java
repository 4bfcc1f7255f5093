/*
 * Shows a portrait-only, untitled splash screen with a fixed version label and closes itself after
 * a delay read from resources.
 */
package com.pririlia.wp_frontend;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        TextView tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText("1.0.30");

        //wait and close
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        };

        Timer timer = new Timer();
        // The delay comes in milliseconds from the splash_duration_time integer resource.
        timer.schedule(task, getResources().getInteger(R.integer.splash_duration_time));
    }//onCreate
}//class
