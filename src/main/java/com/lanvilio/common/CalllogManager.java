/*
 * Wraps the native call-log store behind a singleton: searches turn native arrays into Calllog
 * objects and CallLogGroup groups, and deletes go straight to the native store. The instance
 * registers itself for native phone-book events, and each event refreshes the cached most-recent
 * number before notifying registered CalllogListeners. An in-memory unread counter drives
 * hasUnread; markAsRead clears both it and the native missed-call count, and simulateUnread sets
 * it directly. convertCalllog resolves a display contact and name for each entry by falling back
 * from the native contact to local contacts and then cloud names.
 */
package com.lanvilio.common;

import android.text.TextUtils;

import com.lanvilio.common.data.CallLogGroup;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.utils.PerformanceTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import nortaDex.Contact;
import nortaDex.MergeCalllogData;
import nortaDex.PhoneBookData;
import nortaDex.TalkListenerManager;
import nortaDex.TalkLogicEvent;
import nortaDex.dataCallLog;

public class CalllogManager implements TalkLogicEvent.PhoneBookEvent {

    private static CalllogManager sInstance;

    public interface CalllogListener {
        public void onCalllogChanged();
    }

    private static final String TAG = CalllogManager.class.getSimpleName();
    /**
     * Static cache of the first number in the first group of the full call log, updated by
     * searchCallLogAll and by every change notification; it stays "" until one of those finds a
     * number.
     */
    private static String mRecentNumber = "";

    private List<CalllogListener> mLsnrs = new CopyOnWriteArrayList<CalllogListener>();

    /**
     * Unread count kept only in memory; it is set by simulateUnread and reset by markAsRead, and
     * other changes to it would need to go through the native store.
     */
    private AtomicInteger mUnreadCount = new AtomicInteger(0);

    /**
     * The constructor is public, and each instance it builds registers itself with
     * TalkListenerManager as the phone-book event listener.
     */
    public CalllogManager() {
        TalkListenerManager.setPhoneBookEventListener(this);
    }

    public synchronized static CalllogManager getInstance() {
        if (null == sInstance) {
            sInstance = new CalllogManager();
        }

        return sInstance;
    }

    @Deprecated
    public List<Calllog> getAll() {
        return search(Calllog.TYPE_ALL);
    }

    @Deprecated
    public List<Calllog> search(int type) {
        return search(type, "");
    }

