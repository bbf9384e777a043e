package nortaDex;

/**
 * A camera's name with an integer type code for front or back.
 */
public class cameraDevice {
    public String m_strName;
    /** 1 front, 0 back */
    public int m_iType;
}
