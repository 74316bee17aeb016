/*
 * Main screen where the user enters a room name, picks one of two companion apps in a spinner, and
 * joins a video conference through the Jitsi Meet SDK. onCreate sets up ads, the update check,
 * stored preferences, the spinner and default conference options, and joins the stored room at
 * once when SplashScreen has raised its flag. A join click validates the name, checks that the
 * chosen companion app is installed, then shows an interstitial ad if one is ready; loadVideoCall
 * runs either right away or when that ad closes. loadVideoCall launches the companion app when no
 * VPN is active and joins the room otherwise.
 */
package com.mirera.android.vmeetclient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.jitsi.meet.sdk.JitsiMeet;
import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    private final String InterstitialAdUnit = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Last room name read from the input field; onJoinClick and onShareButtonsClicked write it,
     * and loadVideoCall reads it, possibly later, after the ad closes.
     */
    String roomName = null;
    /**
     * Package checked by the install test whenever the spinner choice is anything other than
     * Virtual Home Office.
     */
    public String virtual5G = "com.mirera.android.droidproxyclient2";
    /**
     * Set by isFirstTime on each create; it is true only on the first run on API 28 and above.
     */
    public static boolean firstOpenAfterInstall = false;
    /**
     * Overwritten for each character scanned in onJoinClick, so after the scan it holds whether a
     * digit was found.
     */
    boolean containsDigit = false;
    private ArrayList<AdaraSuiteItem> mAdaraSuiteList;
    private AdaraSuiteAdapter mAdapter;
    /**
     * setupSpinner assigns this static view, and onCreate looks up the same view again afterwards.
     */
    public static Spinner spinnerAdaraSuite;
    /**
     * Separate preference file named after the package, holding the spinner position under the key
     * region.
     */
    public SharedPreferences adaraSuitePrefs = null;
    URL serverURL;
    private InterstitialAd interstitialAd;
    private String appName = "com.mirera.android.vmeetclient";
    /**
     * Display name of the selected spinner item, set by the listener in setupSpinner;
     * sendingIntent and the install check compare it with the two item names.
     */
    public static String clickedAdaraSuiteAppName;
    /**
     * Preferences private to this activity, holding the last room under roomName and the RanBefore
     * flag used by isFirstTime.
     */
    SharedPreferences sharedPref;
    Context mContext = null;
    EditText editText;
    AppUpdateChecker appUpdateChecker;
    public static AlertDialog appCheckerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The completion callback only logs; the interstitial below is created without waiting for
        // it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.w(TAG, "initialized Google AdMob");
            }
        });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(InterstitialAdUnit);
        // Records the first run in this activity's preferences and sets firstOpenAfterInstall; the
        // boolean result is ignored here.
        isFirstTime();


        appUpdateChecker = new AppUpdateChecker(MainActivity.this);
        //start calling the method by creating the object of that class
        appUpdateChecker.checkForUpdate();
        super.onCreate(savedInstanceState);
        setContentView(com.mirera.android.vmeetclient.R.layout.activity_main);
        mContext = getApplicationContext();
        // getPreferences uses a file private to this activity, so the RanBefore kept here is
        // separate from SplashScreen's own RanBefore.
        sharedPref = getPreferences(Context.MODE_PRIVATE);
        // Must be assigned before setupSpinner, which reads the saved position from it.
        adaraSuitePrefs = getSharedPreferences(
                appName, Context.MODE_PRIVATE);
        // An empty string is the default when no room has been stored, so message is never null.
        String message = sharedPref.getString("roomName","");
        Log.w(TAG, "message = " + message);

        // The item list must exist before setupSpinner builds the adapter from it.
        initAppList();
        setupSpinner(MainActivity.this);
        spinnerAdaraSuite = findViewById(R.id.spinner_adarasuite);
        editText = findViewById(R.id.roomNameInput);
        if (!message.equals("") || message != null) {

            // Prefills the input with the last room name stored by onJoinClick.
            editText.setText(message);
        }


        try {
            serverURL = new URL("https://meet.example");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Creation is aborted on a malformed URL, since every conference and every shared link
            // depends on serverURL.
            throw new RuntimeException("Invalid server URL!");
        }

        JitsiMeetConferenceOptions defaultOptions
                = new JitsiMeetConferenceOptions.Builder()
                .setServerURL(serverURL)
                .setWelcomePageEnabled(false)
                .build();
        // These defaults apply to every later launch, so the per-room options built below only
        // need to set the room.
        JitsiMeet.setDefaultConferenceOptions(defaultOptions);


        // SplashScreen sets this flag when it was opened by one of its two recognised share texts.
        // The saved room is then joined immediately, and the flag is cleared so that only this
        // create joins.
        if(SplashScreen.intentFromV5GVHO){
            // The flag is static, so it persists across activity instances until it is reset here.
            SplashScreen.intentFromV5GVHO = false;

            // Joins with the stored room as read above, without the length, digit and install
            // checks that onJoinClick makes.
            JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions.Builder()
                    .setRoom(message)
                    .build();
            // Launch the new activity with the given options. The launch() method takes care
            // of creating the required Intent and passing the options.
            JitsiMeetActivity.launch(MainActivity.this, options);
        }

        // Starts loading the interstitial so it may be ready by the first join click.
        loadInterstitialAd();
    }

    /**
     * Position 0 is Virtual 5G and position 1 is Virtual Home Office; these are the positions
     * saved under region.
     */
    private void initAppList(){

        mAdaraSuiteList = new ArrayList<>();
        mAdaraSuiteList.add(new AdaraSuiteItem("Virtual 5G", R.drawable.icon_virtual5g_rounded));
        mAdaraSuiteList.add(new AdaraSuiteItem("Virtual Home Office", R.drawable.icon_virtual_home_office_rounded));
    }


    /**
     * Runs the join checks in order: length, digit, companion install, then the ad or a direct
     * call; each failure shows a toast and returns.
     */
    public void onJoinClick(View view) {

        roomName = editText.getText().toString();

        // The name is stored before validation, so even a rejected name prefills the field next
        // time; commit writes synchronously.
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("roomName",roomName);
        editor.commit();

        // Example: team12 has six characters and is rejected here; meeting2024 has eleven and goes
        // on to the digit check.
        if (roomName.length() < 9) {
            Toast.makeText(this, "Please enter a Room Name of atleast 9 Characters", Toast.LENGTH_LONG).show();
            return;
        }

        if (roomName != null && !roomName.isEmpty()) {
            // The scan stops at the first digit, so for meeting2024 it breaks at the 2, while for
            // meetingroom every character sets the flag to false.
            char[] str = roomName.toCharArray();

            for (char c : str) {

                containsDigit = Character.isDigit(c);
                if (containsDigit) {
                    break;
                }
            }
        }

        if (containsDigit == false) {
            Toast.makeText(this, "Please make sure Room Name contains a numeric", Toast.LENGTH_LONG).show();
            return;
        }
        // Only the package of the app chosen in the spinner is looked up.
        if (!(isPackageInstalled("Virtual Home Office".equals(clickedAdaraSuiteAppName) ? "com.mirera.android.vho" : virtual5G, MainActivity.this))) {
            // Example: with Virtual 5G selected, or before any selection, the virtual5G package is
            // checked; the toast names both apps in either case.
            Toast.makeText(this, "Please install Virtual 5G or Virtual Home Office as mentioned above", Toast.LENGTH_LONG).show();
            return;
        }

        // When the ad shows, the call is deferred to the listener's onAdClosed, which calls
        // loadVideoCall.
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }
        else{
            loadVideoCall();
        }

    }

    /**
     * Without an active VPN it hands over to the selected companion app and does not join; with a
     * VPN up it joins roomName.
     */
    public void loadVideoCall(){

        if (!(isAnyVpnActive(MainActivity.this))) {

            sendingIntent();
        } else {


            // roomName comes from the last join or share click, so this guard rejects only an
            // empty name.
            if (roomName.length() > 0) {
                JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions.Builder()
                        .setRoom(roomName)
                        .build();
                // Launch the new activity with the given options. The launch() method takes care
                // of creating the required Intent and passing the options.
                JitsiMeetActivity.launch(MainActivity.this, options);
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which becomes false.
     */
    private static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Checks each network the ConnectivityManager reports; a network counts only if it has VPN
     * transport and lacks the NOT_VPN capability, and null capabilities are skipped.
     */
    public static boolean isAnyVpnActive(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = connectivityManager.getAllNetworks();
        if (networks == null) return false;

        for (Network network : networks) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) && !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onResume() {

        // onResume also runs right after onCreate, so on a fresh start both methods request the
        // update check and the ad load.
        appUpdateChecker = new AppUpdateChecker(MainActivity.this);
        //start calling the method by creating the object of that class
        appUpdateChecker.checkForUpdate();

        // An ad that is already loaded is kept so it can still be shown on the next join.
        if(!interstitialAd.isLoaded()){
            loadInterstitialAd();
        }

        super.onResume();
    }

    /**
     * Each call requests a new ad and sets a new listener; its onAdClosed continues a join that
     * was waiting on the ad.
     */
    public void loadInterstitialAd(){

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
                Log.w(TAG, "interstitial ad loaded");
                super.onAdLoaded();
            }


            @Override
            public void onAdFailedToLoad(int i){
                Log.w(TAG, "interstitial ad failed to load");
                super.onAdFailedToLoad(i);
            }
            @Override
            public void onAdClosed(){
                super.onAdClosed();

                Log.w(TAG, "interstital on ad closed");
                // Resumes the join that onJoinClick deferred by showing the ad.
                loadVideoCall();
            }
        });

    }


    public void setupSpinner(Context context) {
        spinnerAdaraSuite = findViewById(R.id.spinner_adarasuite);
        mAdapter = new AdaraSuiteAdapter(MainActivity.this, mAdaraSuiteList);
        spinnerAdaraSuite.setAdapter(mAdapter);


        // Restores the saved index, defaulting to 0; only the listener below writes region.
        if(adaraSuitePrefs != null)
        spinnerAdaraSuite.setSelection(adaraSuitePrefs.getInt("region",0));

        spinnerAdaraSuite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Stores the chosen name for sendingIntent and the install check, and saves its
                // position under region.
                clickedAdaraSuiteAppName = ((AdaraSuiteItem)adapterView.getItemAtPosition(position)).getAppName();
                adaraSuitePrefs.edit().putInt("region", position).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to the name of the first item, Virtual 5G.
                clickedAdaraSuiteAppName = ((AdaraSuiteItem)adapterView.getItemAtPosition(0)).getAppName();
            }
        });

    }


    /**
     * Opens url in whichever app handles ACTION_VIEW for it.
     */
    public void goToUrl(String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }


    /**
     * One click handler for all five share icons, which are told apart by comparing the clicked
     * view with the looked-up ImageViews; any other view does nothing.
     */
    public void onShareButtonsClicked(View view) {

        ImageView instagram = findViewById(R.id.instagram);
        ImageView facebook = findViewById(R.id.facebook);
        ImageView twitter = findViewById(R.id.twitter);
        ImageView whatsapp = findViewById(R.id.whatsapp);
        ImageView other = findViewById(com.mirera.android.vmeetclient.R.id.other);

        roomName = editText.getText().toString();

        // Only an empty name is rejected here; the length and digit rules of onJoinClick do not
        // apply to sharing.
        if (roomName.equals("")) {
            Toast.makeText(this, "Please enter a Room name above", Toast.LENGTH_SHORT).show();

            return;

        }

            /*
             * Creating share intent
             */

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Example: the room meeting2024 yields the text above followed by serverURL and
        // /meeting2024.
        String linkToShare = "Click the following link to join the meeting: "
                + serverURL + "/" + roomName;

        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, linkToShare);

        if (view == instagram) {
            // setPackage limits the chooser to one app; the other icon sets no package, so any
            // text/plain receiver is offered.
            shareIntent.setPackage("com.instagram.android");
            startActivity(Intent.createChooser(shareIntent, "Share to "));
        } else if (view == facebook) {
            shareIntent.setPackage("com.facebook.katana");
            startActivity(Intent.createChooser(shareIntent, "Share to "));
        } else if (view == twitter) {
            shareIntent.setPackage("com.twitter.android");
            startActivity(Intent.createChooser(shareIntent, "Share to "));
        } else if (view == whatsapp) {
            shareIntent.setType("text/plain");
            shareIntent.setPackage("com.whatsapp");
            startActivity(Intent.createChooser(shareIntent, "Share to "));
        } else if (view == other) {
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "Share to "));
        }

    }

    /**
     * On API 28 and above it returns true only while RanBefore is missing and then writes it with
     * commit; below API 28 it always returns false without touching preferences.
     */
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


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            // The help item opens InstructionsActivity; other items get the default handling.
            case R.id.help:
                Intent goToInstructions = new Intent(this,InstructionsActivity.class);
                startActivity(goToInstructions);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Takes the selected companion app's launch intent and turns it into an ACTION_SEND text
     * intent with a marker message; a null launch intent returns, after the toast has already been
     * shown.
     */
    public void sendingIntent() {

        PackageManager pm = getPackageManager();
        Intent sendIntent;


        // Compared with the display names from initAppList, so renaming an item there changes this
        // routing.
        if(clickedAdaraSuiteAppName.equals("Virtual 5G")){

            Log.w(TAG, "intent to v5g");

            Toast.makeText(this, "Turning ON Acceleration service - Virtual 5G", Toast.LENGTH_LONG).show();
            sendIntent = pm.getLaunchIntentForPackage("com.mirera.android.droidproxyclient2");
            // the selected app may not be installed
            if (sendIntent == null) {
                return;
            }
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "From Virtual meet V5G");
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }
        else if(clickedAdaraSuiteAppName.equals("Virtual Home Office")){

            Log.w(TAG, "intent to vho");

            Toast.makeText(this, "Turning ON Acceleration service - Virtual Home Office", Toast.LENGTH_LONG).show();
            sendIntent = pm.getLaunchIntentForPackage("com.mirera.android.vho");
            // the selected app may not be installed
            if (sendIntent == null) {
                return;
            }
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "From Virtual meet VHO");
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }

    }

    /**
     * Opens a store listing page through goToUrl.
     */
    public void onMoreAppsClicked(View view){
        goToUrl("https://play.google.com/store/apps/developer?id=Mirera");
    }
}
