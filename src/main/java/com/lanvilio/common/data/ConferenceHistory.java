/*
 * Write-only holder for one joined conference: setters store the id, server, password, type and
 * the camera and mic choices without checks, and no getter reads them back.
 */
package com.lanvilio.common.data;

/**
 * A conference id joined before, with the choices made then.
 */
public class ConferenceHistory {
    private String confId;
    private boolean openCamera;
    private String password;
    private String server;
    private boolean openMic;
    private String type;

    /**
     * Stores the value as given, with no check for null or empty.
     */
    public void setConfId(String confId) {
        this.confId = confId;
    }

    public void setOpenCamera(boolean openCamera) {
        this.openCamera = openCamera;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setOpenMic(boolean openMic) {
        this.openMic = openMic;
    }

    public void setType(String type) {
        this.type = type;
    }
}
