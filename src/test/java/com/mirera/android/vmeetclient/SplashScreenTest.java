/*
 * Tests where SplashScreen goes after its 5 s delay. A first launch opens InstructionsActivity and
 * later launches open MainActivity. A companion's ACTION_SEND with the right text makes
 * MainActivity join the saved room at once. Leaving or recreating the splash during the delay
 * still opens exactly one next screen. runSplash checks that nothing starts before the 5 s mark
 * and that the splash finishes at it. setUp resets the static SplashScreen flag and the update
 * URL, because both are shared across tests.
 */
package com.mirera.android.vmeetclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void setUp() {
        AppUpdateChecker.versionUrl = MainActivityTest.NO_SERVER;
        SplashScreen.intentFromV5GVHO = false;
    }

    /** Runs SplashScreen for its 5 s and returns what it opened. */
    private static Intent runSplash(Intent intent) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        // This only checks that a view showing the app name exists; viewWithText throws when none
        // does.
        MainActivityTest.viewWithText(splash, splash.getString(R.string.app_name));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // 4900 ms plus 100 ms reaches the 5 s mark exactly, so a start that came earlier or later
        // would fail one of the two assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherOpensInstructionsOnFirstRunThenMain() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher entry resolves to SplashScreen, so these runs follow a real launch.
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());

        Intent first = runSplash(launch);
        assertEquals(InstructionsActivity.class.getName(), first.getComponent().getClassName());
        // Creating InstructionsActivity once is enough for the next splash to go straight to
        // MainActivity.
        Robolectric.buildActivity(InstructionsActivity.class, first).setup();
        assertEquals(MainActivity.class.getName(), runSplash(launch).getComponent().getClassName());
    }

    private static Intent fromCompanion(String text) {
        // This is the text/plain ACTION_SEND form that a companion sends, and the same form that
        // MainActivity hands off with.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        Intent next = runSplash(send);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // This returns what MainActivity started at once, or null.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void backwardTextFromCompanionJoinsSavedRoomAtOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.roomNameInput)).setText("meeting12");
        // No companion is installed, so this join is refused, but meeting12 is still saved as the
        // room name.
        MainActivityTest.viewWithText(main, "Join").performClick();
        runSplash(new Intent(Intent.ACTION_MAIN));

        // Text without the expected wording leads to no automatic join.
        assertNull(fromCompanion("hello"));

        Intent join = fromCompanion("From V5G backward");
        assertEquals(JitsiMeetActivity.class.getName(), join.getComponent().getClassName());
        // The automatic join uses the saved room, not anything from the shared text.
        assertEquals("https://meet.example/meeting12", MainActivityTest.meetingShown(join));

        Intent later = runSplash(new Intent(Intent.ACTION_MAIN));
        // The automatic join happens only once: a following plain launch of MainActivity starts
        // nothing.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class, later).setup().get()).getNextStartedActivity());
    }

    @Test
    public void leavingOrRotatingDuringDelayOpensNextScreenOnce() {
        ActivityController<SplashScreen> left = Robolectric.buildActivity(SplashScreen.class).setup();
        // The first splash is destroyed before its delay runs out.
        left.pause().stop().destroy();
        ActivityController<SplashScreen> rotated = Robolectric.buildActivity(SplashScreen.class).setup();
        // The second splash is recreated, which gives a new activity instance.
        rotated.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The application-wide queue sees starts from every instance: exactly one start, where the
        // destroyed one added none and the recreated pair added only one.
        assertEquals(InstructionsActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getNextStartedActivity());
    }
}
