/*
 * Plain public fields for the H.323 account: gatekeeper login, server and port, name, extension,
 * H.460 and H.235 flags, DTMF type and state.
 */
package com.lanvilio.common.data;

/**
 * The H.323 account; state 2 is registered.
 */
public class H323Profile {
    public String extension;
    public String gatekeeperPassword;
    public String gatekeeperServer1;
    public int gatekeeperServer1Port;
    public String gatekeeperUsername;
    public boolean gatekeeperVerify;
    public String h323Name;
    public boolean isEnabled;
    public boolean isH460Active;
    public boolean isH235EncryptEnabled;
    public int state;
    public int dtmfType;
}
