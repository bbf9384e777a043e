package nortaDex;

/**
 * One call-log entry, as Contact.toCallLog returns it: its type, duration, protocol and account,
 * its numbers and names, and conference fields, with m_objContact holding a contact record.
 */
public class dataCallLog {
    public long m_nativeData;
    public int m_iType;
    public int m_nDuration;
    public int m_iStreamType;
    public int m_uProtocol;
    public int m_nAccountId;
    /** seconds */
    public long m_tickBorn;
    public boolean m_bCloudCallLog;
    public String m_strNumber;
    public String m_strCloudName;
    public String m_strServer;
    public String m_strEntity;
    public String m_strConferenceNumber;
    public String m_strSubject;
    public String m_strUri;
    public String m_strName;
    public dataContact m_objContact;
}
