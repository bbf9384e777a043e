// Stand-in for the native engine (nortaDex), which cannot be had: the scheduled meetings that the
// server keeps for the logged-in account, and the service's resources. In memory only; the run
// fills them through the control calls below, and the engine tells YMSMeetingChangedEvent.
package standin;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nortaDex.CloudAccountProfile;
import nortaDex.MeetingDescript;
import nortaDex.MeetingSchedule;
import nortaDex.MeetingScheduleInfo;
import nortaDex.TalkLogicEvent;

/**
 * A meeting is its description (the run's MeetingDescript) and its schedule (begin and end, in
 * seconds), under a meeting id and a schedule id. New ones are unread. The engine tells each
 * change: MM_LIST_UPDATE for a new meeting, MM_SCHEDULE_UPDATE for new times, MM_DESCRIPT_UPDATE
 * for a new description, MM_MEETING_REMOVEED, MM_DUE_NOTIFY when the reminder is due (unless the
 * schedule is ignored), MM_SCHEDULE_OUT_OF_DATA when it ends, MM_SERVICE_REOUSRCE_UPDATE when the
 * service changes, and on a reload MM_LIST_UPDATE or, logged out or without scheduling,
 * MM_GET_SCHEDULE_FAIL. The timers run on the main looper.
 */
public final class Meetings {
    private static final Gson GSON = new Gson();

    static final class Entry {
        final String meetingId;
        final String scheduleId;
        MeetingDescript desc;
        long begin;
        long end;
        long lastUpdate;
        boolean unread = true;
        boolean ignored;

        Entry(String meetingId, String scheduleId) {
            this.meetingId = meetingId;
            this.scheduleId = scheduleId;
        }
    }

    /** By meeting id and schedule id, in the order they came. */
    private static final Map<String, Entry> entries = new LinkedHashMap<>();
    private static final Handler timers = new Handler(Looper.getMainLooper());
    private static boolean meetNow;
    private static boolean schedule;

    static {
        reset();
    }

    private Meetings() {
    }

    static synchronized void reset() {
        for (Entry entry : entries.values()) {
            timers.removeCallbacksAndMessages(entry);
        }
        entries.clear();
        meetNow = true;
        schedule = true;
    }

    private static String key(String meetingId, String scheduleId) {
        return meetingId + "|" + scheduleId;
    }

    // ---- the server (control calls of the run)

    /**
     * Puts a meeting on the schedule, or changes one: its times (seconds since the epoch) and its
     * description (a new object replaces the old one; null: the engine has none for it).
     */
    public static synchronized void put(String meetingId, String scheduleId, long begin, long end,
                                        MeetingDescript desc) {
        Entry entry = entries.get(key(meetingId, scheduleId));
        boolean added = entry == null;
        if (added) {
            entry = new Entry(meetingId, scheduleId);
            entries.put(key(meetingId, scheduleId), entry);
        }
        boolean timesChanged = entry.begin != begin || entry.end != end;
        boolean descChanged = entry.desc != desc;
        entry.desc = desc;
        entry.begin = begin;
        entry.end = end;
        entry.lastUpdate = System.currentTimeMillis() / 1000;
        if (added) {
            tell("MM_LIST_UPDATE", meetingId, scheduleId);
        } else {
            if (timesChanged) {
                tell("MM_SCHEDULE_UPDATE", meetingId, scheduleId);
            }
            if (descChanged) {
                tell("MM_DESCRIPT_UPDATE", meetingId, scheduleId);
            }
        }
        arm(entry);
    }

    public static synchronized void remove(String meetingId, String scheduleId) {
        Entry entry = entries.remove(key(meetingId, scheduleId));
        if (entry != null) {
            timers.removeCallbacksAndMessages(entry);
            tell("MM_MEETING_REMOVEED", meetingId, scheduleId);
        }
    }

    /** What the service offers the logged-in account: meetings now, scheduled meetings (both at first). */
    public static synchronized void setService(boolean meetNowEnabled, boolean scheduleEnabled) {
        meetNow = meetNowEnabled;
        schedule = scheduleEnabled;
        tell("MM_SERVICE_REOUSRCE_UPDATE", "", "");
    }

    /** The reminder when it falls due, the end when the meeting ends. */
    private static void arm(final Entry entry) {
        timers.removeCallbacksAndMessages(entry);
        long now = System.currentTimeMillis();
        long due = (entry.begin - 60L * (entry.desc == null ? 0 : entry.desc.m_nReminderMinutesBeforeStart)) * 1000 - now;
        if (due > 0) {
            timers.postAtTime(() -> {
                synchronized (Meetings.class) {
                    if (!entry.ignored) {
                        tell("MM_DUE_NOTIFY", entry.meetingId, entry.scheduleId);
                    }
                }
            }, entry, SystemClock.uptimeMillis() + due);
        }
        long end = entry.end * 1000 - now;
        if (end > 0) {
            timers.postAtTime(() -> tell("MM_SCHEDULE_OUT_OF_DATA", entry.meetingId, entry.scheduleId),
                    entry, SystemClock.uptimeMillis() + end);
        }
    }

    private static void tell(final String msgId, final String meetingId, final String scheduleId) {
        Engine.post(() -> {
            TalkLogicEvent.YMSMeetingChangedEvent lsnr = Engine.listener(TalkLogicEvent.YMSMeetingChangedEvent.class);
            if (lsnr != null) {
                lsnr.OnYMSMeetingChanged(msgId, meetingId, scheduleId);
            }
        });
    }

