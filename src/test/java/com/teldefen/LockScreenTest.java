/*
 * Robolectric tests of the lock service's overlay view. The view is counted through the window
 * manager shadow. One test shows the view by broadcasting screen-off and removes it with the
 * unlock button. The other binds through LockServiceConnection and checks that connecting shows
 * the view once, and that a second showView adds no second view.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.teldefen.app.LockerService;
import com.teldefen.ui.TeldeFenPreference;
import com.teldefen.utils.LockServiceConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Views the service has added to its window manager, read from Robolectric's shadow.
     */
    private List<View> windows(LockerService service) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    @Test
    public void screenOffShowsTheLockViewAndUnlockRemovesIt() {
        LockerService service = Robolectric.setupService(LockerService.class);
        // The call state starts at 0 for a freshly created service.
        assertEquals(0, LockerService.callState);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling delivers the broadcast to the service's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, windows(service).size());
        assertFalse(new TeldeFenPreference(app).isUnlockByUser());

        // Unlock removes the view and records that the user unlocked.
        windows(service).get(0).findViewById(R.id.btn_unlock).performClick();
        assertEquals(0, windows(service).size());
        assertTrue(new TeldeFenPreference(app).isUnlockByUser());
    }

    @Test
    public void connectionFromTheLockAppShowsTheViewOnceOnConnect() {
        LockerService service = Robolectric.setupService(LockerService.class);
        // Makes binding by intent hand back the service's own binder, so the connection sees the
        // real service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, LockerService.class), new ComponentName(app, LockerService.class), service.onBind(null));
        new LockServiceConnection(app, LockerService.class, true);
        // Idling runs the connection callback.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(service, TeldeFenApp.binder.getService());
        assertEquals(1, windows(service).size());
        // A second call while the view is up must not add another view.
        service.showView();
        assertEquals(1, windows(service).size());
    }
}
