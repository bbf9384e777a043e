package nortaDex;

/**
 * Contact record; Contact.addContact returns it with the new id in m_nativeData.
 */
public class dataContact {
    public long m_nativeData;
    public int m_mskGroup;
    public String m_strDisplayName;
    public String m_strJianPin;
    public PhoneNumPair[] m_listNumber;
}
