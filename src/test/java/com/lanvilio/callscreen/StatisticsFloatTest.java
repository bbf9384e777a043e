/*
 * Tests the call statistics screen and the floating window shown when a talking call is minimized,
 * using the fixture's talk, open, idle, app and screens. Each test starts a talking call, drives
 * the screen with clicks, back keys, fragment transactions and configuration changes, then checks
 * views, drawables and the overlay views held by the window manager. minimize() finishes the call
 * screen and builds the TalkingService that the screen started. The services list keeps those
 * controllers so that tearDown destroys them after the fixture's own teardown. Polled values
 * arrive only over time, so some tests sleep and idle in bounded loops until a view shows the
 * expected value.
 */
package com.lanvilio.callscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.callscreen.statistic.TalkingStatisticsPortFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import standin.Calls;
import standin.Engine;

/**
 * The call statistics screen and the floating window of a minimized call, from a talking call
 * that LanvilioApi placed behind the licence check, with the stand-in as the far end.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsFloatTest extends CallScreenFixture {
    /**
     * Filled only by minimize(); the tests never destroy these services themselves, so tearDown
     * does it for each one.
     */
    private final List<ServiceController<TalkingService>> services = new ArrayList<>();

    @After
    @Override
    public void tearDown() {
        super.tearDown();
        // Runs after the fixture's teardown; every service built by minimize() is destroyed here,
        // whether or not its test passed.
        for (ServiceController<TalkingService> service : services) {
            service.destroy();
        }
        // Lets work queued by the destroy calls run before the next test starts.
        idle();
    }

    /** The text of the view with that id in the n-th row of a statistics list. */
    private static String row(View list, int n, int id) {
        // n counts from 0, so row 1 is the list's second child; a missing child or view fails with
        // a NullPointerException rather than returning null.
        return ((TextView) ((ViewGroup) list).getChildAt(n).findViewById(id)).getText().toString();
    }

    private static int icon(View image) {
        // Robolectric's drawable shadow records the resource id a drawable was inflated from, so
        // the result can be compared with an R.drawable constant.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** The views laid over other apps. */
    private List<View> floating() {
        // Robolectric's window manager shadow keeps every view added through addView and not yet
        // removed, so the list size is the number of overlay windows shown.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** Taps minimize with the overlay permission; the call screen finishes and TalkingService runs. */
    private ServiceController<TalkingService> minimize(ActivityController<CallActivity> screen) {
        screen.get().findViewById(R.id.minimize).performClick();
        idle();
        // With the overlay permission granted, the tap itself finishes the activity; the test
        // checks this before tearing it down.
        assertTrue(screen.get().isFinishing());
        // The finishing activity is taken through its remaining lifecycle here and dropped from
        // the fixture's screens list, since it is already destroyed.
        screen.pause().stop().destroy();
        screens.remove(screen);
        // getNextStartedService takes the start intent the call screen sent, so the service is
        // built from the same intent; create() runs only onCreate.
        ServiceController<TalkingService> service = Robolectric.buildService(TalkingService.class,
                shadowOf(app).getNextStartedService()).create();
        services.add(service);
        idle();
        return service;
    }

    @Test
    public void theStatisticsShowThePolledValuesInTabsAndListWhileOpenAndBackClosesThem() throws Exception {
        // An audio call; the second argument selects video.
        ActivityController<CallActivity> controller = talk("2001", false);
        CallActivity screen = controller.get();
        // A tap on the call timer's container opens the statistics with the title checked below.
        screen.findViewById(R.id.time_container).performClick();
        idle();
        assertEquals(app.getString(R.string.tk_cs_act_title), ((TextView) screen.findViewById(R.id.title_text)).getText());

        // the path loses 30%: the next polls carry it to the open screen
        Calls.setNetwork(callId(), 30, 40);
        // 44 is 64 * (100 - 30) / 100 in integer division (4480 / 100), the same rule
        // CallManagerTest checks for video bandwidth.
        String received = app.getString(R.string.tk_cs_recv, "44 kb/s");
        TextView total = (TextView) screen.findViewById(R.id.cs_recv);
        // At most 100 rounds of 100 ms, about 10 s; contentEquals is used because getText returns
        // a CharSequence that is not a String.
        for (int i = 0; i < 100 && !received.contentEquals(total.getText()); i++) {
            Thread.sleep(100);
            idle(1);
        }
        assertEquals(received, total.getText().toString());
        assertEquals(app.getString(R.string.tk_cs_send, "64 kb/s"), ((TextView) screen.findViewById(R.id.cs_send)).getText());
        // At 30% loss the big status icon is tk_status_big2.
        assertEquals(R.drawable.tk_status_big2, icon(screen.findViewById(R.id.talking_status)));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // In portrait the pager's first page lists the send values and its second the receive
        // values.
        View send = pager.getChildAt(0);
        View recv = pager.getChildAt(1);
        assertEquals(app.getString(R.string.tk_stat_bandwidth), row(send, 1, R.id.name));
        assertEquals("64 kb/s", row(send, 1, R.id.value));
        assertEquals("44 kb/s", row(recv, 1, R.id.value));
        ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.tabStrip);
        // A tap on the second tab moves the pager to item 1.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());

        // turned to landscape: one list with both columns
        RuntimeEnvironment.setQualifiers("+land");
        // The same activity instance gets the new configuration, so the screen variable still
        // points at the live activity.
        controller.configurationChange(app.getResources().getConfiguration());
        idle(1);
        View list = screen.findViewById(R.id.tk_statistics_list);
        // In landscape the pager is gone and one list carries both receive and send columns.
        assertNull(screen.findViewById(R.id.pager));
        assertEquals("44 kb/s", row(list, 1, R.id.recv_value));
        assertEquals("64 kb/s", row(list, 1, R.id.send_value));

        // A back key needs both the down and the up event to be dispatched.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // Back closes only the statistics: the activity does not finish and the call timer is
        // shown again.
        assertNull(screen.findViewById(R.id.statistics_content_container));
        assertFalse(screen.isFinishing());
        assertNotNull(screen.findViewById(R.id.call_timer));

        // opened again, it shows the level of the lossy call at once, not only from the next poll
        screen.findViewById(R.id.btn_statistic).performClick();
        idle();
        assertEquals(R.drawable.tk_status_big2, icon(screen.findViewById(R.id.talking_status)));
    }

    /** The fragment with that tag, searched through the screen's fragments and their children. */
    private static Fragment fragment(FragmentManager fm, String tag) {
        // Depth-first: checks this manager first, then each fragment's child manager in turn,
        // stopping at the first hit; null when no fragment has the tag.
        Fragment found = fm.findFragmentByTag(tag);
        for (int i = 0; found == null && i < fm.getFragments().size(); i++) {
            found = fragment(fm.getFragments().get(i).getChildFragmentManager(), tag);
        }
        return found;
    }

    @Test
    public void theStatisticsPagesAreShownAgainWhenTheirViewIsMadeAgain() {
        CallActivity screen = talk("2004", false).get();
        screen.findViewById(R.id.time_container).performClick();
        idle();
        Fragment port = fragment(screen.getSupportFragmentManager(), TalkingStatisticsPortFragment.TAG);
        // Detaching and attaching again destroys the fragment's view and creates a new one, while
        // the fragment itself stays.
        port.getFragmentManager().beginTransaction().detach(port).commitNow();
        port.getFragmentManager().beginTransaction().attach(port).commitNow();
        idle();
        // Both pages are present again in the newly created pager.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.pager)).getChildCount());
    }

    @Test
    public void minimizingShowsTheFloatingTimerWhoseTapBringsTheCallBackWithItsVideoStopped() throws Exception {
        // A video call, so the mute_video button below stops the camera.
        ActivityController<CallActivity> screen = talk("2002", true);
        screen.get().findViewById(R.id.mute_video).performClick();
        // Waits up to 50 rounds of 20 ms for the camera state 2 that the end of this test expects
        // again.
        for (int i = 0; i < 50 && Engine.getCameraState() != 2; i++) {
            Thread.sleep(20);
            idle();
        }

        // without the overlay permission the sheet asks for it and the call screen stays
        screen.get().findViewById(R.id.minimize).performClick();
        idle();
        assertFalse(screen.get().isFinishing());
        // Cancelling the permission sheet leaves the call screen running for the minimize below.
        screen.get().findViewById(R.id.tk_permission_cancel).performClick();
        idle();

        // Granting the overlay permission makes minimize() finish the screen and start
        // TalkingService.
        ShadowSettings.setCanDrawOverlays(true);
        minimize(screen);
        idle(1);
        assertEquals(1, floating().size());
        View panel = floating().get(0);
        // The panel's first child is the timer; the pattern accepts any time under one minute.
        TextView timer = (TextView) ((ViewGroup) panel).getChildAt(0);
        assertTrue(timer.getText().toString().matches("00:00:\\d\\d"));

        // A tap on the panel removes the overlay, stops TalkingService and brings back the call
        // screen opened below.
        panel.performClick();
        idle();
        assertEquals(0, floating().size());
        assertEquals(TalkingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        CallActivity back = open().get();
        assertNotNull(back.findViewById(R.id.call_timer));
        // the video that was stopped before the minimize stays stopped
        assertTrue(((CheckBox) back.findViewById(R.id.mute_video)).isChecked());
        // Gives the camera 20 rounds of 20 ms, in which it could restart if it were going to.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(2, Engine.getCameraState());
    }

    @Test
    public void theFloatingWindowClosesWhenTheCallEnds() {
        ShadowSettings.setCanDrawOverlays(true);
        // An audio call is minimized right away; one overlay is shown.
        minimize(talk("2003", false));
        assertEquals(1, floating().size());

        // The far end hangs up, which removes the overlay and stops TalkingService without any
        // tap.
        Calls.hangUp(callId());
        idle(1);
        assertEquals(0, floating().size());
        assertEquals(TalkingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
