/*
 * Receives named RPC notifications from the logic layer as JSON, maps each name to a data class,
 * parses the JSON into that class and sends the result to every registered ConferenceListener.
 * init registers the singleton with TalkListenerManager as the RPC notify callback.
 * registConferenceLsnr and unRegistConferenceLsnr maintain one static listener list that all
 * callers share. OnNotify picks a private conf* handler from the parsed object's type. Each
 * handler unpacks wparam, lparam or extradata into the arguments of one listener callback. The
 * global-info and pattern-changed handlers also touch CallManager or YmsConferenceManager state.
 */
package com.lanvilio.common;

import com.lanvilio.common.data.CallSession;
import com.lanvilio.common.listener.ConferenceListener;
import com.google.gson.JsonSyntaxException;
import com.lanvilio.utils.StringUtil;
import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.data.MsgTalkConferenceDeleteUserFailedData;
import com.lanvilio.vcm.logic.data.MsgTalkConferenceEgressResultData;
import com.lanvilio.vcm.logic.data.MsgTalkConferenceGlobalInfoUpdateData;
import com.lanvilio.vcm.logic.data.MsgTalkConferenceLockConferenceResultData;
import com.lanvilio.vcm.logic.data.MsgTalkConferenceMemberRequestSpeakerData;
import com.lanvilio.vcm.logic.data.MsgTalkConferenceMemberlistInfoUpdateData;
import com.lanvilio.vcm.logic.data.MsgTalkConferenceMessageListUpdateData;
import com.lanvilio.vcm.logic.data.MsgTalkConferenceModifyRoleResultData;
import com.lanvilio.vcm.logic.data.MsgTalkConferenceMuteAllResultData;
import com.lanvilio.vcm.logic.data.MsgTalkConferenceMuteBatchResultData;
import com.lanvilio.vcm.logic.data.MsgTalkConferencePatternChangedData;
import com.lanvilio.vcm.logic.data.MsgTalkConferenceSetdemoResultData;
import com.lanvilio.vcm.logic.util.YSonUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import nortaDex.TalkListenerManager;
import nortaDex.TalkLogicEvent;

/**
 * 接收逻辑层的 RPC 通知，按名称解析为数据对象并分发给会议监听者
 */
public class NotifyManager implements TalkLogicEvent.RpcNotifyEvent {

    private static final String TAG = "RpcNotify";

    /**
     * Lazily created by instance(); stays null until the first call.
     */
    private static NotifyManager mInstance = null;

    /**
     * Appended to the converted notification name to form the simple name of the data class looked
     * up in OnNotify.
     */
    public static final String DATA_SUFFIX = "Data";

    /**
     * Package prefix for that lookup; it ends with a dot because it is concatenated directly with
     * the class name.
     */
    public static final String DATA_PACKAGE = "com.lanvilio.vcm.logic.data.";

    /**
     * Static lock that serialises register and unregister calls; the dispatch loops do not take it
     * and iterate the copy-on-write list's snapshot instead, so a listener added or removed during
     * a dispatch does not affect the loop already running.
     */
    private static ReentrantLock mLsnrLock = new ReentrantLock();

    private NotifyManager() {

    }

    /**
     * Synchronized on the class so that two threads calling at the same moment cannot each create
     * their own instance.
     */
    public synchronized static NotifyManager instance() {
        if (mInstance == null) {
            mInstance = new NotifyManager();
        }
        return mInstance;
    }

    /**
     * Package-private; hands the singleton to TalkListenerManager as the RPC notify callback, so
     * it belongs in setup code that runs before notifications are expected.
     */
    static void init() {
        TalkListenerManager.setRpcNotifyListener(instance());
    }

    /**
     * List.add accepts duplicates, so a listener registered twice is called twice by every handler
     * until it is removed twice.
     */
    public void registConferenceLsnr(ConferenceListener msgListener) {
        mLsnrLock.lock();
        try {
            mConferenceListeners.add(msgListener);
            DebugLog.i(TAG, "registerMessageLsnr : " + mConferenceListeners.size());
        } finally {
            mLsnrLock.unlock();
        }
    }

