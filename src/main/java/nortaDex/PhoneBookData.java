package nortaDex;

public class PhoneBookData {
    /** 1 call log, 4 local contact, 512 cloud contact, 520 cloud VMR */
    public int m_eType;
    public long m_nativeData;
    public String m_strUserName;
    public String m_strUserNumber;
    public String m_strJianPin;
}
