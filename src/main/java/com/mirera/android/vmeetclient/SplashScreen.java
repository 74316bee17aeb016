/*
 * Splash screen that starts an update check and raises a static flag when a share intent carries
 * one of two exact marker texts, then moves on after five seconds. On the first run on API 28 and
 * above it opens InstructionsActivity; otherwise it opens MainActivity, which reads and clears
 * that flag.
 */
package com.mirera.android.vmeetclient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreen extends AppCompatActivity {

    private static final String TAG = "SplashScreenActivity";
    /**
     * Written by isFirstTime; it is true only on the first run on API 28 and above.
     */
    public static  boolean firstOpenAfterInstall = false;
    /**
     * Static so that MainActivity.onCreate can read it and reset it to false after joining.
     */
    public static boolean intentFromV5GVHO = false;
    /**
     * Created while the activity is constructed on the main thread, so the delayed Runnable runs
     * on that thread too.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        AppUpdateChecker appUpdateChecker = new AppUpdateChecker(SplashScreen.this);
        //start calling the method by creating the object of that class
        appUpdateChecker.checkForUpdate();

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only ACTION_SEND with type text/plain is inspected; any other launch leaves the static
        // flag as it was.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {


                String message = intent.getStringExtra(Intent.EXTRA_TEXT);
                // The match is exact, so any other text or a null extra leaves the flag unchanged.
                if("From V5G backward".equals(message) || "From VHO backward".equals(message)){
                intentFromV5GVHO = true;
                }
            }

        }


        // finish() after the handoff means Back from the next screen does not return to the
        // splash. onDestroy removes the callback, so leaving or rotating opens nothing from here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent launchOnInstallNotOnFirstTime;


                // An update dialog still showing after the delay is dismissed and its reference is
                // cleared, so it is not left behind when this activity finishes.
                if(AppUpdateChecker.updateDialog != null &&AppUpdateChecker.updateDialog.isShowing()  && !isFinishing()){
                    //for the updater screen, if it opens up
                    AppUpdateChecker.updateDialog.dismiss();
                    AppUpdateChecker.updateDialog = null;
                }

                // isFirstTime writes RanBefore when it first returns true, so only the first
                // launch reaches the instructions.
                if(SplashScreen.this.isFirstTime()){
                    launchOnInstallNotOnFirstTime = new Intent(SplashScreen.this, InstructionsActivity.class);
                }
                else{
                    launchOnInstallNotOnFirstTime = new Intent(SplashScreen.this, MainActivity.class);
                }
                startActivity(launchOnInstallNotOnFirstTime);
                finish();
            }
        },5000L);


    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public boolean isFirstTime() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            boolean ranBefore = preferences.getBoolean("RanBefore", false);
            if (!ranBefore) {
                // first time
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("RanBefore", true);
                editor.commit();
            }
            firstOpenAfterInstall = !ranBefore;
            return !ranBefore;
        }
        else{
            firstOpenAfterInstall = false;
            return false;

        }
    }

}
