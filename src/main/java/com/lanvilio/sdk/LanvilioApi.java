/*
 * Acts as the SDK's single entry point. It checks an app key, prepares an external working
 * directory and starts native initialization on a background thread. It then forwards account,
 * incoming-call, meeting and call-log events from the managers to registered listeners. Callers
 * get the singleton from instance(), call an init overload first, and add listeners whose
 * callbacks are posted to the UI thread through AppWrapper. The managers are subscribed to only in
 * onInitFinish, after native init reports completion. Most other public methods are thin
 * pass-throughs to the setting, cloud, call, conference, contact and call-log managers.
 */
package com.lanvilio.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanvilio.base.util.FileUtils;
import com.lanvilio.callscreen.CallUtils;
import com.lanvilio.callscreen.ExternalInterface;
import com.lanvilio.callscreen.TalkConfigure;
import com.lanvilio.callscreen.TalkManager;
import com.lanvilio.callscreen.data.TalkResource;
import com.lanvilio.common.AppWrapper;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.CalllogManager;
import com.lanvilio.common.CloudManager;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.NativeInit;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.YmsConferenceManager;
import com.lanvilio.common.data.CallLogGroup;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.common.data.CallSetting;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.common.data.CloudProfile;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.H323Profile;
import com.lanvilio.common.data.Meeting;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.common.data.SearchExtParams;
import com.lanvilio.common.data.SipProfile;
import com.lanvilio.utils.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nortaDex.JavaInterface;
import nortaDex.LogicInterface;
import nortaDex.dataOrgTreeNode;

