package nortaDex;

/**
 * Conference snapshot from YMSConferenceAPI.getConfCallProperty: names and ids of the last user to
 * join and to leave, uris, organizer and inviter, a ConfUserData in m_dataMe, the member and
 * invitee lists, and pending join requests.
 */
public class dataConfCallProperty {
    public String m_strLastJoinedUser;
    public String m_strLastLeaveUser;
    public String m_strLastJoinedID;
    public String m_strLastLeaveID;
    public String m_strSubject;
    public String m_strNumber;
    public String m_strUri;
    public String m_strMcuUri;
    public String m_strOrganizerUri;
    public String m_strOrganizer;
    public String m_strOrganizerUID;
    public String m_strInviter;
    public String m_strJoinPassword;
    public ConfUserData m_dataMe;
    public ConfUserData[] m_listInviteMember;
    public ConfUserData[] m_listMember;
    public int m_iConferencePattern;
    public ConfRequestJoinData[] m_listRequstJoin;
}