    /**
     * 不建议使用
     * {@link Contact#searchCallLog}
     */
    @Deprecated
    public List<Calllog> search(int type, String key) {
        PerformanceTrack.startTrack("search calllog");
        DebugLog.i(TAG, "search type:" + type + " key:" + key);
        ArrayList<Calllog> result = new ArrayList<>();
        try {
            // Only entries whose m_eType is 1 are converted through Contact.toCallLog; other
            // types, and entries whose conversion yields null, are logged and left out.
            PhoneBookData[] phoneBookDatas = Contact.searchCallLog(type, key);
            if (phoneBookDatas != null) {
                Calllog calllog;
                for (PhoneBookData data : phoneBookDatas) {
                    calllog = new Calllog();
                    dataCallLog nativeCalllog = null;
                    if (data.m_eType == 1) {
                        nativeCalllog = Contact.toCallLog(data.m_nativeData);
                    }
                    if (nativeCalllog != null) {
                        convertCalllog(nativeCalllog, calllog);
                        result.add(calllog);
                    } else {
                        DebugLog.e(TAG, "nativeCalllog is null!");
                    }
                }
            }
        } catch (Exception e) {
            // If the native search throws, the entries converted so far are still returned, and
            // the performance track is still closed below.
            e.printStackTrace();
            DebugLog.e(TAG, "search exception:" + e.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("search calllog");
        return result;
    }

    public List<CallLogGroup> searchCallLog(int type) {
        // Passing an empty key lists every group of the given type; a null native result gives an
        // empty list, never null.
        MergeCalllogData[] calllogGroups = Contact.searchCallLogs(type, "");
        List<CallLogGroup> result = new ArrayList<CallLogGroup>();
        if (calllogGroups != null) {
            for (MergeCalllogData item : calllogGroups) {
                result.add(convertCallLogGroup(item));
            }
        }
        return result;
    }

    public List<CallLogGroup> searchCallLogAll() {
        MergeCalllogData[] calllogGroups = Contact.searchCallLogs(Calllog.TYPE_ALL, "");
        List<CallLogGroup> result = new ArrayList<CallLogGroup>();
        // Each guard is needed because the native result, its first group or that group's number
        // list may be null or empty, and then the cached recent number is left unchanged.
        if (calllogGroups != null && calllogGroups.length > 0 && calllogGroups[0].m_listNumber != null && calllogGroups[0].m_listNumber.length > 0) {
            mRecentNumber = calllogGroups[0].m_listNumber[0];
        }
        if (calllogGroups != null) {
            for (MergeCalllogData item : calllogGroups) {
                result.add(convertCallLogGroup(item));
            }
        }
        return result;
    }

    public List<CallLogGroup> searchCallLog(int type, String key) {
        MergeCalllogData[] calllogGroups = Contact.searchCallLogs(type, key);
        List<CallLogGroup> result = new ArrayList<CallLogGroup>();
        if (calllogGroups != null) {
            for (MergeCalllogData item : calllogGroups) {
                result.add(convertCallLogGroup(item));
            }
        }
        return result;
    }

    /**
     * Deletes each entry of the group one by one by id. It returns false only for a null group and
     * true otherwise, whatever the native deletes do.
     */
    public boolean deleteCalllogGroup(CallLogGroup callLogGroup) {
        if (callLogGroup == null) {
            return false;
        }
        DebugLog.i(TAG, "delete " + callLogGroup.getName());

        PerformanceTrack.startTrack("delete callLogGroup");
        if (callLogGroup.getCallLogList() != null) {
            for (Calllog calllog : callLogGroup.getCallLogList()) {
                Contact.deleteCallLog(calllog.getId());
            }
        }
        PerformanceTrack.endTrackWithWarning("delete callLogGroup");
        return true;
    }

    public boolean delete(Calllog calllog) {
        // calllog must not be null, because its name is read for the log before the delete.
        DebugLog.i(TAG, "delete " + calllog.name);
        PerformanceTrack.startTrack("delete calllog");
        Contact.deleteCallLog(calllog.getId());
        PerformanceTrack.endTrackWithWarning("delete calllog");
        return true;
    }

    public synchronized boolean hasUnread() {
        return mUnreadCount.get() != 0;
    }

    public int getUnreadCount() {
        return mUnreadCount.get();
    }

    /**
     * Does nothing and sends no notification when the count is already 0; otherwise it clears the
     * counter, resets the native missed-call count and then notifies listeners.
     */
    public synchronized void markAsRead() {
        DebugLog.i(TAG, "markAsRead current " + mUnreadCount);
        if (mUnreadCount.get() != 0) {
            PerformanceTrack.startTrack("markAsRead");
            mUnreadCount.set(0);
            Contact.resetMissCallCount();
            notifyCalllogChanged();
            PerformanceTrack.endTrackWithWarning("markAsRead");
        }
    }

    public static String getRecentNumber() {
        return mRecentNumber;
    }

    /**
     * Always notifies listeners, even when count equals the current value.
     */
    public synchronized void simulateUnread(int count) {
        mUnreadCount.set(count);
        notifyCalllogChanged();
    }

    /**
     * The recent number is refreshed before the listeners run, so a listener that calls
     * getRecentNumber sees the new value. Listeners run on the caller's thread, and the
     * copy-on-write list lets a listener unregister during the loop.
     */
    private void notifyCalllogChanged() {
        MergeCalllogData[] calllogGroups = Contact.searchCallLogs(Calllog.TYPE_ALL, "");
        if (calllogGroups != null && calllogGroups.length > 0 && calllogGroups[0].m_listNumber != null && calllogGroups[0].m_listNumber.length > 0) {
            mRecentNumber = calllogGroups[0].m_listNumber[0];
        }
        for (CalllogListener lsnr : mLsnrs) {
            lsnr.onCalllogChanged();
        }
    }

    public synchronized void registerListener(CalllogListener lsnr) {
        if (!mLsnrs.contains(lsnr)) {
            mLsnrs.add(lsnr);
        }
    }

    public synchronized void unregisterListener(CalllogListener lsnr) {
        mLsnrs.remove(lsnr);
    }

    @Override
    public synchronized void OnPhoneBookChanged() {
        try {
            PerformanceTrack.startTrack("OnPhoneBookChanged");
            DebugLog.i(TAG, "OnPhoneBookChanged");
            notifyCalllogChanged();
        } catch (Exception e) {
            DebugLog.e(TAG, "exception:onPhoneBookChanged " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        PerformanceTrack.endTrackWithWarning("OnPhoneBookChanged");
    }

    /**
     * Builds the group's name, its converted entries and its numbers. Both lists are always
     * non-null, even when the native arrays are null; entries that cannot be converted are skipped
     * without logging.
     */
    public static CallLogGroup convertCallLogGroup(MergeCalllogData mergeCalllogData) {
        CallLogGroup callLogGroup = new CallLogGroup();
        callLogGroup.setName(mergeCalllogData.m_strName);
        callLogGroup.setCallLogList(new ArrayList<Calllog>());
        if (mergeCalllogData.m_listCallInfo != null) {
            for (PhoneBookData item : mergeCalllogData.m_listCallInfo) {
                dataCallLog nativeCallLog = null;
                if (item.m_eType == 1) {
                    nativeCallLog = Contact.toCallLog(item.m_nativeData);
                }
                if (nativeCallLog != null) {
                    callLogGroup.getCallLogList().add(convertCalllog(nativeCallLog, new Calllog()));
                }
            }
        }
        callLogGroup.setNumberList(new ArrayList<String>());
        if (mergeCalllogData.m_listNumber != null) {
            for (String item : mergeCalllogData.m_listNumber) {
                callLogGroup.getNumberList().add(item);
            }
        }
        return callLogGroup;
    }

    /**
     * Fills the passed Calllog in place and returns that same object, so callers can pass a fresh
     * instance inline.
     */
    public static Calllog convertCalllog(dataCallLog nativeCallLog, Calllog calllog) {
        calllog.mId = nativeCallLog.m_nativeData;
        calllog.type = nativeCallLog.m_iType;
        // Native ticks are scaled by 1000, for example 1700 becomes 1700000; the long literal
        // 1000l makes the multiplication run in long arithmetic.
        calllog.createTime = nativeCallLog.m_tickBorn * 1000l;
        calllog.duration = nativeCallLog.m_nDuration;
        calllog.number = nativeCallLog.m_strNumber;
        calllog.streamType = nativeCallLog.m_iStreamType;
        calllog.protocol = nativeCallLog.m_uProtocol;
        calllog.cloudCallLog = nativeCallLog.m_bCloudCallLog;
        calllog.accountId = nativeCallLog.m_nAccountId;
        calllog.cloudName = nativeCallLog.m_strCloudName;
        calllog.server = nativeCallLog.m_strServer;
        calllog.mEntity = nativeCallLog.m_strEntity;
        calllog.mConferenceNumber = nativeCallLog.m_strConferenceNumber;
        calllog.mSubject = nativeCallLog.m_strSubject;
        calllog.mUri = nativeCallLog.m_strUri;

        // Contact resolution order: the contact attached to the native entry, then a local contact
        // matched by number, then a bare cloud-typed contact holding only the cloud name. If none
        // matches, mContact keeps its default.
        if (nativeCallLog.m_objContact != null) {
            calllog.mContact = new com.lanvilio.common.data.Contact();
            ContactManager.convertContact(nativeCallLog.m_objContact, calllog.mContact);
        } else if (!TextUtils.isEmpty(calllog.number)) {
            com.lanvilio.common.data.Contact contact = ContactManager.getInstance().searchLocalContactByNumber(calllog.number);
            if (contact != null) {
                calllog.mContact = contact;
            } else {
                // 在线联系人
                String cloudName = ContactManager.getInstance().getCloudNameByNumber(calllog.number);
                if (!TextUtils.isEmpty(cloudName)) {
                    calllog.mContact = new com.lanvilio.common.data.Contact();
                    calllog.mContact.setType(com.lanvilio.common.data.Contact.TYPE_CLOUD);
                    calllog.mContact.setName(cloudName);
                }
            }
        }

        // Name priority: native cloud name, then native name, then the number. When all three are
        // empty, name keeps whatever the Calllog already held.
        if (!TextUtils.isEmpty(nativeCallLog.m_strCloudName)) {
            // 在线联系人
            calllog.name = nativeCallLog.m_strCloudName;
        } else {
            if (!TextUtils.isEmpty(nativeCallLog.m_strName)) {
                calllog.name = nativeCallLog.m_strName;
            } else if (!TextUtils.isEmpty(nativeCallLog.m_strNumber)) {
                calllog.name = nativeCallLog.m_strNumber;
            }
        }

        return calllog;
    }

    /**
     * The native result goes to convertCalllog without a null check, so id must resolve to an
     * existing call-log entry.
     */
    public static Calllog toCallLog(long id) {
        Calllog calllog = new Calllog();
        dataCallLog nativeCallLog = Contact.toCallLog(id);
        convertCalllog(nativeCallLog, calllog);
        return calllog;
    }

    /**
     * Logs every entry of every type through the deprecated flat search.
     */
    public void dump() {
        DebugLog.i(TAG, "dump calllog list:");
        List<Calllog> calllogs = getAll();
        for (Calllog calllog : calllogs) {
            DebugLog.i(TAG, calllog.toString());
        }
    }

}
