/*
 * Runs as a plain JVM test under Robolectric and prints each step. Every screen is built from the
 * intent that the previous screen started, through open. The dialog's negative answer is clicked,
 * and the main looper is then advanced three seconds so the splash screen's next activity is
 * started. The country dialog is read only after Backend.settle, so its list holds the backend's
 * data.
 */
package com.teldefen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.teldefen.Backend;
import com.teldefen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The README's example, not part of the default test run: launches the manifest's launcher
 * activity as a user does, answers its question, and prints the screens that open, the country
 * list coming from the backend that teldefen.backend names.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        Backend.start();
        Context app = RuntimeEnvironment.getApplication();
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Asked: " + shadowOf(question).getMessage());
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Advancing the looper clock runs tasks posted with a delay of up to three seconds; a
        // longer delay would leave no next started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Activity welcome = open(shadowOf(splash).getNextStartedActivity());
        Button signUp = (Button) welcome.findViewById(R.id.btn_sign_up);
        System.out.println("Opened: " + welcome.getClass().getSimpleName() + " with buttons "
                + ((Button) welcome.findViewById(R.id.btn_sign_in)).getText() + ", " + signUp.getText());
        signUp.performClick();

        Activity signUpScreen = open(shadowOf(welcome).getNextStartedActivity());
        signUpScreen.findViewById(R.id.tv_country).performClick();
        Backend.settle();
        // The country dialog is the support library's AlertDialog, so the cast is needed to reach
        // getListView.
        ListView countries = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        System.out.print("Opened: " + signUpScreen.getClass().getSimpleName() + "; its country list from the backend:");
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            System.out.print(" " + countries.getAdapter().getItem(i));
        }
        System.out.println();
    }

    /**
     * Needs an intent with an explicit component, which getComponent returns. setup takes the
     * activity through create, start and resume, and asSubclass throws if the named class is not
     * an Activity.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
