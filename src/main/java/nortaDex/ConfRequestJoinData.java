package nortaDex;

/**
 * Session id with a user name; dataConfCallProperty keeps an array of these.
 */
public class ConfRequestJoinData {
    public int m_nSessionId;
    public String m_strUserName;
}