    /**
     * Removes one occurrence of the listener; removing a listener that was never registered leaves
     * the list unchanged.
     */
    public void unRegistConferenceLsnr(ConferenceListener msgListener) {
        mLsnrLock.lock();
        try {
            mConferenceListeners.remove(msgListener);
            DebugLog.i(TAG, "unRegisterMessageLsnr : " + mConferenceListeners.size());
        } finally {
            mLsnrLock.unlock();
        }
    }

    /**
     * The name decides which class the JSON is parsed into. Because the branches below use
     * instanceof, a null parse result matches none of them and nothing is dispatched.
     */
    @Override
    public void OnNotify(String strName, String strJson) {
        DebugLog.i(TAG, "Name:" + strName);
        // The converted name must equal a class in DATA_PACKAGE once DATA_SUFFIX is appended. For
        // example, MsgTalkConferencePatternChanged resolves to
        // com.lanvilio.vcm.logic.data.MsgTalkConferencePatternChangedData.
        String className = StringUtil.underline2Camel(strName, false);
        try {
            // Raw Class type because the target class is only known at run time, from the
            // notification name.
            Class clz = Class.forName(DATA_PACKAGE + className + DATA_SUFFIX);
            Model notifyData = YSonUtil.convertJson2Model(strJson, clz);

            // Each branch passes the object to a handler that casts it back to the same concrete
            // type, so the handler's cast matches the type checked here.
            if (notifyData instanceof MsgTalkConferenceDeleteUserFailedData) {
                confDelUserFailed(notifyData);
            } else if (notifyData instanceof MsgTalkConferenceMemberlistInfoUpdateData) {
                confMemberListUpdate(notifyData);
            } else if (notifyData instanceof MsgTalkConferenceEgressResultData) {
                confResultEgress(notifyData);
            } else if (notifyData instanceof MsgTalkConferenceGlobalInfoUpdateData) {
                confGlobalInfoUpdate(notifyData);
            } else if (notifyData instanceof MsgTalkConferenceLockConferenceResultData) {
                confResultLockConference(notifyData);
            } else if (notifyData instanceof MsgTalkConferenceMemberRequestSpeakerData) {
                confMemberRequestSpeaker(notifyData);
            } else if (notifyData instanceof MsgTalkConferenceModifyRoleResultData) {
                confResultModifyRole(notifyData);
            } else if (notifyData instanceof MsgTalkConferenceMuteAllResultData) {
                confResultMuteAll(notifyData);
            } else if (notifyData instanceof MsgTalkConferenceMuteBatchResultData) {
                // 批量静音结果不做处理
            } else if (notifyData instanceof MsgTalkConferenceSetdemoResultData) {
                confResultSetdemo(notifyData);
            } else if (notifyData instanceof MsgTalkConferenceMessageListUpdateData) {
                confMessageListUpdate(notifyData);
            } else if (notifyData instanceof MsgTalkConferencePatternChangedData) {
                confPatternChanged(notifyData);
            }

        } catch (ClassNotFoundException e) {
            // A name with no matching data class is logged and dropped; no listener hears about
            // it.
            e.printStackTrace();
            DebugLog.i(TAG, "onRpcNotify - ClassNotFoundException : " + DATA_PACKAGE + className);
        } catch (JsonSyntaxException e) {
            // JSON that does not fit a known class is logged together with the raw body and then
            // dropped.
            DebugLog.i(TAG, "onRpcNotify - convertJson2ModelError : " + DATA_PACKAGE + className);
            DebugLog.i(TAG, "onRpcNotify - convertJson2ModelError : " + strJson);
        }
    }

    // 数据变更通知 ：通知的回调方法，来自于ConferenceListener
    private static List<ConferenceListener> mConferenceListeners = new CopyOnWriteArrayList<>();

