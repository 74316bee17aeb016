/*
 * Fetches a version number over HTTP on a new thread and compares it with
 * BuildConfig.VERSION_CODE. Only when it is higher does it post a dialog to the UI thread, whose
 * Update button opens the store page for the running package. Both static fields are shared by
 * every checker: versionUrl is read at each check, and updateDialog lets a later check see a
 * dialog still on screen.
 */
package com.mirera.android.vmeetclient;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import mirera.android.vmeetclient.BuildConfig;

/**
 * Asks the app's server for the newest published versionCode, a plain-text number, and offers
 * the store listing when it is higher than the running one.
 */
public class AppUpdateChecker {

    private static final String TAG = "AppUpdateChecker";
    /**
     * Static, so it outlives the activity that showed it; it stays null until the first dialog is
     * shown, and the tests reset it to null.
     */
    public static AlertDialog updateDialog;
    public static String versionUrl = "https://meet.example/vmeetclient/version.txt";
    private final Activity activity;

    public AppUpdateChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Fetches off the main thread; an unreachable server or an answer that is not a number is
     * only logged.
     */
    public void checkForUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(versionUrl).openConnection();
                    String published;
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        // Only the first line counts, so a body of "8\n" reads as "8".
                        published = reader.readLine();
                    } finally {
                        connection.disconnect();
                    }
                    // An empty body gives null, which becomes "" so parseInt throws and the catch
                    // below handles it. With a running versionCode of 7, "8" shows the dialog
                    // while "7" or "seven" do not.
                    if (Integer.parseInt(published == null ? "" : published.trim()) > BuildConfig.VERSION_CODE) {
                        // Views may only be touched on the UI thread, so the dialog is built there
                        // rather than on this worker thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateDialog();
                            }
                        });
                    }
                } catch (IOException | NumberFormatException e) {
                    Log.w(TAG, "update check failed", e);
                }
            }
        }).start();
    }

    private void showUpdateDialog() {
        // onCreate and onResume both check, so a dialog already showing is not stacked.
        if (activity.isFinishing() || (updateDialog != null && updateDialog.isShowing())) {
            return;
        }
        updateDialog = new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("A newer version of the app is available on the store.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For the package com.mirera.android.vmeetclient this opens
                        // .../details?id=com.mirera.android.vmeetclient, as the test checks.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
