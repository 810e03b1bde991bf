/*
 * Robolectric tests of the feedback screen and of the picture and clip pagers. Feedback tests fill
 * subject and message through the feedback helper and wait on the stub backend for the result,
 * which is reported by a toast. Media tests write rows straight into the local database with
 * store, then open the viewer and look at the pager. They reach a page's fragment by the tag that
 * FragmentPagerAdapter gives it.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.teldefen.db.FiveDbHandler;
import com.teldefen.ui.FeedbackActivity;
import com.teldefen.ui.VideoPreviewActivity;
import com.teldefen.ui.ViewImageActivity;
import com.teldefen.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class FeedbackMediaTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * Clicks save without waiting, so the caller decides whether Backend.settle is needed.
     */
    private FeedbackActivity feedback(String subject, String message) {
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_subject)).setText(subject);
        ((EditText) feedback.findViewById(R.id.et_writefeedback)).setText(message);
        feedback.findViewById(R.id.toolbar_save).performClick();
        return feedback;
    }

    /** Stores rows in the given table with the given columns, as the app's capture would. */
    private void store(String table, String nameColumn, String pathColumn, String... paths) {
        for (String path : paths) {
            ContentValues row = new ContentValues();
            row.put(nameColumn, path);
            row.put(pathColumn, app.getFilesDir() + "/" + path);
            // A new FiveDbHandler is opened for each row.
            new FiveDbHandler(app).getWritableDatabase().insert(table, null, row);
        }
    }

    /**
     * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
     */
    private static Fragment page(AppCompatActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity_view_image_pager + ":" + position);
    }

    @Test
    public void feedbackReachesTheBackendAndClosesTheScreen() throws Exception {
        String mobile = Backend.newUser(app);
        // The session supplies the sender's mobile, which matches the user just registered, so the
        // backend accepts the feedback.
        new SessionManager(app).createLoginSession("Ann", mobile + "@mail.example", mobile, "ann", "", "");
        FeedbackActivity feedback = feedback("Great app", "Works well & fast");
        Backend.settle();

        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void emptySubjectOrUnknownSenderKeepTheScreen() throws Exception {
        // A whitespace-only subject is rejected by a toast before any request, and no dialog
        // opens.
        FeedbackActivity feedback = feedback("  ", "Works well");
        assertEquals("Please enter subject", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // A session whose mobile the backend doesn't know: the reply gives the "Unknown user"
        // toast, and the screen stays open.
        new SessionManager(app).createLoginSession("Ann", "nobody@mail.example", "0000", "ann", "", "");
        feedback = feedback("Hello", "Works well");
        Backend.settle();
        assertEquals("Unknown user", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void twoStoredPicturesGiveTwoPagesOpenedOnTheSecond() {
        store(FiveDbHandler.TABLE_PICS, "row_name", "row_image", "one.jpg", "two.jpg");
        ViewImageActivity pictures = Robolectric.setupActivity(ViewImageActivity.class);
        ViewPager pager = (ViewPager) pictures.findViewById(R.id.activity_view_image_pager);

        // Two rows give two pages, and the pager opens on the last one, position 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Page 1 gets the second row's path under the argument key "KEY_IMG".
        assertEquals(app.getFilesDir() + "/two.jpg", page(pictures, 1).getArguments().getString("KEY_IMG"));
    }

    @Test
    public void twoStoredClipsGiveTwoPagesAndPlayStartsTheClip() {
        store(FiveDbHandler.TABLE_CLIPS, "row_name_clip", "row_clip", "one.mp4", "two.mp4");
        VideoPreviewActivity clips = Robolectric.setupActivity(VideoPreviewActivity.class);
        ViewPager pager = (ViewPager) clips.findViewById(R.id.activity_view_image_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Clicking play on page 1 must show its video view and start the clip at the second row's
        // path.
        View shown = page(clips, 1).getView();
        shown.findViewById(R.id.iv_play).performClick();
        VideoView video = (VideoView) shown.findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(app.getFilesDir() + "/two.mp4", shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void noStoredRowsLeaveThePagerEmpty() {
        ViewImageActivity pictures = Robolectric.setupActivity(ViewImageActivity.class);
        // With no rows the viewers never set an adapter, so getAdapter returns null rather than an
        // empty adapter.
        assertNull(((ViewPager) pictures.findViewById(R.id.activity_view_image_pager)).getAdapter());
        VideoPreviewActivity clips = Robolectric.setupActivity(VideoPreviewActivity.class);
        assertNull(((ViewPager) clips.findViewById(R.id.activity_view_image_pager)).getAdapter());
    }
}
