/*
 * Splash screen that goes full screen, starts the push SDK and turns off the update-check config.
 * It then picks the guide screen on first use or the main tab screen otherwise, and opens it after
 * 2500 ms before finishing. onStop cancels the pending launch and onRestart schedules it again, so
 * leaving during the splash never opens the next screen in the background.
 */
package com.cyleza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.cyleza.R;
import com.cyleza.http.LogConfig;
import com.cyleza.utils.PreferencesUtil;
import com.igexin.sdk.PushManager;
import com.umeng.update.UmengUpdateAgent;

public class WelcomeActivity extends BaseActivity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    private Intent intent;
    private final Handler handler = new Handler();
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.welcome_layout);
        LogConfig.log("GetuiSdk", "initializing sdk...");
        PushManager.getInstance().initialize(this.getApplicationContext());
        UmengUpdateAgent.setUpdateCheckConfig(false);
        // The flag defaults to true and is cleared before the guide is even shown, so the guide
        // appears at most once, even if this splash is interrupted.
        boolean first = PreferencesUtil.getBoolean(this, "first_used_v2.1", true);
        if (first) {
            intent = new Intent(this, GuideActivity.class);
            PreferencesUtil.putBoolean(this, "first_used_v2.1", false);

        } else {
            intent = new Intent(this, MainTabActivity.class);
        }

        runnable = new Runnable() {

            @Override
            public void run() {
                startActivity(intent);
                finish();
            }
        };
        handler.postDelayed(runnable, 2500);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts the full 2500 ms wait, because onStop removed the earlier post.
        handler.postDelayed(runnable, 2500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(runnable);
    }

}
