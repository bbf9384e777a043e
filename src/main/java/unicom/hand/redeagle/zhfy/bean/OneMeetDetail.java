/*
 * Holds a single conference record id string with a plain getter and setter.
 */
package unicom.hand.redeagle.zhfy.bean;

public class OneMeetDetail {
    private String conferenceRecordId;

    public String getConferenceRecordId() {
        return conferenceRecordId;
    }

    public void setConferenceRecordId(String conferenceRecordId) {
        this.conferenceRecordId = conferenceRecordId;
    }
}