public class LanvilioApi extends YmsConferenceManager.MeetingListener implements SettingsManager.AccountStateListener,
        NativeInit.NativeInitListener, LanvilioInterface, CalllogManager.CalllogListener {
    private static final String TAG = "LanvilioApi";
    /**
     * Only the presence of this key is checked, never its stored value, to mark the one-time wipe
     * of the external directory as done.
     */
    private static final String KEY_SDCARD_IS_CLEARED = "KEY_SDCARD_IS_CLEARED";
    /**
     * Created lazily by instance(), which holds the class lock, so concurrent first calls still
     * build one object.
     */
    private static LanvilioApi mInstance = null;
    /**
     * These lists are static but are created in the private constructor, so they stay null until
     * instance() has run once. The registration list is copy-on-write; the other four are plain
     * ArrayLists.
     */
    private static List<RegistListener> mRegistListeners;
    private static List<IncomingListener> mIncomingListeners;
    private static List<ContactListener> mContactListeners;
    private static List<MeetingListener> mMeetingListeners;
    private static List<CalllogListener> mCalllogListeners;
    /**
     * Created in init on the thread that calls init, so it is bound to that thread's Looper. It is
     * handed to native init, and meeting events are posted through it. It is null before init
     * runs.
     */
    private Handler mHandler;

    /**
     * Subscribes to native init callbacks at construction, so onInitFinish can be delivered once
     * AsynInitTask starts NativeInit. The static listener lists are created fresh here.
     */
    private LanvilioApi() {
        mRegistListeners = new CopyOnWriteArrayList<RegistListener>();
        mContactListeners = new ArrayList<ContactListener>();
        mMeetingListeners = new ArrayList<MeetingListener>();
        mCalllogListeners = new ArrayList<CalllogListener>();
        mIncomingListeners = new ArrayList<IncomingListener>();
        NativeInit.registerListener(this);
    }

    public static synchronized LanvilioApi instance() {
        if (mInstance == null) {
            mInstance = new LanvilioApi();
        }
        return mInstance;
    }

    /**
     * The native work directory is set before the app key is checked, so it stays set even if the
     * delegated init then throws.
     */
    public synchronized void init(Application mContext, String workDir, String appKey) {
        JavaInterface.setWorkDir(workDir);
        init(mContext, appKey);
    }

    /**
     * Synchronized on the singleton. A false result from the key check throws RuntimeException
     * before AppWrapper, the Handler or the directory are touched. The method returns before
     * native init finishes; completion arrives later through onInitFinish. new Handler() needs a
     * Looper on the calling thread, so init must run on a thread that has one, such as the main
     * thread.
     */
    public synchronized void init(Application mContext, String appKey) {
        boolean ok = EncryptUtils.encrypt(mContext, appKey);
        if (!ok) {
            throw new RuntimeException("无效的appKey:" + appKey);
        }

        AppWrapper.getInstance().init(mContext);
        mHandler = new Handler();
        // The external "lanvilio" directory is deleted only once per install. The flag is stored in
        // default SharedPreferences, so clearing app data brings the deletion back. This must come
        // after AppWrapper init, because the preference helpers read AppWrapper.getApp().
        File dir = new File(Environment.getExternalStorageDirectory() + "/lanvilio");
        if (!isSdcardDirCleared()) {
            FileUtils.delete(dir);
            setSdcardDirCleared();
        }
        // Runs whether or not the wipe happened, and recreates the directory when it is missing or
        // not a directory. mkdir creates only the last path level. Failure, for example when a
        // plain file already has that name, is only logged, and init goes on.
        if (!dir.exists() || !dir.isDirectory()) {// 判断文件目录是否存在
            if (!dir.mkdir()) {
                Log.e(TAG, "mkdir lanvilio failed!!");
            }
        }
        // Moves NativeInit.startInit off the caller's thread, so init() does not block while
        // native setup runs.
        new AsynInitTask().execute();

    }

    public void initTalkConfig(TalkConfigure cfg) {
        TalkManager.getInstance().initCfg(cfg);
    }

    public void initTalkResource(TalkResource res) {
        TalkManager.getInstance().initResource(res);
    }

    /**
     * True as soon as the key exists; the boolean stored by setSdcardDirCleared is never read
     * back.
     */
    private boolean isSdcardDirCleared() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppWrapper.getApp());
        return sp.contains(KEY_SDCARD_IS_CLEARED);
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory preferences hold the key at once,
     * so a second init in the same process already skips the wipe.
     */
    private void setSdcardDirCleared() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppWrapper.getApp());
        sp.edit().putBoolean(KEY_SDCARD_IS_CLEARED, true).apply();
    }

    private class AsynInitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Log.i(TAG, "start AsynInitTask");
            NativeInit.startInit(mHandler);
            return null;
        }
    }

    /**
     * Each add is idempotent: contains() compares with equals, so an equal listener is stored only
     * once. All add and remove methods lock the same singleton monitor.
     */
    public synchronized void addRegistListener(RegistListener lsnr) {
        if (!mRegistListeners.contains(lsnr)) {
            mRegistListeners.add(lsnr);
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public synchronized void removeRegistListener(RegistListener lsnr) {
        mRegistListeners.remove(lsnr);
    }

    public synchronized void addIncomingListener(IncomingListener lsnr) {
        if (!mIncomingListeners.contains(lsnr)) {
            mIncomingListeners.add(lsnr);
        }
    }

    public synchronized void removeIncomingListener(IncomingListener lsnr) {
        mIncomingListeners.remove(lsnr);
    }

    public synchronized void addContactListener(ContactListener lsnr) {
        if (!mContactListeners.contains(lsnr)) {
            mContactListeners.add(lsnr);
        }
    }

    public synchronized void removeContactListener(ContactListener lsnr) {
        mContactListeners.remove(lsnr);
    }

    public synchronized void addMeetingListener(
            MeetingListener meetingListener) {
        if (!mMeetingListeners.contains(meetingListener)) {
            mMeetingListeners.add(meetingListener);
        }
    }

    public synchronized void removeMeetingListener(
            MeetingListener meetingListener) {
        mMeetingListeners.remove(meetingListener);
    }

    public synchronized void addCalllogListener(CalllogListener calllogListener) {
        if (!mCalllogListeners.contains(calllogListener)) {
            mCalllogListeners.add(calllogListener);
        }
    }

    public synchronized void removeCalllogListener(CalllogListener calllogListener) {
        mCalllogListeners.remove(calllogListener);
    }

    /**
     * Writes into account slot 0, the same slot getSipProfile reads and onAccountStateChanged maps
     * to onSipRegist or onH323Regist.
     */
    public void registerSip(final SipProfile sipProfile) {
        SettingsManager.getInstance().setSipProfile(0, sipProfile);
    }

    public void registerH323(final H323Profile h323Profile) {
        SettingsManager.getInstance().setH323Profile(h323Profile);
    }

    public void registerCloudByAccount(String userName, String pwd, String server) {
        CloudManager.getInstance().loginByAccount(userName, pwd, false, server);
    }

    public void registerCloudByPincode(String pinCode, String server) {
        CloudManager.getInstance().loginByPinCode(pinCode, server);
    }

    /**
     * Calls the native LogicInterface directly, while registerYmsWithAuth goes through
     * CloudManager; both pass false as the fourth argument.
     */
    public void registerYms(String strNumber,String strPassword,
                            String strServer,String strProxyServer) {
        LogicInterface.premiseLoginByUserAndPassword(strNumber,strPassword,false,strServer,strProxyServer);
    }
    public void registerYmsWithAuth(String strNumber,String strPassword,
                            String strServer,String strProxyServer,String auth) {
        CloudManager.getInstance().premiseLoginWithAuth(strNumber,strPassword,auth,false,strServer,strProxyServer);
    }

    public void unregistCloud() {
        CloudManager.getInstance().loginOut();
    }

    public CloudProfile getCloudProfile() {
        return SettingsManager.getInstance().getCloudProfile();
    }

    public SipProfile getSipProfile() {
        return SettingsManager.getInstance().getSipProfile(0);
    }

    public int getCloudLoginErrorCode() {
        return CloudManager.getInstance().getCloudErrorCode();
    }

    public CallSetting getCallSetting() {
        return SettingsManager.getInstance().getCallSetting();
    }

    public boolean setCallSetting(CallSetting cs) {
        return SettingsManager.getInstance().setCallSetting(cs);
    }

    public H323Profile getH323Profile() {
        return SettingsManager.getInstance().getH323Profile();
    }

    /**
     * Both call overloads pass 0 as the last argument; this form leaves out the video flag that
     * the other overload supplies.
     */
    public void call(Context context, String number) {
        CallUtils.startCall(context, number, 0);
    }

    public void call(Context context, String number, boolean isVideo) {
        CallUtils.startCall(context, number, isVideo, 0);
    }

    public void recall(Context context, Calllog callLog, boolean isVideo) {
        CallUtils.startReCall(context, callLog, isVideo);
    }

    public void incoming(Context context) {
        CallUtils.incoming(context);
    }

    /**
     * Invites into the session returned by updateSession; when that is null, the invitation is
     * dropped without notice.
     */
    public void meetInvite(String[] listMember) {
        CallSession cs = CallManager.getInstance().updateSession();
        if (cs != null) {
            YmsConferenceManager.getInstance().inviteMember(cs.getId(), listMember, false);
        }
    }

    /**
     * Casts context to Activity, so a non-Activity context such as the Application throws
     * ClassCastException.
     */
    public void meetNow(Context context, ArrayList<Contact> contacts) {
        CallUtils.startMeeting((Activity) context, contacts, true);
    }

    public void joinMeetingById(Activity activity,String strConfID, String strPassword,
                                String strName,String strServer,
                                boolean bOpenCamera,boolean bOpenMic,String serverType){
        CallUtils.joinMeetingById(activity,strConfID,strPassword,strName,strServer,bOpenCamera,bOpenMic,serverType);
    }

    /**
     * Reads four fields from meeting straight away, so a null meeting throws NullPointerException
     * before CallUtils is reached.
     */
    public void joinMeeting(Activity context, Meeting meeting) {
        CallUtils.joinMeeting(context, meeting.getNumber(),
                meeting.getFoucusUri(),
                meeting.getTitle(), meeting.getMeetingId(), true);
    }

    /**
     * Gets the schedule summaries, then makes one getMeetingDesc call per entry and copies the
     * detail fields into that same entry. The returned list is therefore the manager's list,
     * enriched in place. An entry whose description lookup returns null is logged at level 4 and
     * returned with only its summary fields. The loop runs synchronously, so cost grows with the
     * number of scheduled meetings.
     */
    public List<Meeting> getMeetingList() {
        ArrayList<Meeting> meetingList = YmsConferenceManager.getInstance()
                .getMeetingScheduleInfoList();
        for (Meeting item : meetingList) {
            Meeting meeting = YmsConferenceManager.getInstance()
                    .getMeetingDesc(item.getMeetingId(),
                            item.getScheduledId());
            if(meeting == null){
                TalkManager.getInstance().print(4,TAG,"get meet desc error :"+item);
                continue;
            }
            item.setMemberList(meeting.getMemberList());
            item.setNumber(meeting.getNumber());
            item.setAttendePin(meeting.getAttendePin());
            item.setPattern(meeting.getPattern());
            item.setDailyType(meeting.getDailyType());
            item.setDayOfMonth(meeting.getDayOfMonth());
            item.setDayOfWeek(meeting.getDayOfWeek());
            item.setDaysOfWeeks(meeting.getDaysOfWeeks());
            item.setDayOfWeekIndex(meeting.getDayOfWeekIndex());
            item.setInterval(meeting.getInterval());
            item.setMonthOfYear(meeting.getMonthOfYear());
            item.setRecurrenceRange(meeting.getRecurrenceRange());
            item.setHasNoEndDate(meeting.isHasNoEndDate());
            item.setOccurrences(meeting.getOccurrences());
            item.setRangeStartDate(meeting.getRangeStartDate());
            item.setRangeEndDate(meeting.getRangeEndDate());
            item.setTitle(meeting.getTitle());
            item.setAddress(meeting.getAddress());
            item.setNote(meeting.getNote());
        }
        return meetingList;
    }

    public void setExtInterface(ExternalInterface extInterface) {
        TalkManager.getInstance().setExtInterface(extInterface);
    }


    /**
     * Account 0 reaches listeners through onSipRegist, or through onH323Regist when it reports the
     * H.323 protocol, and account 1 through onCloudRegist. Any other account number is dropped.
     * Null listener entries are skipped.
     */
    @Override
    public void onAccountStateChanged(int account, final int state, int protocol) {
        // The protocol is checked only for account 0. Account 1 with PROTOCOL_H323 still goes to
        // onCloudRegist. Each listener gets its own posted Runnable, and state is final so the
        // closures can capture it.
        if (account == 0 && protocol != LogicInterface.PROTOCOL_H323) {
            for (final RegistListener lsnr : mRegistListeners) {
                if (lsnr != null) {
                    AppWrapper.getInstance().postUiRun(new Runnable() {
                        public void run() {
                            lsnr.onSipRegist(state);
                        }
                    });
                }
            }
        } else if (account == 0) {
            for (final RegistListener lsnr : mRegistListeners) {
                if (lsnr != null) {
                    AppWrapper.getInstance().postUiRun(new Runnable() {
                        public void run() {
                            lsnr.onH323Regist(state);
                        }
                    });
                }
            }
        } else if (account == 1) {
            for (final RegistListener lsnr : mRegistListeners) {
                if (lsnr != null) {
                    AppWrapper.getInstance().postUiRun(new Runnable() {
                        public void run() {
                            lsnr.onCloudRegist(state);
                        }
                    });
                }
            }
        }
    }

    /**
     * NAT info changes arrive here but are not passed on to any listener.
     */
    @Override
    public void onAccountNatInfoChaned(int account, int natInfo) {
    }

    public boolean setNoiceBlockEnable(boolean enable) {
        return SettingsManager.getInstance().setNoiceBlockEnable(enable);
    }

    /**
     * Reads the state of account 1 and returns early when it is 2 or 0; any other value wakes
     * CallManager.
     */
    public void sipReload() {
        int state = SettingsManager.getInstance().getSipState(1);
        if (state == 2 || state == 0)
            return ;
        CallManager.getInstance().wakeup();
    }

    public boolean isNoiceBlockEnable() {
        return SettingsManager.getInstance().isNoiceBlockEnable();
    }

    /**
     * An empty id asks the native contact layer for the root node. A null node, or one with an
     * empty m_strId, yields null rather than an empty tree.
     */
    public OrgNode getOrgRoot(boolean excludeVMR) {
        dataOrgTreeNode node = nortaDex.Contact.getOrgNodeInfo("");
        if (node != null && !TextUtils.isEmpty(node.m_strId)) {
            return ContactManager.convertDataOrgTreeNode(
                    node, null, excludeVMR);
        }
        return null;
    }

    /**
     * Never returns null: a missing node or child list gives an empty list. Only the direct
     * children of orgId are converted, each with its own convertDataOrgTreeNode call.
     */
    public List<OrgNode> getOrgChildNode(boolean excludeVMR, String orgId) {
        List<OrgNode> childrenList = new ArrayList<OrgNode>();
        dataOrgTreeNode node = nortaDex.Contact.getOrgNodeInfo(orgId);
        if (node != null && node.m_listChildren != null) {
            for (dataOrgTreeNode child : node.m_listChildren) {
                childrenList.add(ContactManager.convertDataOrgTreeNode(
                        child, null, excludeVMR));
            }
        }
        return childrenList;
    }

    public List<OrgNode> getOrgNodeByUid(ArrayList<String> uidList) {
        return ContactManager.getInstance().syncGetOrgNodeByUid(uidList);
    }

    /**
     * The search options disable names and leaves and are serialized to JSON; the hits are the
     * children of the returned node. Each hit is added, followed by its converted children, so the
     * result is flattened one level. A hit with two children adds three entries. excludeExtNumber
     * goes in the same argument position that the tree getters use for excludeVMR.
     */
    public List<OrgNode> searchOrgContact(String searchKey, boolean excludeExtNumber) {
        List<OrgNode> resultList = new ArrayList<OrgNode>();
        dataOrgTreeNode node = nortaDex.Contact.searchOrgTree(searchKey, "", new SearchExtParams().disableGetName().disableGetLeaves().toJson());
        if (node != null && node.m_listChildren != null) {
            for (dataOrgTreeNode child : node.m_listChildren) {
                OrgNode childNode = ContactManager.convertDataOrgTreeNode(
                        child, null, excludeExtNumber);
                resultList.add(childNode);
                resultList.addAll(childNode.getChildren());
            }
        }
        return resultList;
    }

    public List<Contact> searchCloudContact(String searchKey, boolean excludeExtNumber) {
        return ContactManager.getInstance().search(searchKey, true, excludeExtNumber);
    }

    public List<CallLogGroup> searchCallLog(String key) {
        return CalllogManager.getInstance().searchCallLog(15, key);
    }

    /**
     * Zips the logcat and native log paths into one archive. Returns the archive path, or an empty
     * string when ZipUtil.zip reports failure, so callers must test for empty rather than null.
     */
    public String compressLogFile() {
        List<String> src = new ArrayList<String>();
        src.add(Constant.LANVILIO_LOGCAT_LOG_PATH);
        src.add(Constant.LANVILIO_NATIVE_LOG_PATH);
        String destPath = Constant.LANVILIO_LOGCAT_ZIP_PATH;
        if (!ZipUtil.zip(src, destPath)) {
            destPath = "";
        }
        return destPath;
    }

    /**
     * The only place the managers are subscribed to, so account, call, meeting and call-log events
     * reach listeners only after native init finishes. Call events are delivered through a Handler
     * on the main Looper.
     */
    @Override
    public void onInitFinish() {
        SettingsManager.getInstance().registerAccountListener(this);
        CallManager.getInstance().registerCallListener(
                mCallAdapter, new Handler(Looper.getMainLooper()));
        YmsConferenceManager.getInstance().registerMeetingListener(
                this);
        CalllogManager.getInstance().registerListener(this);
    }

    @Override
    public void onNativeError(int errorCode) {
    }

    /**
     * On an incoming call, first posts the fixed event 27 to TalkManager, then posts onIncoming
     * for each non-null listener to the UI thread.
     */
    private CallManager.CallAdapter mCallAdapter = new CallManager.CallAdapter() {
        @Override
        public void onIncomingCall(CallSession session) {
            TalkManager.getInstance().postTalkEvent(27, null);
            for (final IncomingListener lsnr : mIncomingListeners) {
                if (lsnr != null) {
                    AppWrapper.getInstance().postUiRun(new Runnable() {
                        public void run() {
                            lsnr.onIncoming();
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onYMSMeetingChanged(final String msgID, final String meetID, final String scheduleID) {
        if (!TextUtils.isEmpty(msgID)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Matching is exact and case-sensitive. Any other non-empty id falls through
                    // to the last branch, where listeners get only onMeetingListUpdate, with no
                    // meeting or schedule ids.
                    if (msgID.equals("MM_MEETING_REMOVEED")) {
                        for (final MeetingListener lsnr : mMeetingListeners) {
                            AppWrapper.getInstance().postUiRun(new Runnable() {
                                public void run() {
                                    lsnr.onMeetingDelete(meetID, scheduleID);
                                }
                            });
                        }
                    } else if (msgID.equals("MM_DESCRIPT_UPDATE")) {
                        for (final MeetingListener lsnr : mMeetingListeners) {
                            AppWrapper.getInstance().postUiRun(new Runnable() {
                                public void run() {
                                    lsnr.onMeetingDetailUpdate(meetID, scheduleID);
                                }
                            });
                        }
                    } else if (msgID.equals("MM_SCHEDULE_OUT_OF_DATA")) {
                        for (final MeetingListener lsnr : mMeetingListeners) {
                            AppWrapper.getInstance().postUiRun(new Runnable() {
                                public void run() {
                                    lsnr.onMeetingEnd(meetID, scheduleID);
                                }
                            });
                        }
                    } else if (msgID.equals("MM_DUE_NOTIFY")) {
                        for (final MeetingListener lsnr : mMeetingListeners) {
                            AppWrapper.getInstance().postUiRun(new Runnable() {
                                public void run() {
                                    lsnr.onMeetingStart(meetID, scheduleID);
                                }
                            });
                        }
                    } else {
                        for (final MeetingListener lsnr : mMeetingListeners) {
                            AppWrapper.getInstance().postUiRun(new Runnable() {
                                public void run() {
                                    lsnr.onMeetingListUpdate();
                                }
                            });
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onCalllogChanged() {
        // Listeners receive no details of the change and must query again, for example through
        // searchCallLog. Null entries are skipped.
        for (final CalllogListener lsnr : mCalllogListeners) {
            if (lsnr != null) {
                AppWrapper.getInstance().postUiRun(new Runnable() {
                    public void run() {
                        lsnr.onCalllogChanged();
                    }
                });
            }
        }
    }
}
