/*
 * Routes call-screen requests from the UI (logging, inviting members, talk events, sharing, key
 * handling and delegate creation) to a host-supplied ExternalInterface through one process-wide
 * instance. Configuration and resources live in static fields, so every caller sees the same
 * objects. When no interface has been set, most calls do nothing or return null or false, while
 * the two delegate getters fall back to default implementations. initCfg should run before getCfg
 * is read; it also schedules TelephoneManager creation on the main thread.
 */
package com.lanvilio.callscreen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.lanvilio.base.model.ConferenceInfo;
import com.lanvilio.callscreen.data.TalkResource;
import com.lanvilio.callscreen.function.OnInviteListener;
import com.lanvilio.callscreen.member.DefaultMeetingControlDelegate;
import com.lanvilio.callscreen.member.IMeetingControlDelegate;
import com.lanvilio.callscreen.member.MeetingMemberListFragment;
import com.lanvilio.callscreen.ringbell.DefaultRingBellDelegate;
import com.lanvilio.callscreen.ringbell.IRingBellDelegate;
import com.lanvilio.callscreen.ringbell.IncomeOutgoFragment;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.data.CallSession;

import nortaDex.YMSConferenceAPI;

public class TalkManager {

    //log level
    public final static int LOG_LEVEL_VERBOSE = 0;
    /**
     * Levels rise by one from verbose (0) to assert (5), and print passes them on to the external
     * interface unchanged.
     */
    public final static int LOG_LEVEL_DEBUG = LOG_LEVEL_VERBOSE+1;
    public final static int LOG_LEVEL_INFO = LOG_LEVEL_DEBUG+1;
    public final static int LOG_LEVEL_WARN = LOG_LEVEL_INFO+1;
    public final static int LOG_LEVEL_ERROR = LOG_LEVEL_WARN+1;
    public final static int LOG_LEVEL_ASSERT = LOG_LEVEL_ERROR+1;


    private static final String TAG = "TalkManager";

    /**
     * Static state is shared by every caller; mCfg and mRes start as default objects, so the
     * getters have something to return before any init call.
     */
    private static TalkManager mInstance = null;
    private static TalkConfigure mCfg = new TalkConfigure();
    private static TalkResource mRes = new TalkResource();
    /**
     * Set only by initCfg with a non-null config, and never reset; getCfg reads it only to decide
     * whether to log a warning.
     */
    private static boolean mIsInit = false;
    /**
     * Null until setExtInterface is called, and while it is null almost every forwarding method
     * here is a no-op.
     */
    private ExternalInterface mExtInterface;

    private TalkManager() {
    }

    /**
     * Synchronized so that two threads making the first call cannot each create an instance.
     */
    public synchronized static TalkManager getInstance() {
        if (mInstance == null) {
            mInstance = new TalkManager();
        }
        return mInstance;
    }

    public void setExtInterface(ExternalInterface extInterface) {
        mExtInterface = extInterface;
    }

    public void print(int level, String tag, String msg) {
        if (mExtInterface != null) {
            mExtInterface.print(level, tag, msg);
        }
    }

    public void inviteMember(FragmentManager fragmentManager, OnInviteListener listener) {
        if (mExtInterface != null) {
            // The session update and member lookup happen only when an interface is present; the
            // ids of the session's current members go to the host along with the listener.
            CallSession cs = CallManager.getInstance().updateSession();
            String[] currentMembers = YMSConferenceAPI.getMemberList(cs.getId());
            mExtInterface.inviteMember(fragmentManager, listener, currentMembers);
        }
    }

    public void postTalkEvent(int event, Bundle bundle) {
        if (mExtInterface != null) {
            mExtInterface.onTalkEvent(event, bundle);
        }
    }

    public void initCfg(TalkConfigure cfg) {
        if (cfg != null) {
            mCfg = cfg;
            // The main-looper handler makes TelephoneManager get created on the UI thread after
            // initCfg returns, while mIsInit is already true by then.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    TelephoneManager.getInstance();
                }
            });
            mIsInit = true;
        }
    }

    public void initResource(TalkResource res) {
        // A null argument is ignored and the previous resources stay in place.
        if (res != null) {
            mRes = res;
        }
    }

    public static TalkResource getRes() {
        // Recreates a default if the field was ever nulled, so callers always get an object.
        if (mRes == null) {
            mRes = new TalkResource();
        }
        return mRes;
    }

    public static TalkConfigure getCfg() {
        // Only warns, through print, which is silent without an interface; the default or last
        // config is still returned.
        if (!mIsInit) {
            TalkManager.getInstance().print(LOG_LEVEL_WARN, TAG, "TalkConfigure is not init!");
        }
        return mCfg;
    }

    public void sendShareMessage(Activity activity, String title, ConferenceInfo data) {
        if (mExtInterface != null) {
            mExtInterface.sendShareMessage(activity, title, data);
        }
    }

    public String getShareContent(Activity activity, ConferenceInfo data) {
        if (mExtInterface != null) {
            return mExtInterface.getShareContent(activity, data);
        }
        return null;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (mExtInterface != null) {
            return mExtInterface.onKey(v, keyCode, event);
        }
        // False means the key event is not consumed when no host is attached.
        return false;
    }

    public IRingBellDelegate getRingBellDelegate(IncomeOutgoFragment fragment, boolean isVideo) {
        if (mExtInterface != null) {
            return mExtInterface.getRingBellDelegate(fragment, isVideo);
        } else {
            // Without a host, the built-in delegates are used, so callers never get null.
            return new DefaultRingBellDelegate(fragment, isVideo);
        }
    }

    public IMeetingControlDelegate getMeetingControlDelegate(MeetingMemberListFragment fragment) {
        if (mExtInterface != null) {
            return mExtInterface.getMeetingControlDelegate(fragment);
        } else {
            return new DefaultMeetingControlDelegate(fragment);
        }
    }
}