    /**
     * The parsed fields are not forwarded; listeners only receive the bare deleteUserFailed
     * callback.
     */
    private void confDelUserFailed(Model notifyData) {
        MsgTalkConferenceDeleteUserFailedData logicObj;
        try {
            logicObj = (MsgTalkConferenceDeleteUserFailedData) notifyData;
        } catch (Exception e) {
            DebugLog.e(TAG, "confDelUserFailed Cast Error !");
            return;
        }
        for (ConferenceListener lsnr : mConferenceListeners) {
            lsnr.deleteUserFailed();
        }
    }

    /**
     * Carries no payload to listeners, only the signal that the member list changed.
     */
    private void confMemberListUpdate(Model notifyData) {
        MsgTalkConferenceMemberlistInfoUpdateData logicObj;
        try {
            logicObj = (MsgTalkConferenceMemberlistInfoUpdateData) notifyData;
        } catch (Exception e) {
            DebugLog.e(TAG, "confMemberListUpdate Cast Error !");
            return;
        }
        for (ConferenceListener lsnr : mConferenceListeners) {
            lsnr.memberListUpdate();
        }
    }

    private void confResultEgress(Model notifyData) {
        MsgTalkConferenceEgressResultData logicObj;
        try {
            logicObj = (MsgTalkConferenceEgressResultData) notifyData;
        } catch (Exception e) {
            DebugLog.e(TAG, "userOnlineStateChange Cast Error !");
            return;
        }
        if (logicObj != null) {
            // lparam selects the audio result: 0 reports success with code 0, 1 reports failure
            // with code 1, and 2 or more sends no audio callback. For example, lparam 1 calls
            // resultEgressAudio(false, 1, extradata).
            if (logicObj.getLparam() < 2) {
                for (ConferenceListener lsnr : mConferenceListeners) {
                    lsnr.resultEgressAudio(logicObj.getLparam() == 0, logicObj.getLparam(), logicObj.getExtradata());
                }
            }
        } else {
            for (ConferenceListener lsnr : mConferenceListeners) {
                lsnr.resultEgressVideo(logicObj.getLparam() == 0, logicObj.getLparam(), logicObj.getExtradata());
            }
        }
    }

    private void confGlobalInfoUpdate(Model notifyData) {
        MsgTalkConferenceGlobalInfoUpdateData logicObj;
        try {
            logicObj = (MsgTalkConferenceGlobalInfoUpdateData) notifyData;
        } catch (Exception e) {
            DebugLog.e(TAG, "confMemberListUpdate Cast Error !");
            return;
        }

        CallSession cs = CallManager.getInstance().getCacheSession();
        // Acts only when a cached call session exists and its id equals wparam, so updates for
        // another session are ignored. For example, with a cached id of 7, wparam 7 refreshes and
        // notifies, while wparam 8 does nothing.
        if (cs != null && notifyData != null && cs.getId() == logicObj.getWparam()) {
            // Refreshes the conference manager's global data before the listeners run, so a
            // listener reading it inside globalInfoUpdate sees the updated state.
            YmsConferenceManager.getInstance().updateConfGlobal();
            for (ConferenceListener lsnr : mConferenceListeners) {
                lsnr.globalInfoUpdate();
            }
        }
    }

    private void confResultLockConference(Model notifyData) {
        MsgTalkConferenceLockConferenceResultData logicObj;
        try {
            logicObj = (MsgTalkConferenceLockConferenceResultData) notifyData;
            if (logicObj == null) return;
        } catch (Exception e) {
            DebugLog.e(TAG, "confResultLockConference Cast Error !");
            return;
        }
        for (ConferenceListener lsnr : mConferenceListeners) {
            // wparam 1 maps to true and any other value to false; lparam is passed through
            // unchanged as the result code.
            lsnr.resultLockConference(logicObj.getWparam() == 1, logicObj.getLparam());
        }
    }

