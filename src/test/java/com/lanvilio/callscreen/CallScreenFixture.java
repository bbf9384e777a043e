package com.lanvilio.callscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvilio.common.CallManager;
import com.lanvilio.common.SdkStart;
import com.lanvilio.sdk.LanvilioApi;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Calls;

/**
 * What the call-screen tests share: the SDK started from LanvilioApi behind the licence check,
 * the call screens it asks to start, the stand-in as the far end, and the screens' views.
 */
public abstract class CallScreenFixture {
    protected Application app;
    protected LanvilioApi api;
    protected final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // Created before the engine starts, so that it hears the start and registers its listeners.
        api = LanvilioApi.instance();
        SdkStart.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // a call that a failed test left on would keep the next one busy
        CallManager.getInstance().hangUp();
        idle();
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        idle();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** The call screen that the SDK asked to start. */
    protected ActivityController<CallActivity> open() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, intent).setup();
        screens.add(screen);
        idle();
        return screen;
    }

    /** An outgoing call that the far end has answered, on its talking screen. */
    protected ActivityController<CallActivity> talk(String number, boolean video) {
        api.call(app, number, video);
        ActivityController<CallActivity> screen = open();
        Calls.answer(callId());
        idle();
        return screen;
    }

    static int callId() {
        return CallManager.getInstance().getCacheSession().getId();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
