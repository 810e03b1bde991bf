/*
 * Tests the upload path end to end against the backend that Backend starts: each test stores
 * picture or clip rows in FiveDbHandler tables, starts SyncService, then checks what the
 * OnFileUploading listener and the home screen report and how much storage the backend still lists
 * as available. Backend.start runs before each test, and Backend.settle is called after each
 * service start so that pending backend work finishes before results are checked. The told list
 * and the static BaseActivity.onFileUploading hook together record the listener callbacks in the
 * order they happen.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.teldefen.db.FiveDbHandler;
import com.teldefen.sync.SyncService;
import com.teldefen.ui.MainActivity;
import com.teldefen.ui.TeldeFenPreference;
import com.teldefen.utils.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds one entry per listener callback, such as "start 2", "uploaded" or "error"; JUnit
     * builds a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> told = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    /** Stores a picture row whose file holds size bytes, or no file when size is negative. */
    private void storePicture(String name, int size) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // With a negative size no file is written, so the row points at a path whose file is never
        // created here.
        if (size >= 0) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[size]);
            }
        }
        ContentValues row = new ContentValues();
        row.put("row_name", name);
        row.put("row_image", file.getPath());
        new FiveDbHandler(app).getWritableDatabase().insert(FiveDbHandler.TABLE_PICS, null, row);
    }

    private double availableStorage(String mobile) throws Exception {
        return Double.parseDouble(Backend.call("subscriber_status.php?mobile=" + mobile).getString("available_storage"));
    }

    private SyncService sync() throws Exception {
        // startCommand(0, 1) runs onStartCommand right after create, and settle then lets the
        // uploads it began reach the backend before the caller checks anything.
        SyncService service = Robolectric.buildService(SyncService.class).create().startCommand(0, 1).get();
        Backend.settle();
        return service;
    }

    private void recordWhatIsTold() {
        // The hook is a static field, so it stays set for every later upload until a test replaces
        // it.
        BaseActivity.onFileUploading = new OnFileUploading() {
            public void OnFileUploadStart(String count) { told.add("start " + count); }
            public void OnFileUploaded() { told.add("uploaded"); }
            public void OnFileUploadError() { told.add("error"); }
        };
    }

    @Test
    public void homesAlarmUploadsTwoStoredFilesWhileTheIndicatorShows() throws Exception {
        String mobile = Backend.newUser(app);
        storePicture("one.jpg", 3000);
        ContentValues clip = new ContentValues();
        clip.put("row_name_clip", "two.mp4");
        // The clip row points at the same 3000-byte one.jpg file, so the two uploads send 3000 +
        // 3000 = 6000 bytes.
        clip.put("row_clip", new File(app.getFilesDir(), "one.jpg").getPath());
        new FiveDbHandler(app).getWritableDatabase().insert(FiveDbHandler.TABLE_CLIPS, null, clip);
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        Backend.settle();

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Takes the intent saved in the PendingIntent of the alarm that MainActivity's setup
        // scheduled, so the service starts the way the alarm would start it.
        Intent start = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        // onStartCommand is called without settling, so the indicator can be checked while the two
        // uploads are still pending.
        Robolectric.buildService(SyncService.class, start).create().get().onStartCommand(start, 0, 1);
        View indicator = home.findViewById(R.id.upload_indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals("2 files uploading", ((TextView) home.findViewById(R.id.tvNoOfFiles)).getText().toString());

        Backend.settle();
        assertEquals(View.GONE, indicator.getVisibility());
        // 6000 bytes / 1048576 ≈ 0.00572, so the expected value is about 1023.99428.
        assertEquals(1024 - 6000 / 1048576.0, availableStorage(mobile), 1e-6);
    }

    @Test
    public void anyBroadcastStartsTheUpload() {
        // Clearing the list makes the next started service the one started by this broadcast.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SyncService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void refusalOrUnreadableFileIsToldAsError() throws Exception {
        recordWhatIsTold();
        storePicture("kept.jpg", 2000);
        new TeldeFenPreference(app).setUserMobile("0000");
        // The mobile "0000" is set without Backend.newUser, and the test expects this upload of
        // kept.jpg to end in "error".
        sync();
        assertEquals(Arrays.asList("start 1", "error"), told);

        storePicture("gone.jpg", -1);
        String mobile = Backend.newUser(app);
        sync();
        // kept.jpg is still stored after the first run, so this run counts 2 files: kept.jpg and
        // gone.jpg.
        assertEquals(Arrays.asList("start 1", "error", "start 2", "error"), told);
        // Only kept.jpg's 2000 bytes are subtracted, which shows that kept.jpg uploads while the
        // missing gone.jpg is reported as the error.
        assertEquals(1024 - 2000 / 1048576.0, availableStorage(mobile), 1e-6);
    }

    @Test
    public void nothingStoredUploadsNothing() throws Exception {
        recordWhatIsTold();
        // With no stored rows, the service stops itself and the listener receives no callbacks.
        assertTrue(shadowOf(sync()).isStoppedBySelf());
        assertEquals(new ArrayList<String>(), told);
    }
}
