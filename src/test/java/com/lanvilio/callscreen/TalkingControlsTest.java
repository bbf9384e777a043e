/*
 * Tests the talking screen's controls on video calls. The covered controls are the overlay menu
 * shown and hidden by taps, the fullscreen button and orientation lock, the hold icon beside a
 * long name, the swap and shrink of the small video, screen-share paging and the network-unstable
 * tip. tap() sends a real down and up pair through the window's decor view at a computed point, so
 * the screen's own touch handling picks the target. turn() applies a qualifier change through the
 * activity controller. Timed behaviour is checked by idling a number of seconds, and engine-side
 * state is read or driven through Calls, Engine and LogicInterface.
 */
package com.lanvilio.callscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.lanvilio.callscreen.view.LocalVideoView;
import com.lanvilio.common.CallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import nortaDex.LogicInterface;
import nortaDex.TalkData;
import nortaDex.TalkLogicEvent;
import standin.Calls;
import standin.Engine;

/**
 * The talking screen's own controls of a video call that LanvilioApi placed behind the licence
 * check, with the stand-in as the far end: taps go through the window to the video layer.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkingControlsTest extends CallScreenFixture {

    /**
     * A finger taps the view a quarter in from its left, half way down (clear of the buttons on
     * the video); a tap counts once the double-tap time is over.
     */
    private static void tap(Activity screen, View view) {
        // getLocationOnScreen fills this with the view's x and y on the screen.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // For a view at (100, 200) that is 400 wide and 300 high, the tap lands at (200, 350); the
        // float divisors keep fractions.
        float x = at[0] + view.getWidth() / 4f;
        float y = at[1] + view.getHeight() / 2f;
        // Both events share the down time t; the up event is stamped 50 ms later so the pair reads
        // as a short tap.
        long t = SystemClock.uptimeMillis();
        // Dispatching to the decor view, not to the target, lets the screen's touch handling
        // decide which view gets the tap.
        View window = screen.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The idle after the up event is what the method's doc comment ties to the double-tap
        // wait.
        idle(1);
    }

    /** The device is turned; the call screen handles the change itself. */
    private static void turn(ActivityController<CallActivity> screen, String orientation) {
        // The leading plus adds the orientation to the current qualifiers instead of replacing
        // them all.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        // The controller passes the new configuration to the running activity, whose later
        // findViewById calls are still used by the tests.
        screen.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle(1);
    }

    @Test
    public void aTapOnTheVideoHidesAndShowsTheControlsWhichHideThemselvesAfterFiveSeconds() {
        // The first tap on the video layer hides the menu and sets the fullscreen flag; the second
        // undoes both.
        CallActivity screen = talk("3001", true).get();
        View menu = screen.findViewById(R.id.overlayMenu);
        View layer = screen.findViewById(R.id.audioVideoLayer);
        View window = screen.getWindow().getDecorView();

        tap(screen, layer);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        // Masking with the flag isolates that one bit of the system UI visibility.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, window.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        tap(screen, layer);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(0, window.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Five seconds after the controls were shown they hide again without a tap.
        idle(5);
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }

    @Test
    public void fullscreenTurnsTheScreenWhichTheLockHoldsWithTheControlsHidden() {
        // started in landscape, where the button leaves fullscreen; the name hides with the controls
        RuntimeEnvironment.setQualifiers("+land");
        // The configuration is given to api before the call starts, so the screen has it when the
        // name should hide with the controls.
        TalkConfigure cfg = new TalkConfigure();
        cfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_NAME = true;
        api.initTalkConfig(cfg);
        ActivityController<CallActivity> controller = talk("3002", true);
        CallActivity screen = controller.get();
        // Started in landscape, the button requests sensor portrait; after the turn the same
        // button requests sensor landscape.
        screen.findViewById(R.id.fullScreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, screen.getRequestedOrientation());
        turn(controller, "port");
        screen.findViewById(R.id.fullScreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
        turn(controller, "land");

        View menu = screen.findViewById(R.id.overlayMenu);
        View lock = screen.findViewById(R.id.orientation_lock);
        // Locking hides the menu, and with the configuration above also the caller's name.
        lock.performClick();
        idle(1);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.nameContainer).getVisibility());
        // While locked the button only shows the unlock toast and leaves the requested orientation
        // as it was.
        screen.findViewById(R.id.fullScreen).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.tk_please_unlock)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
        // a tap on the locked video brings back only the lock button, which hides again
        idle(5);
        // Five seconds on, even the lock button is gone, not just invisible.
        assertEquals(View.GONE, lock.getVisibility());
        tap(screen, screen.findViewById(R.id.audioVideoLayer));
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.INVISIBLE, menu.getVisibility());

        // Unlocking brings back the menu and the name together.
        lock.performClick();
        idle(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nameContainer).getVisibility());
    }

    @Test
    public void afterAnUpgradeToAMeetingFullscreenStillTurnsTheScreen() {
        // Registering a meeting server account first is what lets the invite below turn the call
        // into a meeting.
        api.registerYms("1001", "pw", "yms.example", "");
        idle();
        CallActivity screen = talk("3003", true).get();
        screen.findViewById(R.id.invite).performClick();
        idle();
        assertTrue(CallManager.getInstance().isMeeting());
        // After the upgrade the fullscreen button still requests sensor landscape from portrait.
        screen.findViewById(R.id.fullScreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongNameLeavesRoomForTheHoldIconWhenTheFarEndHolds() {
        // text is measured as drawn, so this name fills the width beside the camera button
        Calls.ringIn("3008", "Wolfgang Amadeus Mozart of Salzburg", true);
        idle();
        api.incoming(app);
        CallActivity screen = open().get();
        screen.findViewById(R.id.tk_ring_answer).performClick();
        idle();
        // The engine's own data for the call gets the hold flag, and the listener the screen
        // registered with the engine is called with it directly.
        TalkData held = LogicInterface.getCallData(callId());
        held.m_bHold = true;
        Engine.listener(TalkLogicEvent.RemoteHoldChangedEvent.class).OnRemoteHoldChanged(held);
        idle(1);
        View hold = screen.findViewById(R.id.llyt_hold_by_him);
        assertEquals(View.VISIBLE, hold.getVisibility());
        // The hold icon must be laid out with some width and end inside its parent, not be pushed
        // out by the long name.
        assertTrue(hold.getWidth() > 0 && hold.getRight() <= ((View) hold.getParent()).getWidth());
    }

    @Test
    public void aTapOnTheSmallVideoSwapsItWithTheBigOneAndHideSmallVideoShrinksIt() {
        CallActivity screen = talk("3004", true).get();
        // The small video window is the parent of the local video view, which starts out drawing
        // the local surface.
        LocalVideoView local = find(screen.findViewById(R.id.videoPager), LocalVideoView.class);
        View small = (View) local.getParent();
        assertSame(local.getSurface(), Calls.view(CallManager.TYPE_LOCAL));

        // the far end's video goes to the small window, mine to the big one
        tap(screen, small);
        View remote = (View) Calls.view(CallManager.TYPE_REMOTE);
        assertSame(small, remote.getParent().getParent());
        assertNotEquals(small, local.getParent());

        // The small window's width from its layout params is kept to compare after the second
        // hideSmallVideo click.
        int width = small.getLayoutParams().width;
        // The first click shrinks the window to the big icon width and hides the remote video; the
        // second restores the width and shows it.
        screen.findViewById(R.id.hideSmallVideo).performClick();
        idle();
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.tk_minizine_big_icon_width), small.getWidth());
        assertEquals(View.INVISIBLE, remote.getVisibility());
        screen.findViewById(R.id.hideSmallVideo).performClick();
        idle();
        assertEquals(width, small.getWidth());
        assertEquals(View.VISIBLE, remote.getVisibility());
    }

    @Test
    public void changeScreenTurnsBetweenTheDoubleVideoAndTheScreenTheFarEndShares() {
        CallActivity screen = talk("3005", true).get();
        // The page indicator stays gone while the far end shares nothing.
        View indicator = screen.findViewById(R.id.video_indicator_container);
        ViewPager pager = find(screen.findViewById(R.id.videoPager), ViewPager.class);
        assertEquals(View.GONE, indicator.getVisibility());

        // When sharing starts the indicator shows, the button offers the double video, and the
        // shared view sits two levels below the pager.
        Calls.shareScreen(callId(), true);
        idle();
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(app.getString(R.string.tk_check_double_video), text(screen, R.id.change_screen));
        View shared = (View) Calls.view(CallManager.TYPE_SHARE);
        assertSame(pager, shared.getParent().getParent());

        // The click moves the pager to page 1, swaps the button text and checks the second
        // indicator dot.
        screen.findViewById(R.id.change_screen).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(app.getString(R.string.tk_check_share_screen), text(screen, R.id.change_screen));
        assertTrue(((RadioButton) screen.findViewById(R.id.index1)).isChecked());

        // When sharing stops the indicator goes and the adapter is back to a single page.
        Calls.shareScreen(callId(), false);
        idle();
        assertEquals(View.GONE, indicator.getVisibility());
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void aLossyPathShowsTheNetworkTipUntilItIsClosed() throws InterruptedException {
        CallActivity screen = talk("3006", true).get();
        View tip = screen.findViewById(R.id.toast_window);
        // the engine is polled every 2.5 s, the screen reads the level every 3 s: my stopped video
        // is no unstable network
        screen.findViewById(R.id.mute_video).performClick();
        // Waits up to 50 rounds of 100 ms for the first statistic to be cached.
        for (int i = 0; i < 50 && CallManager.getInstance().getCachedCallStatistic() == null; i++) {
            Thread.sleep(100);
            idle(1);
        }
        // Three more seconds cover at least one read of the level by the screen, and the tip still
        // stays gone.
        idle(3);
        assertEquals(View.GONE, tip.getVisibility());

        // The path now loses 30%, which the next polls carry to the screen.
        Calls.setNetwork(callId(), 30, 0);
        for (int i = 0; i < 50 && tip.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            idle(1);
        }
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(app.getString(R.string.tk_network_unstable), text(screen, R.id.textView));

        // Closing the tip hides it at once; the idle after it shows that the next read does not
        // bring it back while the loss remains.
        screen.findViewById(R.id.toast_btn).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        idle(3);
        assertEquals(View.GONE, tip.getVisibility());
    }
}
