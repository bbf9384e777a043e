/*
 * Holds one search hit, tagged with a bit-flag type, and turns it into a call log or a contact.
 * Local call logs and contacts are loaded by mId through their managers, while cloud hits are
 * built in place from name and number.
 */
package com.lanvilio.common.data;

import com.lanvilio.common.CalllogManager;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.SettingsManager;

import java.util.ArrayList;

public class SearchResult {
    public static final int TYPE_CALL_LOG = (1<<0);         // 通话记录
    public static final int TYPE_CONTACT = (1<<2);          // 联系人
    public static final int TYPE_CLOUD_CONTACT = (1<<9);    // 云通讯录
    /**
     * Bit 3 plus bit 9, that is 8 + 512 = 520, so it includes the cloud bit, though the code here
     * compares types with == rather than masking.
     */
    public static final int TYPE_CLOUD_CONTACT_VMR = (1<<3)+TYPE_CLOUD_CONTACT;    // 云通讯录虚拟会议室

    public int type;
    public long mId;
    public String number;
    public String name;
    public CallLogGroup mCallLogGroup;

    public CallLogGroup getCallLogGroup() {
        return mCallLogGroup;
    }

    public void setCallLogGroup(CallLogGroup callLogGroup) {
        this.mCallLogGroup = callLogGroup;
    }

    public Calllog toCallLog() {
        // Null for any type other than exactly TYPE_CALL_LOG.
        return type == TYPE_CALL_LOG ? CalllogManager.toCallLog(mId) : null;
    }

    public Contact toContact() {
        Contact contact = null;
        if (type == TYPE_CONTACT) {
            contact = ContactManager.toContact(mId);
        } else if (type == TYPE_CLOUD_CONTACT || type == TYPE_CLOUD_CONTACT_VMR) {
            contact = new Contact();
            contact.setName(name);
            contact.setNumbers(new ArrayList<Contact.NumberItem>());
            contact.getNumbers().add(new Contact.NumberItem(number, 0));
            if (type == TYPE_CLOUD_CONTACT_VMR) {
                contact.setType(Contact.TYPE_VMR);
            } else {
                if (SettingsManager.getInstance().isUsingYMSAccount()) {
                    contact.setType(Contact.TYPE_YMS);
                } else {
                    contact.setType(Contact.TYPE_CLOUD);
                }
            }
            contact.setId(mId);
        }
        // Null when the type matches none of the branches.
        return contact;
    }
}
