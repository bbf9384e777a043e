package nortaDex;

/**
 * One conference member: its ids, uri, name, role, join state and mute and speak flags.
 * dataConfCallProperty lists these, and disableMemberSpeak takes one.
 */
public class ConfUserData {
    public int m_nAudioId;
    public String m_strId;
    public String m_strUri;
    public String m_strName;
    public String m_strUserUID;
    public int m_iRoleUser;
    public int m_iStaJoin;
    public boolean m_bAudioMute;
    public boolean m_bRequestSpeak;
    public boolean m_bMuteByServer;
    public boolean m_bLecturer;
    public boolean m_bMuteSpeakerByServer;
}
