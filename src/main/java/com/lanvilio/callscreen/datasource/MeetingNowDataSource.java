/*
 * Keeps a single contact source for starting a meeting immediately, in which the signed-in user's
 * own contact is always disabled and selected. That means it is counted among the selected members
 * and cannot be unselected through the base class's methods. The rule is applied after every
 * setDataSource and again in reset.
 */
package com.lanvilio.callscreen.datasource;

import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.CloudProfile;
import com.lanvilio.common.data.Contact;

import java.util.List;

public class MeetingNowDataSource extends ContactDataSourceImpl {

    private static MeetingNowDataSource INSTANCE;

    public static synchronized MeetingNowDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MeetingNowDataSource();
        }
        return INSTANCE;
    }

    private MeetingNowDataSource() {
    }

    @Override
    public void setDataSource(List<Contact> dataSource) {
        super.setDataSource(dataSource);
        //设置联系人数据源，将自己排除掉。
        excludeCurrentAccount();
    }

    private void excludeCurrentAccount() {
        // Nothing is marked when there is no cloud profile; otherwise only the first contact whose
        // serial number equals the profile's user number is changed.
        CloudProfile cloudProfile = SettingsManager.getInstance().getCloudProfile();
        if (cloudProfile != null && mDataSource != null) {
            for (Contact contact : mDataSource) {
                if (contact.getSerialNumber().equals(cloudProfile.userNumber)) {
                    contact.setEnabled(false);
                    contact.setSelected(true);
                    return;
                }
            }
        }
    }

    @Override
    public void reset() {
        if (mDataSource != null) {
            CloudProfile cloudProfile = SettingsManager.getInstance().getCloudProfile();
            for (Contact contact : mDataSource) {
                if (cloudProfile != null && contact.getSerialNumber().equals(cloudProfile.userNumber)) {
                    contact.setEnabled(false);
                    contact.setSelected(true);
                } else {
                    contact.setEnabled(true);
                    contact.setSelected(false);
                }
            }
        }
    }
}
