/*
 * Shows a splash screen for two seconds, or until touched, then opens the tutorial if
 * "launched_once" is not yet set in the "prefs" preferences, otherwise MainActivity.
 */
package com.brasano.agpressurecalculator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class SplashActivity extends AppCompatActivity {
    private Handler handler = new Handler();
    private Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            // A touch can run navigation before the delayed post; once finish() has run, later
            // runs from touches or the post do nothing, and removeCallbacks cancels the pending
            // delayed run.
            if (!isFinishing()) {
                handler.removeCallbacks(this);

                // show the tutorial until the app has been launched once
                SharedPreferences prefs = getSharedPreferences("prefs", 0);
                boolean launchedOnce = prefs.getBoolean("launched_once", false);

                if (!launchedOnce) {
                    startActivity(new Intent(SplashActivity.this, ScreenSlideActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                }

                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        handler.postDelayed(navigateRunnable, 2000);

        ProgressBar bar = findViewById(R.id.progressBar);
        bar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.michelin_text_color), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch navigates at once instead of waiting for the delay.
        navigateRunnable.run();

        return super.onTouchEvent(event);
    }
}
