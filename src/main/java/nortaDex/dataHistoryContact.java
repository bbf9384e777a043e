package nortaDex;

/**
 * A type, a list of numbers and a name, as Contact.addHistoryContact takes.
 */
public class dataHistoryContact {
    public int m_iType;
    public String[] m_listNumber;
    public String m_strName;
}
