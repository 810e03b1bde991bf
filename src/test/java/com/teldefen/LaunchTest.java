/*
 * Robolectric tests of the splash screen: the one-time lock-screen question, and the screen it
 * opens three seconds after start. Time is moved on by hand on the main looper, so the delayed
 * navigation fires exactly when the test advances the clock.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.teldefen.ui.MainActivity;
import com.teldefen.ui.SplashScreen;
import com.teldefen.ui.TeldeFenPreference;
import com.teldefen.ui.WelcomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void newInstallAsksAboutLockScreenThenOpensWelcomeAfterThreeSeconds() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // Back doesn't dismiss the question; only a button answers it.
        question.onBackPressed();
        assertTrue(question.isShowing());
        // Answering no stores "N" once the posted work runs on the main looper.
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("N", new TeldeFenPreference(splash).getLock_Display_First());

        // At 2900 ms nothing has started yet; 100 ms more reaches 3000 ms, and the welcome screen
        // opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(WelcomeScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answeredQuestionAndStoredLoginOpenMain() {
        TeldeFenPreference preference = new TeldeFenPreference(RuntimeEnvironment.getApplication());
        // "Y" marks the question as already answered, so no dialog appears, and a stored login
        // sends the user to the main screen instead of the welcome screen.
        preference.setLock_Display_First("Y");
        preference.setLoginStatus(true);
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
