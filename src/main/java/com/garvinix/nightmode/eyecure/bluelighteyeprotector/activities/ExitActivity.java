/*
 * Full-screen exit prompt whose two button handlers either return to MainActivity or close the
 * app's activities. Back presses are ignored, so the user must choose one of the buttons.
 */
package com.garvinix.nightmode.eyecure.bluelighteyeprotector.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import com.garvinix.nightmode.eyecure.bluelighteyeprotector.R;

import zalvetro.BaseActivity;

public final class ExitActivity extends BaseActivity {
    public void onCreate(Bundle savedInstanceState) {
        // Both the window feature and the fullscreen flags are applied before setContentView, as
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        // getSupportActionBar returns null when the theme has no action bar, and the catch absorbs
        // that case.
        try {
            ActionBar actionBar = this.getSupportActionBar();
            actionBar.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CLEAR_TOP brings an existing MainActivity in this task forward and closes the activities
     * above it.
     */
    public final void cancelActivity(View mView) {
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    /**
     * finishAffinity closes this activity and the ones below it that share its affinity; plain
     * finish is the fallback if it throws.
     */
    public final void exitActivity(View mView) {
        try {
            finishAffinity();
        } catch (Exception e) {
            finish();
        }
    }

    public void onBackPressed() {
    }
}
