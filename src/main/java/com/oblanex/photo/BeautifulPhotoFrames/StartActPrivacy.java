/*
 * Shows the privacy screen on the first launch only. A shared-preferences flag is set the first
 * time; on later launches the activity forwards to SplashActivity and finishes at once. The accept
 * button opens WebViewActivity and the continue button opens SplashActivity; both finish this
 * screen.
 */
package com.oblanex.photo.BeautifulPhotoFrames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class StartActPrivacy extends Activity {

    Button Start_btn, Accept_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_act_privacy);


        Accept_btn = findViewById(R.id.accept_priv_btn);


        Accept_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                startActivity(i);
                finish();

            }
        });


        Start_btn = findViewById(R.id.button_continuetoapp);
        Start_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                startActivity(intent);
                finish();
            }
        });


        // The check runs after both listeners are set. commit writes the flag synchronously, so it
        // is stored even if the user leaves right away.
        SharedPreferences preferences = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
        if (preferences.getBoolean("activity_executed", false)) {

            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);

            finish();
        } else {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("activity_executed", true);
            edit.commit();
        }
    }
}
