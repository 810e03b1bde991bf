/*
 * Robolectric tests of the contact screens, run against the stub backend. Each test registers a
 * fresh user, or stores a mobile the backend refuses, then drives a form through fill. It waits
 * with Backend.settle for the app's network calls, then checks which activity the form started and
 * whether the form is finishing. The list's contents come from the Cursor rows behind its adapter,
 * turned into "name number" strings.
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
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.teldefen.ui.AddContact;
import com.teldefen.ui.DbHelper;
import com.teldefen.ui.ModifyContact;
import com.teldefen.ui.ShowContact;
import com.teldefen.ui.TeldeFenPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so the in-flight counter starts at zero even in tests that send no
     * request.
     */
    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * The click handler runs synchronously, so a validation error can be read right after this
     * returns, while server results need Backend.settle.
     */
    private static void fill(Activity form, int nameField, String name, int numberField, String number, int button) {
        ((EditText) form.findViewById(nameField)).setText(name);
        ((EditText) form.findViewById(numberField)).setText(number);
        form.findViewById(button).performClick();
    }

    /**
     * The list is loaded from the backend, so the screen is only read after its requests are
     * answered.
     */
    private static ShowContact listedContacts() throws Exception {
        ShowContact shown = Robolectric.setupActivity(ShowContact.class);
        Backend.settle();
        return shown;
    }

    /**
     * Turns each adapter row into "name number", e.g. "Mum 0711111111", so lists compare as plain
     * strings in order.
     */
    private static List<String> names(ShowContact shown) {
        ListView list = (ListView) shown.findViewById(R.id.list_contacts);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            names.add(row.getString(row.getColumnIndex(DbHelper.CONTACT_NAME)) + " " + row.getString(row.getColumnIndex(DbHelper.CONTACT_CONTACT)));
        }
        return names;
    }

    @Test
    public void twoAddedContactsShowInTheList() throws Exception {
        Backend.newUser(app);
        // The ampersand in "Dad & Co" must come back unchanged in the list, as the list check
        // below expects.
        String[][] contacts = {{"Mum", "0711111111"}, {"Dad & Co", "0722222222"}};
        for (String[] contact : contacts) {
            AddContact add = Robolectric.setupActivity(AddContact.class);
            fill(add, R.id.input_name, contact[0], R.id.input_contact, contact[1], R.id.but_add_contact);
            Backend.settle();
            // A successful add opens the list screen and closes the form.
            assertEquals(ShowContact.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
            assertTrue(add.isFinishing());
        }

        ShowContact shown = listedContacts();
        // The backend returns the contacts in the order they were added.
        assertEquals(Arrays.asList("Mum 0711111111", "Dad & Co 0722222222"), names(shown));
        shown.findViewById(R.id.btn_add_contact).performClick();
        assertEquals(AddContact.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown.isFinishing());
    }

    @Test
    public void modifiedContactShowsItsNewName() throws Exception {
        String mobile = Backend.newUser(app);
        // Seeds the contact straight through the service, so the app sees it only through its
        // list.
        Backend.call("add_contacts.php?mobile=" + mobile + "&name=Sis&contact=0733333333");
        ShowContact shown = listedContacts();
        ListView list = (ListView) shown.findViewById(R.id.list_contacts);
        // Tapping row 0 passes that row's name and number as extras to the next screen and closes
        // the list.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent edit = shadowOf(shown).getNextStartedActivity();
        assertEquals("Sis", edit.getStringExtra("name"));
        assertEquals("0733333333", edit.getStringExtra("contact"));
        assertTrue(shown.isFinishing());

        // Built with the captured intent, so the edit form is filled from the extras.
        ModifyContact modify = Robolectric.buildActivity(ModifyContact.class, edit).setup().get();
        assertEquals("Sis", ((EditText) modify.findViewById(R.id.input_name_edit)).getText().toString());
        fill(modify, R.id.input_name_edit, "Sister", R.id.input_contact_edit, "0733333333", R.id.but_update_contact);
        Backend.settle();
        assertEquals(ShowContact.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
        assertTrue(modify.isFinishing());

        // A single row means the update replaced the contact instead of adding a second one.
        assertEquals(Collections.singletonList("Sister 0733333333"), names(listedContacts()));
    }

    @Test
    public void blankNameOrShortNumberSendsNothingAndBackLeavesTheForm() {
        AddContact add = Robolectric.setupActivity(AddContact.class);
        fill(add, R.id.input_name, "  ", R.id.input_contact, "0711111111", R.id.but_add_contact);
        assertEquals("Please enter name", ((EditText) add.findViewById(R.id.input_name)).getError().toString());

        // The extras have the same keys the list screen puts on its edit intent.
        Intent edit = new Intent(app, ModifyContact.class).putExtra("user_id", "1").putExtra("name", "Mum").putExtra("contact", "0711111111");
        ModifyContact modify = Robolectric.buildActivity(ModifyContact.class, edit).setup().get();
        fill(modify, R.id.input_name_edit, "Mum", R.id.input_contact_edit, "12345", R.id.but_update_contact);
        assertEquals("Enter valid number", ((EditText) modify.findViewById(R.id.input_contact_edit)).getError().toString());
        // No dialog of any kind has been shown, so no progress dialog opened for a request.
        assertNull(ShadowDialog.getLatestDialog());
        // Back on the edit form goes to the list screen rather than just closing.
        modify.onBackPressed();
        assertEquals(ShowContact.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
        assertTrue(modify.isFinishing());
    }

    @Test
    public void refusedContactKeepsTheFormOpen() throws Exception {
        // The backend refuses contacts for this stored mobile.
        new TeldeFenPreference(app).setUserMobile("0000");
        AddContact add = Robolectric.setupActivity(AddContact.class);
        fill(add, R.id.input_name, "Mum", R.id.input_contact, "0711111111", R.id.but_add_contact);
        Backend.settle();

        assertFalse(add.isFinishing());
        assertNull(shadowOf(add).getNextStartedActivity());
        // A dialog was shown during the request and is closed once the refusal arrives, while the
        // form stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
