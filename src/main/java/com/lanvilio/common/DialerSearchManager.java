/*
 * Runs the dialer's search off the main thread and merges matches into one SearchResult list.
 * Call-log groups come first, then local phone-book contacts, then cloud-directory entries. Cloud
 * entries are added only when the key is non-empty and the cloud profile is logged in. search(key,
 * callBack) does nothing until NativeInit reports that native init has finished. Otherwise it
 * starts an AsyncTask on a shared thread pool: doInBackground collects the results, and
 * onPostExecute passes the list to the callback on the main thread. A single instance is shared
 * through getInstance.
 */
package com.lanvilio.common;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanvilio.common.data.CallLogGroup;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.common.data.CloudProfile;
import com.lanvilio.common.data.SearchExtParams;
import com.lanvilio.common.data.SearchResult;
import com.lanvilio.utils.PerformanceTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import nortaDex.Contact;
import nortaDex.PhoneBookData;
import nortaDex.dataOrgTreeNode;

/**
 * 拨号键盘的在打字的时候每次都要搜索，比较耗时。
 */
public class DialerSearchManager {
    private static final String TAG = DialerSearchManager.class.getSimpleName();
    private static DialerSearchManager sInstance;
    /**
     * Shared by every task that search starts. A cached pool creates threads as needed and reuses
     * idle ones, so overlapping searches from fast typing run side by side instead of waiting on
     * AsyncTask's default serial executor.
     */
    private static final Executor sExecutor = Executors.newCachedThreadPool(new PriorityThreadFactory("Logic-Job", Thread.MAX_PRIORITY));

    /**
     * Synchronized so that two threads racing here cannot create two instances.
     */
    public synchronized static DialerSearchManager getInstance() {
        if (sInstance == null) {
            sInstance = new DialerSearchManager();
        }
        return sInstance;
    }

    public List<SearchResult> search(String searchKey) {
        return null;
    }

    /**
     * Returns null without starting anything while native init is unfinished; in that case the
     * callback is never called, so callers must handle a null task. Otherwise it returns the
     * running task, and cancelling it keeps onPostExecute from delivering a stale result.
     */
    public AsyncTask search(final String searchKey, final CallBack<List<SearchResult>> callBack) {
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "search Native not inited!");
            return null;
        }
        AsyncTask<Void, Integer, Object> result = new AsyncTask<Void, Integer, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                DebugLog.i(TAG, "search " + searchKey);
                PerformanceTrack.startTrack("dialer search");
                // A null key becomes the empty string, so the call-log and local-contact searches
                // always receive a non-null string.
                String key = "";
                if (searchKey != null) {
                    key = searchKey;
                }


                ArrayList<SearchResult> result = new ArrayList<>();

                try {
                    // Each call-log group is also stored whole on its result, not just its name
                    // and number.
                    List<CallLogGroup> callLogGroups = CalllogManager.getInstance().searchCallLog(Calllog.TYPE_ALL, key);
                    if (callLogGroups != null) {
                        for (CallLogGroup callLogGroup : callLogGroups) {
                            SearchResult sr = new SearchResult();
                            sr.name = callLogGroup.getName();
                            sr.number = callLogGroup.getNumber();
                            sr.type = SearchResult.TYPE_CALL_LOG;
                            sr.setCallLogGroup(callLogGroup);
                            result.add(sr);
                        }
                    }
                    PhoneBookData[] phoneBookList = Contact.searchContactList(key);
                    if (phoneBookList != null) {
                        for (PhoneBookData pbData : phoneBookList) {
                            SearchResult sr = new SearchResult();
                            sr.name = pbData.m_strUserName;
                            sr.number = pbData.m_strUserNumber;
                            // Unlike call-log entries, local contacts take their type straight
                            // from the native record, and mId keeps the record's native data.
                            sr.type = pbData.m_eType;
                            sr.mId = pbData.m_nativeData;
                            result.add(sr);
                        }
                    }

                    CloudProfile cp = SettingsManager.getInstance().getCloudProfile();
                    // This tests the original searchKey, not key, so null or empty input skips the
                    // cloud search even though the local sources were searched with "".
                    if (!TextUtils.isEmpty(searchKey) && cp != null && cp.isLoged()) {
                        // A dirType of 1 uses the flat cloud contact search and 2 uses the
                        // org-tree search. Any other value adds no cloud results.
                        int dirType = ContactManager.getCloudDirType();
                        if (dirType == 1) {
                            PhoneBookData[] phoneBookCloudList = Contact.searchCloudContact(key);
                            if (phoneBookCloudList != null) {
                                for (PhoneBookData pbData : phoneBookCloudList) {
                                    SearchResult sr = new SearchResult();
                                    // A cloud entry with no name shows its number instead; for
                                    // example, name "" and number "8001" give a result named
                                    // "8001".
                                    if (TextUtils.isEmpty(pbData.m_strUserName)) {
                                        sr.name = pbData.m_strUserNumber;
                                    } else {
                                        sr.name = pbData.m_strUserName;
                                    }
                                    sr.number = pbData.m_strUserNumber;
                                    sr.type = pbData.m_eType;
                                    sr.mId = pbData.m_nativeData;
                                    result.add(sr);
                                }
                            }
                        } else if (dirType == 2) {
                            // Only the direct children of the returned node become results. Their
                            // mId is left unset, and their type is chosen from the node type
                            // below.
                            dataOrgTreeNode parentNode = Contact.searchOrgTree(key, "", new SearchExtParams().enableGetName().enableGetLeaves().toJson());
                            if (parentNode != null && parentNode.m_listChildren != null) {
                                for (dataOrgTreeNode dataOrgNode : parentNode.m_listChildren) {
                                    SearchResult sr = new SearchResult();
                                    sr.name = dataOrgNode.m_strName;
                                    sr.number = dataOrgNode.m_strNumber;
                                    // node type 8 is a VMR
                                    if (dataOrgNode.m_iType == 8) {
                                        sr.type = SearchResult.TYPE_CLOUD_CONTACT_VMR;
                                    } else {
                                        sr.type = SearchResult.TYPE_CLOUD_CONTACT;
                                    }

                                    result.add(sr);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends collection early, but results gathered so far are still
                    // returned. For example, if the cloud search throws, the call-log and local
                    // matches are still delivered.
                    e.printStackTrace();
                    DebugLog.e(TAG, "search exception:" + e.getLocalizedMessage());
                }

                // Reached on both the normal and the exception path, so the track is always
                // closed.
                PerformanceTrack.endTrackWithWarning("dialer search");
                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                // doInBackground always returns a list, so o is never null here and the callback
                // fires even with an empty list. Results are dropped only when callBack is null.
                if (callBack != null && o != null) {
                    callBack.onSuccess((List<SearchResult>) o);
                }
            }
        };
        return result.executeOnExecutor(sExecutor);
    }

    /**
     * There is only a success method, so a failed search looks like a short or empty result list.
     */
    public interface CallBack<Result> {
        void onSuccess(Result result);
    }
}
