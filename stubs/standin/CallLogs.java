// Stand-in for the native engine (nortaDex), which cannot be had: its call log. Finished calls are
// written here (add), and nortaDex.Contact's call-log natives (ShadowContact) read it. In memory only.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nortaDex.MergeCalllogData;
import nortaDex.PhoneBookData;
import nortaDex.TalkLogicEvent;
import nortaDex.dataCallLog;
import nortaDex.dataContact;

/**
 * The call log, newest first. Each change fires PhoneBookEvent.OnPhoneBookChanged on the main
 * looper. A log of type 4 (missed) counts as unread until resetMissCallCount, and its add also
 * reports the count through CallInEvent.OnMissCall.
 */
public final class CallLogs {
    /** nortaDex PhoneBookData.m_eType of a call log. */
    static final int TYPE_CALL_LOG = 1;
    private static final int TYPE_MISSED = 4;

    private static final List<dataCallLog> logs = new ArrayList<>();
    private static long lastId;
    private static int missed;

    private CallLogs() {
    }

    static synchronized void reset() {
        logs.clear();
        lastId = 0;
        missed = 0;
    }

    /**
     * Writes a finished call: m_iType (1 out, 2 in, 4 missed, 8 conference), m_strNumber, m_strName,
     * m_tickBorn (seconds), m_nDuration, m_iStreamType, m_uProtocol and the other fields as the
     * call had them. The log gets its id in m_nativeData and is kept as given.
     */
    public static void add(dataCallLog log) {
        final int count;
        synchronized (CallLogs.class) {
            log.m_nativeData = ++lastId;
            logs.add(0, log);
            count = log.m_iType == TYPE_MISSED ? ++missed : 0;
        }
        changed();
        if (count > 0) {
            Engine.post(() -> {
                TalkLogicEvent.CallInEvent lsnr = Engine.listener(TalkLogicEvent.CallInEvent.class);
                if (lsnr != null) {
                    lsnr.OnMissCall(count);
                }
            });
        }
    }

    static synchronized void resetMissed() {
        missed = 0;
    }

    static void delete(long id) {
        synchronized (CallLogs.class) {
            if (find(id) == null) {
                return;
            }
            logs.remove(find(id));
        }
        changed();
    }

    private static dataCallLog find(long id) {
        for (dataCallLog log : logs) {
            if (log.m_nativeData == id) {
                return log;
            }
        }
        return null;
    }

    /** A copy of the log, null for an unknown id. */
    static synchronized dataCallLog get(long id) {
        dataCallLog log = find(id);
        if (log == null) {
            return null;
        }
        return Directory.copyFields(log, new dataCallLog());
    }

    /** The logs of the types in typeMask whose number or name (or its pinyin initials) holds key. */
    static synchronized List<dataCallLog> search(int typeMask, String key) {
        List<dataCallLog> hits = new ArrayList<>();
        for (dataCallLog log : logs) {
            if ((log.m_iType & typeMask) != 0 && (Directory.matches(log.m_strNumber, key, false)
                    || Directory.matches(name(log), key, false))) {
                hits.add(log);
            }
        }
        return hits;
    }

    static PhoneBookData[] searchCallLog(int typeMask, String key) {
        List<PhoneBookData> items = new ArrayList<>();
        for (dataCallLog log : search(typeMask, key)) {
            items.add(item(log));
        }
        return items.toArray(new PhoneBookData[0]);
    }

    /** The hits merged by number: one group a number, newest group first, its calls newest first. */
    static MergeCalllogData[] searchCallLogs(int typeMask, String key) {
        Map<String, List<dataCallLog>> byNumber = new LinkedHashMap<>();
        for (dataCallLog log : search(typeMask, key)) {
            String number = log.m_strNumber == null ? "" : log.m_strNumber;
            if (!byNumber.containsKey(number)) {
                byNumber.put(number, new ArrayList<dataCallLog>());
            }
            byNumber.get(number).add(log);
        }
        List<MergeCalllogData> groups = new ArrayList<>();
        for (Map.Entry<String, List<dataCallLog>> entry : byNumber.entrySet()) {
            MergeCalllogData group = new MergeCalllogData();
            group.m_strName = name(entry.getValue().get(0));
            group.m_listNumber = new String[]{entry.getKey()};
            group.m_listCallInfo = new PhoneBookData[entry.getValue().size()];
            for (int i = 0; i < group.m_listCallInfo.length; i++) {
                group.m_listCallInfo[i] = item(entry.getValue().get(i));
            }
            groups.add(group);
        }
        return groups.toArray(new MergeCalllogData[0]);
    }

    /**
     * The name a log shows: its cloud name, its contact's, that of the local contact with its
     * number, that which the cloud directory gives its number, its own, else its number.
     */
    private static String name(dataCallLog log) {
        dataContact contact = log.m_objContact != null ? log.m_objContact : Directory.contactByNumber(log.m_strNumber);
        String[] names = {log.m_strCloudName, contact == null ? null : contact.m_strDisplayName,
                Directory.cloudName(log.m_strNumber), log.m_strName, log.m_strNumber};
        for (String name : names) {
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        return "";
    }

    private static PhoneBookData item(dataCallLog log) {
        PhoneBookData item = new PhoneBookData();
        item.m_eType = TYPE_CALL_LOG;
        item.m_nativeData = log.m_nativeData;
        item.m_strUserName = name(log);
        item.m_strUserNumber = log.m_strNumber;
        item.m_strJianPin = Directory.initials(item.m_strUserName);
        return item;
    }

    private static void changed() {
        Engine.post(() -> {
            TalkLogicEvent.PhoneBookEvent lsnr = Engine.listener(TalkLogicEvent.PhoneBookEvent.class);
            if (lsnr != null) {
                lsnr.OnPhoneBookChanged();
            }
        });
    }
}