    private void confMemberRequestSpeaker(Model notifyData) {
        MsgTalkConferenceMemberRequestSpeakerData logicObj;
        try {
            logicObj = (MsgTalkConferenceMemberRequestSpeakerData) notifyData;
            if (logicObj == null) return;
        } catch (Exception e) {
            DebugLog.e(TAG, "confMemberListUpdate Cast Error !");
            return;
        }
        for (ConferenceListener lsnr : mConferenceListeners) {
            // Only extradata is forwarded; wparam and lparam are not read for this notification.
            lsnr.confMemberRequestSpeaker(logicObj.getExtradata());
        }
    }

    private void confResultModifyRole(Model notifyData) {
        MsgTalkConferenceModifyRoleResultData logicObj;
        try {
            logicObj = (MsgTalkConferenceModifyRoleResultData) notifyData;
            if (logicObj == null) return;
        } catch (Exception e) {
            DebugLog.e(TAG, "confModifyRoleResult Cast Error !");
            return;
        }

        for (ConferenceListener lsnr : mConferenceListeners) {
            // Same mapping as the lock result: wparam 1 gives true, and lparam and extradata pass
            // through unchanged.
            lsnr.resultModifyRole(logicObj.getWparam() == 1, logicObj.getLparam(), logicObj.getExtradata());
        }
    }

    private void confResultMuteAll(Model notifyData) {
        MsgTalkConferenceMuteAllResultData logicObj;
        try {
            logicObj = (MsgTalkConferenceMuteAllResultData) notifyData;
            if (logicObj == null) return;
        } catch (Exception e) {
            DebugLog.e(TAG, "confMemberListUpdate Cast Error !");
            return;
        }
        // wparam 1 means mute-all and any other value means unmute-all. Both report success true
        // and code 0 whatever lparam holds; for example, wparam 0 calls resultUnmuteAll(true, 0).
        if (logicObj.getWparam() == 1) {
            for (ConferenceListener lsnr : mConferenceListeners) {
                lsnr.resultMuteAll(true, 0);
            }
        } else {
            for (ConferenceListener lsnr : mConferenceListeners) {
                lsnr.resultUnmuteAll(true, 0);
            }
        }
    }

    private void confResultSetdemo(Model notifyData) {
        MsgTalkConferenceSetdemoResultData logicObj;
        try {
            logicObj = (MsgTalkConferenceSetdemoResultData) notifyData;
            if (logicObj == null) return;
        } catch (Exception e) {
            DebugLog.e(TAG, "confMemberListUpdate Cast Error !");
            return;
        }
        for (ConferenceListener lsnr : mConferenceListeners) {
            // wparam 1 gives true; lparam and extradata are passed on as received.
            lsnr.resultSetdemo(logicObj.getWparam() == 1, logicObj.getLparam(), logicObj.getExtradata());
        }
    }

    private void confMessageListUpdate(Model notifyData) {
        MsgTalkConferenceMessageListUpdateData logicObj;
        try {
            logicObj = (MsgTalkConferenceMessageListUpdateData) notifyData;
            if (logicObj == null) return;
        } catch (Exception e) {
            DebugLog.e(TAG, "confMemberListUpdate Cast Error !");
            return;
        }

        for (ConferenceListener lsnr : mConferenceListeners) {
            // Payload-free callback, like memberListUpdate.
            lsnr.messageListUpdate();
        }
    }

    private void confPatternChanged(Model notifyData) {
        MsgTalkConferencePatternChangedData logicObj;
        try {
            logicObj = (MsgTalkConferencePatternChangedData) notifyData;
        } catch (Exception e) {
            DebugLog.e(TAG, "confMemberListUpdate Cast Error !");
            return;
        }
        // The session refresh runs before the null check, so it happens even when no listener is
        // notified.
        CallManager.getInstance().updateSession();

        if (logicObj != null) {
            for (ConferenceListener lsnr : mConferenceListeners) {
                // wparam is passed to listeners unchanged as the pattern value.
                lsnr.confPatternChanged(logicObj.getWparam());
            }
        }
    }

}
