package nortaDex;

/**
 * A number string with an integer type; dataContact holds an array of these.
 */
public class PhoneNumPair {
    public String m_strNum;
    public int m_iType;
}
