package nortaDex;

/**
 * Call-log entries grouped under one name, with their numbers, as searchCallLogs returns them.
 */
public class MergeCalllogData {
    public String m_strName;
    public PhoneBookData[] m_listCallInfo;
    public String[] m_listNumber;
}
