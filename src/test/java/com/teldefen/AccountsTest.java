/*
 * Drives the welcome, sign-up and sign-in screens and SessionManager under Robolectric.
 * Backend.start runs before each test. After each click that sends a request, Backend.settle runs
 * before the test checks the next started activity, toasts, the stored TeldeFenPreference and
 * SessionManager values, or Backend.sentUrls. One test points the teldefen.backend property, which
 * VolleySetup uses to redirect every URL, at a throwaway server that refuses the country list,
 * then restores it. Helpers type into fields, pick items from list dialogs and fill a complete
 * sign-up form.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldefen.ui.MainActivity;
import com.teldefen.ui.SignInActivity;
import com.teldefen.ui.SignUpActivity;
import com.teldefen.ui.TeldeFenPreference;
import com.teldefen.ui.WelcomeScreen;
import com.teldefen.utils.SessionManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Application context used to read what the screens stored after they finish.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls see successive
     * starts.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Taps the field to open its list dialog, clicks the entry whose text equals item, then idles
     * the main looper so the choice takes effect. An absent item clicks nothing.
     */
    private static void pick(Activity activity, int field, String item) {
        activity.findViewById(field).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(item)) list.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills every sign-up field validly, with a taken or new mobile. */
    private SignUpActivity filledSignUp(String mobile) throws Exception {
        SignUpActivity signUp = Robolectric.setupActivity(SignUpActivity.class);
        type(signUp, R.id.et_name, "Bea Smith");
        type(signUp, R.id.et_house_no, "12");
        type(signUp, R.id.et_street, "High Street");
        type(signUp, R.id.et_town, "Leeds");
        type(signUp, R.id.et_state, "Yorkshire");
        type(signUp, R.id.et_postalcode, "LS1 4AP");
        // Email and username are built from mobile, so each mobile gives its own user.
        type(signUp, R.id.et_email_address, "bea" + mobile + "@mail.example");
        type(signUp, R.id.et_mobile_number, mobile);
        type(signUp, R.id.et_username, "bea" + mobile);
        type(signUp, R.id.et_password, "pa55word");
        type(signUp, R.id.et_confirm_password, "pa55word");
        type(signUp, R.id.et_age, "31");
        pick(signUp, R.id.tv_gender, "Female");
        // This first tap's request is settled before pick taps again to open the loaded list.
        signUp.findViewById(R.id.tv_country).performClick();
        Backend.settle();
        pick(signUp, R.id.tv_country, "United Kingdom");
        signUp.findViewById(R.id.check_terms).performClick();
        return signUp;
    }

    @Test
    public void welcomeOpensSignInAndSignUp() {
        WelcomeScreen welcome = Robolectric.setupActivity(WelcomeScreen.class);
        welcome.findViewById(R.id.btn_sign_in).performClick();
        assertEquals(SignInActivity.class.getName(), next(welcome));
        welcome.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(SignUpActivity.class.getName(), next(welcome));
    }

    @Test
    public void signUpWithCountryAndGenderStoresSessionAndOpensHome() throws Exception {
        // A clock-based mobile: nanoTime 123456789012 gives remainder 56789012 and mobile
        // 0756789012, while a small remainder gives a shorter number.
        String mobile = "07" + System.nanoTime() % 100000000;
        SignUpActivity signUp = filledSignUp(mobile);
        assertEquals("United Kingdom", ((TextView) signUp.findViewById(R.id.tv_country)).getText().toString());
        signUp.findViewById(R.id.tv_privacy_disclamer).performClick();
        // The tap's intent wraps the real one in EXTRA_INTENT, as a chooser does. Taking it here
        // also leaves MainActivity as the next start checked below.
        Intent terms = shadowOf(signUp).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(signUp.getString(R.string.terms_conditions), terms.getDataString());
        signUp.findViewById(R.id.btn_register).performClick();
        Backend.settle();

        assertEquals(MainActivity.class.getName(), next(signUp));
        assertTrue(signUp.isFinishing());
        assertTrue(new TeldeFenPreference(app).getLoginStatus());
        assertEquals(mobile, new SessionManager(app).getUserDetails().get(SessionManager.KEY_MOBILE));
        // No sent URL contains the password, so it went only in a request body.
        assertFalse(Backend.sentUrls.toString().contains("pa55word"));
        // Logging in with the new credentials directly against the backend shows the account was
        // really created.
        assertEquals("0", Backend.call("user_login.php?uname=bea" + mobile + "&pwd=pa55word").getJSONObject("Response").getString("ErrorCode"));
    }

    @Test
    public void takenMobileIsToldAndStays() throws Exception {
        // The mobile from newUser is already taken, which the expected toast below depends on.
        String mobile = Backend.newUser(app);
        SignUpActivity signUp = filledSignUp(mobile);
        signUp.findViewById(R.id.btn_register).performClick();
        Backend.settle();

        assertEquals("Mobile number or username is already registered", ShadowToast.getTextOfLatestToast());
        // A refusal leaves the form open and stores no login.
        assertFalse(signUp.isFinishing());
        assertFalse(new TeldeFenPreference(app).getLoginStatus());
    }

    @Test
    public void refusedCountryListIsLoadedAgainOnTheNextTap() throws Exception {
        // Port 0 lets the system pick a free loopback port, and every path gets status No with an
        // empty list.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"status\":\"No\",\"Response\":[]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        // The previous backend is saved and restored in finally, and the refusing server is
        // stopped, even if the tap throws.
        String backend = System.getProperty("teldefen.backend");
        System.setProperty("teldefen.backend", "http://127.0.0.1:" + refusing.getAddress().getPort());
        SignUpActivity signUp = Robolectric.setupActivity(SignUpActivity.class);
        try {
            signUp.findViewById(R.id.tv_country).performClick();
            Backend.settle();
        } finally {
            System.setProperty("teldefen.backend", backend);
            refusing.stop(0);
        }
        // This tap reaches the normal backend again, and picking France works, so the refused list
        // was not kept.
        signUp.findViewById(R.id.tv_country).performClick();
        Backend.settle();
        pick(signUp, R.id.tv_country, "France");
        assertEquals("France", ((TextView) signUp.findViewById(R.id.tv_country)).getText().toString());
    }

    @Test
    public void invalidFieldsSendNothing() throws Exception {
        // A fixed mobile is enough here because no request should be sent.
        SignUpActivity signUp = filledSignUp("0700000001");
        // Clears the gender and country dialogs that filledSignUp opened, so the final null check
        // sees only later dialogs.
        ShadowDialog.reset();
        type(signUp, R.id.et_email_address, "not-an-email");
        signUp.findViewById(R.id.btn_register).performClick();
        assertEquals("Please enter valid email", ((EditText) signUp.findViewById(R.id.et_email_address)).getError().toString());

        type(signUp, R.id.et_email_address, "bea@mail.example");
        type(signUp, R.id.et_confirm_password, "other");
        signUp.findViewById(R.id.btn_register).performClick();
        assertEquals("Password Does not match", ((EditText) signUp.findViewById(R.id.et_confirm_password)).getError().toString());
        // No dialog at all appeared, so no request showed a progress dialog after either invalid
        // click.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void signInStoresTheReturnedUserAndOpensHome() throws Exception {
        String mobile = Backend.newUser(app);
        // Blanking the stored mobile makes the later check prove that sign-in wrote it.
        new TeldeFenPreference(app).setUserMobile("");
        SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
        // With empty fields, the username error shows and no dialog opens, so nothing was sent.
        signIn.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("Field Required", ((EditText) signIn.findViewById(R.id.et_username)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        type(signIn, R.id.et_username, "u" + mobile);
        type(signIn, R.id.et_password, "secret");
        signIn.findViewById(R.id.btn_sign_in).performClick();
        Backend.settle();

        assertEquals(MainActivity.class.getName(), next(signIn));
        TeldeFenPreference preference = new TeldeFenPreference(app);
        assertTrue(preference.getLoginStatus());
        assertEquals(mobile, preference.getUserMobile());
        // The stored username is the account's full name, Ann, not the login name.
        assertEquals("Ann", preference.getUsername());
        assertEquals(mobile + "@mail.example", new SessionManager(app).getUserDetails().get(SessionManager.KEY_EMAIL));
        assertFalse(Backend.sentUrls.toString().contains("secret"));
    }

    @Test
    public void wrongPasswordIsToldAndStays() throws Exception {
        String mobile = Backend.newUser(app);
        SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
        type(signIn, R.id.et_username, "u" + mobile);
        type(signIn, R.id.et_password, "guess");
        signIn.findViewById(R.id.btn_sign_in).performClick();
        Backend.settle();

        // The server's message is shown, the screen stays and no login is stored.
        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
        assertFalse(new TeldeFenPreference(app).getLoginStatus());
    }

    @Test
    public void checkLoginOpensSignInWhenOutAndHomeWhenIn() {
        SessionManager session = new SessionManager(app);
        // With no session, checkLogin starts SignInActivity from the application, and once a
        // session exists it starts MainActivity instead.
        session.checkLogin();
        assertEquals(SignInActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        session.createLoginSession("Ann", "ann@mail.example", "0712345678", "ann", "Bob", "0798765432");
        session.checkLogin();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Logout clears both the logged-in flag and the stored details.
        session.logoutUser();
        assertFalse(session.isLoggedIn());
        assertNull(session.getUserDetails().get(SessionManager.KEY_MOBILE));
    }
}
