package nortaDex;

/**
 * The engine's phone book: local contacts, history contacts, the cloud directory, the org tree
 * and the call log.
 */
@SuppressWarnings("JniMissingFunction")
public class Contact {
    public native static String getCloudNameByNumber(String number);

    public native static PhoneBookData[] searchCloudContact(String key);

    public native static PhoneBookData[] searchContact(String key);

    public native static PhoneBookData[] searchContactList(String key);

    public native static dataContact toContactData(long id);

    public native static dataContact searchContactByNumber(String number);

    public native static dataContact searchContactByName(String name);

    /** Returns the contact as stored, with its new id in m_nativeData. */
    public native static dataContact addContact(dataContact contact);

    public native static boolean deleteContact(long id);

    public native static boolean updateContact(long id, dataContact contact);

    public native static void addHistoryContact(dataHistoryContact contact);

    public native static void deleteHistoryContact(long id);

    public native static PhoneBookData[] getHistoryContactList(int typeMask);

    public native static boolean deleteAllHistoryContact(int typeMask);

    public native static dataHistoryContact toHistoryContact(long id);

    public native static String matchSubKey(String target, String subKey, boolean enableT9);

    /** "" is the root. */
    public native static dataOrgTreeNode getOrgNodeInfo(String nodeId);

    /** The hits are the children of the returned node. */
    public native static dataOrgTreeNode searchOrgTree(String key, String nodeId, String extParams);

    public native static int getCloudDirType();

    public native static String getMyId();

    public native static boolean isCloudContactAvaliable();

    public native static PhoneBookData[] searchCallLog(int typeMask, String key);

    public native static MergeCalllogData[] searchCallLogs(int typeMask, String key);

    public native static dataCallLog toCallLog(long id);

    public native static void deleteCallLog(long id);

    public native static void resetMissCallCount();
}
