package nortaDex;

/**
 * Plain holder of a state code, a user name and an error message.
 */
public class CloudAccountProfile {
    public int m_iState;
    public String m_strUserName;
    public String m_strErrorMsg;
}