    // ---- YMSConferenceAPI

    /** The schedule, earliest first; a meeting that has ended is out of date. */
    static synchronized MeetingScheduleInfo[] getMeetingScheduleInfoList() {
        List<Entry> list = new ArrayList<>(entries.values());
        Collections.sort(list, (a, b) -> Long.compare(a.begin, b.begin));
        MeetingScheduleInfo[] infos = new MeetingScheduleInfo[list.size()];
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < infos.length; i++) {
            Entry entry = list.get(i);
            // the fields the two share, under the same names
            MeetingScheduleInfo info = entry.desc == null ? new MeetingScheduleInfo()
                    : GSON.fromJson(GSON.toJsonTree(entry.desc), MeetingScheduleInfo.class);
            info.m_bHasData = true;
            info.m_strMeetingId = entry.meetingId;
            info.m_strScheduleId = entry.scheduleId;
            info.m_timeBegin = entry.begin;
            info.m_timeEnd = entry.end;
            info.m_timeLastUpdate = entry.lastUpdate;
            info.m_bUnread = entry.unread;
            info.m_bIgnoreShcedule = entry.ignored;
            info.m_bRemind = !entry.ignored;
            info.m_bOutOfDate = entry.end <= now;
            infos[i] = info;
        }
        return infos;
    }

    static synchronized MeetingDescript getMeetingDesc(String meetingId, String scheduleId) {
        Entry entry = entries.get(key(meetingId, scheduleId));
        if (entry == null || entry.desc == null) {
            return null;
        }
        MeetingDescript desc = GSON.fromJson(GSON.toJson(entry.desc), MeetingDescript.class);
        desc.m_bHasData = true;
        desc.m_bUnread = entry.unread;
        desc.m_timeLastUpdate = entry.lastUpdate;
        return desc;
    }

    static synchronized MeetingSchedule getScheduleInfoById(String meetingId, String scheduleId) {
        Entry entry = entries.get(key(meetingId, scheduleId));
        if (entry == null) {
            return null;
        }
        MeetingSchedule schedule = new MeetingSchedule();
        schedule.m_strMeetingId = meetingId;
        schedule.m_strScheduleId = scheduleId;
        schedule.m_timeBegin = entry.begin;
        schedule.m_timeEnd = entry.end;
        schedule.m_bOutOfDate = entry.end <= System.currentTimeMillis() / 1000;
        schedule.m_bIgnoreShcedule = entry.ignored;
        return schedule;
    }

    static synchronized int getUnreadScheduleCnt() {
        int count = 0;
        for (Entry entry : entries.values()) {
            count += entry.unread ? 1 : 0;
        }
        return count;
    }

    static synchronized boolean setMeetingToReaded(String meetingId, String scheduleId) {
        Entry entry = entries.get(key(meetingId, scheduleId));
        if (entry != null) {
            entry.unread = false;
        }
        return entry != null;
    }

    static synchronized boolean ignoreThisSchedule(String meetingId, String scheduleId) {
        Entry entry = entries.get(key(meetingId, scheduleId));
        if (entry != null) {
            entry.ignored = true;
        }
        return entry != null;
    }

    /** The meeting whose number is given, null when none has it. */
    static synchronized Entry byNumber(String number) {
        for (Entry entry : entries.values()) {
            if (entry.desc != null && number.equals(entry.desc.m_strNumber)) {
                return entry;
            }
        }
        return null;
    }

    // ---- JSON requests (Rpc)

    static boolean loggedIn() {
        CloudAccountProfile profile = Engine.getCloudProfile();
        return profile != null && profile.m_iState == 2;
    }

    /** The server the account is logged in to. */
    static String server() {
        CloudAccountProfile profile = Engine.getCloudProfile();
        return profile == null ? "" : Engine.cloudHistory(profile.m_strUserName, Engine.isUsingYMSAccount(), 0);
    }

    static synchronized Object isSupportMeetNow(JsonObject param) {
        return Collections.singletonMap("bEnableMeetNow", loggedIn() && meetNow);
    }

    static synchronized Object isSupportShcedule(JsonObject param) {
        return Collections.singletonMap("bEnableShcedule", loggedIn() && schedule);
    }

    /** Fetches the schedule again: the list is told updated, or the fetch failed. */
    static synchronized Object reloadMeetingShcedule(JsonObject param) {
        if (!loggedIn() || !schedule) {
            tell("MM_GET_SCHEDULE_FAIL", "", "");
            return null;
        }
        tell("MM_LIST_UPDATE", "", "");
        return new JsonObject();
    }

    /** The service of the server logged in to; it is reached by its address, as one internet domain. */
    static synchronized Object getMeetingResourceInfo(JsonObject param) {
        if (!loggedIn()) {
            return null;
        }
        String server = server();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("bEnableConfSchedule", schedule);
        info.put("bEnableMeetNow", meetNow);
        info.put("bSupportH323", true);
        info.put("bEnableAddRtmpUser", true);
        info.put("strServerInternetIP", server);
        info.put("strUri", Engine.getCloudProfile().m_strUserName + "@" + server);
        Map<String, String> domain = new LinkedHashMap<>();
        domain.put("strDomain", server);
        domain.put("strDomainType", "internet");
        info.put("listIpcallDomain", Collections.singletonList(domain));
        return Collections.singletonMap("cloudResourceInfo", info);
    }
}
