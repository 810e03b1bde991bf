/*
 * Each start command runs one upload pass. Rows from both FiveDbHandler tables become name and
 * path pairs, and each file is read, Base64-encoded and POSTed on its own with the stored mobile.
 * Every outcome goes through done, which shares pending and failed across all of them. The read
 * failures and the reply callbacks all run on the main thread, and the pass ends with stopSelf
 * once pending reaches zero.
 */
package com.teldefen.sync;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Base64;

import com.android.volley.Request;
import com.teldefen.OnFileUploading;
import com.teldefen.db.FiveDbHandler;
import com.teldefen.ui.TeldeFenPreference;
import com.teldefen.utils.BaseActivity;
import com.teldefen.utils.Log;
import com.teldefen.webservices.VolleyResponseListener;
import com.teldefen.webservices.VolleySetup;
import com.teldefen.webservices.VolleyStringRequest;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads every stored picture and clip file, telling BaseActivity.onFileUploading how it goes.
 */
public class SyncService extends Service {
    /**
     * Counts uploads not yet finished: it is set to the file count at start and decremented once
     * per outcome.
     */
    private int pending;
    /**
     * Becomes true on the first failure and stays true, which keeps OnFileUploaded from being
     * sent.
     */
    private boolean failed;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FiveDbHandler dbHandler = new FiveDbHandler(this);
        List<String[]> files = new ArrayList<>();
        addFiles(dbHandler.getAllPicsFromDb(), "row_name", "row_image", files);
        addFiles(dbHandler.getAllClipsFromDb(), "row_name_clip", "row_clip", files);
        // For example, two pictures and one clip give pending 3, and the listener is told "3".
        pending = files.size();
        failed = false;
        // With no rows, nothing is reported to the listener and the service just stops.
        if (pending == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // The listener is a static slot that may be empty, so every report checks it for null.
        OnFileUploading listener = BaseActivity.onFileUploading;
        if (listener != null) {
            listener.OnFileUploadStart(String.valueOf(pending));
        }
        String mobile = new TeldeFenPreference(this).getUserMobile();
        for (String[] file : files) {
            upload(mobile, file[0], file[1]);
        }
        return START_NOT_STICKY;
    }

    private void addFiles(Cursor cursor, String nameColumn, String pathColumn, List<String[]> files) {
        while (cursor.moveToNext()) {
            files.add(new String[]{cursor.getString(cursor.getColumnIndex(nameColumn)), cursor.getString(cursor.getColumnIndex(pathColumn))});
        }
        cursor.close();
    }

    private void upload(final String mobile, final String name, String path) {
        final String encoded;
        try {
            encoded = Base64.encodeToString(readFile(new File(path)), Base64.NO_WRAP);
        } catch (IOException e) {
            Log.e("SyncService", "Cannot read " + path + ": " + e.getMessage());
            // A file that cannot be read still counts down pending, so the pass can still end.
            done(false);
            return;
        }
        VolleyStringRequest uploadRequest = new VolleyStringRequest(Request.Method.POST, "https://www.service.example/webservice/upload_file.php");
        uploadRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJson) {
                // Any status other than YES, in any letter case, counts as a failed upload.
                done(mJson.optString("status").equalsIgnoreCase("YES"));
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("name", name == null ? "" : name);
                params.put("file", encoded);
                return params;
            }

            @Override
            public void OnErrorListener(String message) {
                Log.e("SyncService", "Upload failed: " + message);
                done(false);
            }
        });
        uploadRequest.Execute(VolleySetup.getRequestQueue());
    }

    private static byte[] readFile(File file) throws IOException {
        // The whole file is held in memory, in an array sized by its length cast to int, and
        // readFully throws if the file turns out shorter.
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return data;
    }

    /**
     * Counts one finished upload: a failure is told at once, and the end is told when the last one
     * finishes with none failed.
     */
    private void done(boolean uploaded) {
        // Trace with 3 files where the second fails: pending goes 2, 1, 0. The error is told at
        // the second file, and at zero failed is true, so only stopSelf runs.
        pending--;
        OnFileUploading listener = BaseActivity.onFileUploading;
        if (!uploaded) {
            failed = true;
            if (listener != null) {
                listener.OnFileUploadError();
            }
        }
        if (pending == 0) {
            if (!failed && listener != null) {
                listener.OnFileUploaded();
            }
            stopSelf();
        }
    }
}
