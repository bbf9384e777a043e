package nortaDex;

/**
 * One org-tree node from Contact.getOrgNodeInfo or searchOrgTree. m_listChildren nests further
 * nodes of this same type, so a whole subtree can arrive in one object.
 */
public class dataOrgTreeNode {
    public String m_strId;
    public String m_strParentId;
    public String m_strOldId;
    public String m_strI18nKey;
    public String m_strName;
    public String m_strNamePinyin;
    public String m_strNamePinyinAlia;
    public String m_strEmail;
    public String m_strExtension;
    public String m_strNumber;
    /** 1 org, 2 staff, 4 device, 8 VMR, 16 third party */
    public int m_iType;
    public int m_iLeavesNum;
    public int m_iIndex;
    public dataOrgTreeNode[] m_listChildren;
}
