/*
 * onCreate binds the local DbHelper contact table to a two-line list at once, then asks the
 * backend for the stored mobile's contacts. A good reply rewrites the table and rebinds the list,
 * while a refused or failed one leaves the table as it is and shows a toast. pDialog is created in
 * OnPreExecute, which runs before the request is queued, and is dismissed in whichever reply
 * callback runs. A tap sends the row's id, name and contact to ModifyContact.
 */
package com.teldefen.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.android.volley.Request;
import com.teldefen.R;
import com.teldefen.webservices.VolleyResponseListener;
import com.teldefen.webservices.VolleySetup;
import com.teldefen.webservices.VolleyStringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's emergency contacts. The backend's list replaces the rows of the local table,
 * and the list shows that table. Opening a contact or the add form finishes this screen, since
 * those screens open a fresh list when they are done.
 */
public class ShowContact extends AppCompatActivity {
    private DbHelper dbHelper;
    private SimpleCursorAdapter adapter;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_contact);
        dbHelper = new DbHelper(this);
        ListView lvContacts = (ListView) findViewById(R.id.list_contacts);
        // The adapter starts with no cursor until showContacts supplies one; the name goes to
        // text1 and the contact to text2.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{DbHelper.CONTACT_NAME, DbHelper.CONTACT_CONTACT}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        lvContacts.setAdapter(adapter);
        lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For a cursor adapter the item is the shared cursor moved to this row, so it is
                // read before anything else moves it.
                Cursor row = (Cursor) parent.getItemAtPosition(position);
                Intent i = new Intent(ShowContact.this, ModifyContact.class);
                // id is the adapter's row id, taken from the cursor's _id column and passed as
                // text.
                i.putExtra("user_id", String.valueOf(id));
                i.putExtra("name", row.getString(row.getColumnIndex(DbHelper.CONTACT_NAME)));
                i.putExtra("contact", row.getString(row.getColumnIndex(DbHelper.CONTACT_CONTACT)));
                startActivity(i);
                finish();
            }
        });
        findViewById(R.id.btn_add_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShowContact.this, AddContact.class));
                finish();
            }
        });
        // Cached rows show first, so the list is not empty while the request runs.
        showContacts();
        API_SHOW_CONTACTS(new TeldeFenPreference(this).getUserMobile());
    }

    /**
     * Shows the local table's rows; the adapter closes the cursor it replaces.
     */
    private void showContacts() {
        adapter.changeCursor(dbHelper.getReadableDatabase().query(DbHelper.TABLE_ADD_CONTACT, null, null, null, null, null, DbHelper.CONTACT_ID));
    }

    private void API_SHOW_CONTACTS(String mobile) {
        // Uri.encode escapes the mobile, so +44 7 becomes %2B44%207 in the query.
        String url = "https://www.app-backend.example/webservice/show_contacts.php?mobile=" + Uri.encode(mobile);
        VolleyStringRequest LoadSettingRequest = new VolleyStringRequest(Request.Method.GET, url);
        LoadSettingRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJson) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                JSONArray rows = mJson.optJSONArray("Response");
                // A missing Response array also counts as a refusal, so the old rows are kept, and
                // an absent Message gives an empty toast.
                if (!mJson.optString("status").equalsIgnoreCase("YES") || rows == null) {
                    Toast.makeText(ShowContact.this, "" + mJson.optString("Message"), Toast.LENGTH_SHORT).show();
                    return;
                }
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Clearing first means contacts removed on the server also disappear from the
                // table.
                db.delete(DbHelper.TABLE_ADD_CONTACT, null, null);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.optJSONObject(i);
                    ContentValues values = new ContentValues();
                    // optLong and optString turn missing fields into 0 or empty text instead of
                    // failing.
                    values.put(DbHelper.CONTACT_ID, row.optLong("id"));
                    values.put(DbHelper.CONTACT_NAME, row.optString("name"));
                    values.put(DbHelper.CONTACT_CONTACT, row.optString("contact"));
                    db.insert(DbHelper.TABLE_ADD_CONTACT, null, values);
                }
                // changeCursor swaps in a fresh query, so the list shows the rewritten table.
                showContacts();
            }

            @Override
            public Map<String, String> OnPreExecute() {
                pDialog = new ProgressDialog(ShowContact.this);
                pDialog.setMessage("Loading Contacts");
                pDialog.setCancelable(false);
                pDialog.show();
                // There are no params because this is a GET, and its data travels in the URL.
                return new HashMap<>();
            }

            @Override
            public void OnErrorListener(String msg) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Toast.makeText(ShowContact.this, "" + msg, Toast.LENGTH_SHORT).show();
            }
        });
        LoadSettingRequest.Execute(VolleySetup.getRequestQueue());
    }
}
