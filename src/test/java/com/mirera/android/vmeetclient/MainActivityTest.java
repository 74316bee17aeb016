/*
 * Robolectric tests for what MainActivity starts or refuses: the help menu, the store link,
 * sharing, saving the spinner choice and room name, join validation, hand-off to a companion app,
 * the interstitial ad, and the meeting that opens when a VPN is active. Before each activity is
 * created, setUp points the update check at a port with no server, so no dialog covers the screen.
 * The helpers viewWithText and meetingShown are static because SplashScreenTest uses them too.
 * join returns whatever the click started, or null when MainActivity refused. installCompanionApps
 * makes packages visible as launchable apps, which the join checks need.
 */
package com.mirera.android.vmeetclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A local port with no server: the update check fails at once and shows nothing. */
    static final String NO_SERVER = "http://127.0.0.1:9/version";

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // This must come before the activity is built, because creating it already starts a check.
        AppUpdateChecker.versionUrl = NO_SERVER;
        SplashScreen.intentFromV5GVHO = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    static View viewWithText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the string, ignoring case, and
        // the first match is used. With no match, get(0) throws and the test fails.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** Opens the meeting screen that an intent starts and returns the address it shows. */
    static String meetingShown(Intent intent) {
        // The first child of the content frame is the TextView that JitsiMeetActivity sets as its
        // content here.
        JitsiMeetActivity meeting = Robolectric.buildActivity(JitsiMeetActivity.class, intent).setup().get();
        return ((TextView) ((ViewGroup) meeting.findViewById(android.R.id.content)).getChildAt(0))
                .getText().toString();
    }

    private Intent join(String room) {
        ((EditText) main.findViewById(R.id.roomNameInput)).setText(room);
        viewWithText(main, "Join").performClick();
        // getNextStartedActivity also removes the intent from the queue, so each join sees only
        // what its own click started.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void installCompanionApps(String... apps) {
        ShadowPackageManager packageManager =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // With no arguments both companion packages are installed; ".Launcher" only gives each
        // package a launcher activity to resolve.
        for (String app : apps.length > 0 ? apps : new String[]{"com.mirera.android.droidproxyclient2", "com.mirera.android.vho"}) {
            ComponentName launcher = new ComponentName(app, app + ".Launcher");
            packageManager.addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            // The MAIN and LAUNCHER filter is what makes the package count as a launchable app.
            packageManager.addIntentFilterForActivity(launcher, filter);
        }
    }

    @Test
    public void proceedOpensMain() {
        InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
        viewWithText(instructions, "Proceed").performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(instructions).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpMenuOpensInstructions() {
        shadowOf(main).clickMenuItem(R.id.help);
        assertEquals(InstructionsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreAppsOpensMakersStorePage() {
        viewWithText(main, "More apps").performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Mirera", store.getDataString());
    }

    @Test
    public void shareSendsMeetingLinkToChosenApp() {
        main.findViewById(R.id.instagram).performClick();
        // With an empty room name, sharing shows this toast and starts nothing.
        assertEquals("Please enter a Room name above", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((EditText) main.findViewById(R.id.roomNameInput)).setText("meeting12");
        main.findViewById(R.id.instagram).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("com.instagram.android", share.getPackage());
        assertEquals("Click the following link to join the meeting: https://meet.example/meeting12",
                share.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.other).performClick();
        Intent other = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The other button leaves the package unset, so any app can receive the link.
        assertNull(other.getPackage());
    }

    @Test
    public void spinnerChoiceAndLastRoomNameAreRestored() {
        Spinner spinner = main.findViewById(R.id.spinner_adarasuite);
        assertEquals(2, spinner.getCount());
        String[] names = {"Virtual 5G", "Virtual Home Office"};
        int[] icons = {R.drawable.icon_virtual5g_rounded, R.drawable.icon_virtual_home_office_rounded};
        for (int i = 0; i < 2; i++) {
            // Passing null as the old view makes the adapter build a fresh row for each position.
            View row = spinner.getAdapter().getView(i, null, spinner);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.text_view_name)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.image_view_flag))
                    .getDrawable()).getCreatedFromResId());
        }

        spinner.setSelection(1);
        // Spinner delivers the selection callback through the main looper, so idling is needed
        // before the preference is written.
        shadowOf(Looper.getMainLooper()).idle();
        // The choice is stored as a position under "region" in a preferences file named after the
        // package.
        assertEquals(1, main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE).getInt("region", 0));
        // This 7-character name is refused as too short, yet the new activity below still shows
        // it, so the name is saved whether or not the join goes ahead.
        join("meeting");

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinner_adarasuite)).getSelectedItemPosition());
        assertEquals("meeting", ((EditText) again.findViewById(R.id.roomNameInput)).getText().toString());
    }

    @Test
    public void joinRefusesShortOrDigitlessNamesAndMissingCompanion() {
        assertNull(join("meeting"));
        // The checks run in this order: length (7 < 9), then a digit ("meetingroom" has 11
        // characters but none), then an installed companion ("meeting12" passes the first two).
        assertEquals("Please enter a Room Name of atleast 9 Characters", ShadowToast.getTextOfLatestToast());
        assertNull(join("meetingroom"));
        assertEquals("Please make sure Room Name contains a numeric", ShadowToast.getTextOfLatestToast());
        assertNull(join("meeting12"));
        assertEquals("Please install Virtual 5G or Virtual Home Office as mentioned above",
                ShadowToast.getTextOfLatestToast());

        installCompanionApps("com.mirera.android.vho");
        ((Spinner) main.findViewById(R.id.spinner_adarasuite)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // With only the VHO package present and the second entry chosen, the join goes through to
        // that package.
        assertEquals("com.mirera.android.vho", join("meeting12").getComponent().getPackageName());
    }

    @Test
    public void joinWithoutVpnHandsOffToChosenCompanion() {
        installCompanionApps();
        Intent handOff = join("meeting12");
        // Without a VPN, join hands off by an explicit ACTION_SEND to the chosen companion app,
        // with text naming the app it came from.
        assertEquals(Intent.ACTION_SEND, handOff.getAction());
        assertEquals("text/plain", handOff.getType());
        assertEquals("com.mirera.android.droidproxyclient2", handOff.getComponent().getPackageName());
        assertEquals("From Virtual meet V5G", handOff.getStringExtra(Intent.EXTRA_TEXT));

        ((Spinner) main.findViewById(R.id.spinner_adarasuite)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        handOff = join("meeting12");
        assertEquals("com.mirera.android.vho", handOff.getComponent().getPackageName());
        assertEquals("From Virtual meet VHO", handOff.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void interstitialIsShownOnJoinAndLoadedAgainOnResume() throws Exception {
        // The test reads the private field by its name, so renaming interstitialAd in MainActivity
        // breaks this test.
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        com.google.android.gms.ads.InterstitialAd ad = (com.google.android.gms.ads.InterstitialAd) field.get(main);
        // The ad is already loaded after setup because the InterstitialAd in use loads at once.
        assertTrue(ad.isLoaded());
        installCompanionApps();
        assertEquals(Intent.ACTION_SEND, join("meeting12").getAction());
        // Joining shows the ad, and showing it used up the load.
        assertFalse(ad.isLoaded());
        controller.pause().resume();
        // Resuming requests a new ad.
        assertTrue(ad.isLoaded());
    }

    @Test
    public void joinWithVpnOpensMeetingOnServer() {
        installCompanionApps();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // A VPN transport without NOT_VPN is what makes the active network read as a VPN.
        shadowOf(vpn).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), vpn);

        Intent meeting = join("meeting12");
        assertEquals(JitsiMeetActivity.class.getName(), meeting.getComponent().getClassName());
        // With a VPN, join opens the meeting itself on the server, and no companion is started.
        assertEquals("https://meet.example/meeting12", meetingShown(meeting));
    }
}
