/*
 * Three strings for one member: a name, a role and an id.
 */
package nortaDex;

public class YMSMemberData {
    public String m_strName;
    public String m_strRole;
    public String m_strId;
}
