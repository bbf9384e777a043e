// Stand-in for the native engine (nortaDex), which cannot be had: the native methods of
// nortaDex.Contact, answered from the stand-in's directory (Directory) and call log (CallLogs).
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import nortaDex.Contact;
import nortaDex.MergeCalllogData;
import nortaDex.PhoneBookData;
import nortaDex.dataCallLog;
import nortaDex.dataContact;
import nortaDex.dataHistoryContact;
import nortaDex.dataOrgTreeNode;

@Implements(Contact.class)
public class ShadowContact {

    // ---- local phone book

    @Implementation
    protected static PhoneBookData[] searchContact(String key) {
        return Directory.searchContacts(key, false);
    }

    /** The keypad's search: an entry for each number. */
    @Implementation
    protected static PhoneBookData[] searchContactList(String key) {
        return Directory.searchContacts(key, true);
    }

    @Implementation
    protected static dataContact toContactData(long id) {
        return Directory.getContact(id);
    }

    @Implementation
    protected static dataContact searchContactByNumber(String number) {
        return Directory.contactByNumber(number);
    }

    @Implementation
    protected static dataContact searchContactByName(String name) {
        return Directory.contactByName(name);
    }

    @Implementation
    protected static dataContact addContact(dataContact contact) {
        return Directory.addContact(contact);
    }

    @Implementation
    protected static boolean deleteContact(long id) {
        return Directory.deleteContact(id);
    }

    @Implementation
    protected static boolean updateContact(long id, dataContact contact) {
        return Directory.updateContact(id, contact);
    }

    @Implementation
    protected static String matchSubKey(String target, String subKey, boolean enableT9) {
        String match = Directory.match(target, subKey, enableT9);
        return match == null ? "" : match;
    }

    // ---- history contacts

    @Implementation
    protected static void addHistoryContact(dataHistoryContact contact) {
        Directory.addHistoryContact(contact);
    }

    @Implementation
    protected static void deleteHistoryContact(long id) {
        Directory.deleteHistory(id, 0);
    }

    @Implementation
    protected static PhoneBookData[] getHistoryContactList(int typeMask) {
        return Directory.historyList(typeMask);
    }

    @Implementation
    protected static boolean deleteAllHistoryContact(int typeMask) {
        return Directory.deleteHistory(-1, typeMask);
    }

    @Implementation
    protected static dataHistoryContact toHistoryContact(long id) {
        return Directory.getHistoryContact(id);
    }

    // ---- cloud contacts and the org tree

    @Implementation
    protected static String getCloudNameByNumber(String number) {
        return Directory.cloudName(number);
    }

    @Implementation
    protected static PhoneBookData[] searchCloudContact(String key) {
        return Directory.searchCloud(key);
    }

    @Implementation
    protected static dataOrgTreeNode getOrgNodeInfo(String nodeId) {
        return Directory.orgNode(nodeId);
    }

    @Implementation
    protected static dataOrgTreeNode searchOrgTree(String key, String nodeId, String extParams) {
        JsonObject ext = extParams == null || extParams.isEmpty() ? new JsonObject()
                : JsonParser.parseString(extParams).getAsJsonObject();
        return Directory.searchOrg(key, nodeId, ext);
    }

    @Implementation
    protected static int getCloudDirType() {
        return Directory.cloudDirType();
    }

    @Implementation
    protected static String getMyId() {
        return Directory.myId();
    }

    @Implementation
    protected static boolean isCloudContactAvaliable() {
        return Directory.cloudAvailable();
    }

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
