// Stand-in for the native engine (nortaDex), which cannot be had: the native methods of
// nortaDex.Contact, answered from the stand-in's directory (Directory) and call log (CallLogs).
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import nortaDex.Contact;
import nortaDex.MergeCalllogData;
import nortaDex.PhoneBookData;
import nortaDex.dataCallLog;

@Implements(Contact.class)
public class ShadowContact {

    // ---- call log

    @Implementation
    protected static PhoneBookData[] searchCallLog(int typeMask, String key) {
        return CallLogs.searchCallLog(typeMask, key);
    }

    @Implementation
    protected static MergeCalllogData[] searchCallLogs(int typeMask, String key) {
        return CallLogs.searchCallLogs(typeMask, key);
    }

    @Implementation
    protected static dataCallLog toCallLog(long id) {
        return CallLogs.get(id);
    }

    @Implementation
    protected static void deleteCallLog(long id) {
        CallLogs.delete(id);
    }

    @Implementation
    protected static void resetMissCallCount() {
        CallLogs.resetMissed();
    }
}
