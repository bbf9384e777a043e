/*
 * Holds a contact list for selection screens and keeps selection as flags on the Contact objects
 * themselves, not in a separate set. A copy without VMR-type contacts is built on demand and
 * cached until setDataSource or release; because it holds the same Contact objects, it shows the
 * same selection. Single-contact lookups match by serial number and act on the first match only.
 * Disabled contacts keep their selected flag through select, cancel and toggle calls; only reset
 * clears it.
 */
package com.lanvilio.callscreen.datasource;

import com.lanvilio.common.data.Contact;
import com.lanvilio.utils.PerformanceTrack;

import java.util.ArrayList;
import java.util.List;

public class ContactDataSourceImpl implements IDataSource<Contact> {

    protected List<Contact> mDataSource;
    /**
     * Cache for the filtered list; null means it has not been built yet for the current data
     * source.
     */
    protected List<Contact> mExcludeVMRDataSource;

    public void setDataSource(List<Contact> dataSource) {
        mDataSource = dataSource;
        // Invalidates the cache so the next filtered request is rebuilt from the new list.
        mExcludeVMRDataSource = null;
    }

    public List<Contact> getDataSource(boolean excludeVMRAccount){
        if (excludeVMRAccount){
            // Example: with 5 contacts of which 2 are VMR, the first call with true builds a
            // 3-element list, and later calls return that same list until the source changes.
            if (mExcludeVMRDataSource == null){
                mExcludeVMRDataSource = excludeVMRAccount(mDataSource);
            }
            return mExcludeVMRDataSource;
        }
        return mDataSource;
    }

    /**
     * 去除vmr账号
     */
    public static List<Contact> excludeVMRAccount(List<Contact> list) {
        // Builds a new list and leaves the input unchanged; a null input yields null rather than
        // an empty list.
        if (list != null) {
            PerformanceTrack.startTrack("excludeVMRAccount");
            List<Contact> contactList = new ArrayList<>();
            for (Contact contact : list) {
                // type 3: VMR account
                if (contact.getType() != Contact.TYPE_VMR) {
                    contactList.add(contact);
                }
            }
            PerformanceTrack.endTrackWithWarning("excludeVMRAccount");
            return contactList;
        }
        return null;
    }

    /**
     * Matches with list.contains, so it relies on Contact.equals rather than serial numbers;
     * enabled contacts in the list become selected, other enabled ones deselected, and disabled
     * ones are untouched.
     */
    public void select(List<Contact> list) {
        if (list != null && mDataSource != null) {
            for (Contact contact : mDataSource) {
                if (contact.isEnabled()){
                    if (list.contains(contact)){
                        contact.setSelected(true);
                    }else{
                        contact.setSelected(false);
                    }
                }
            }
        }
    }

    public void select(Contact contact){
        if (contact != null && mDataSource != null){
            for (Contact item : mDataSource) {
                // Stops at the first serial-number match even when that contact is disabled, so a
                // later duplicate is never selected.
                if(contact.getSerialNumber().equals(item.getSerialNumber())){
                    if (item.isEnabled()){
                        item.setSelected(true);
                    }
                    return;
                }
            }
        }
    }

    /**
     * 取消选择
     * @param contact
     */
    public void cancelSelected(Contact contact){
        if (contact != null && mDataSource != null){
            for (Contact item : mDataSource) {
                if(contact.getSerialNumber().equals(item.getSerialNumber())){
                    if (item.isEnabled()){
                        item.setSelected(false);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public List<Contact> getSelectedList() {
        // Returns a fresh list each time, holding only contacts that are both enabled and
        // selected, and an empty list when there is no data.
        List<Contact> contactList = new ArrayList<>();
        if (mDataSource != null) {
            for (Contact contact : mDataSource) {
                if (contact.isEnabled() && contact.isSelected()) {
                    contactList.add(contact);
                }
            }
        }
        return contactList;
    }

    @Override
    public int getSelectedMemberCount() {
        int count = 0;
        if (mDataSource != null) {
            for (Contact contact : mDataSource) {
                if (contact.isSelected() && contact.isEnabled()) {
                    count++;
                }
            }
        }
        return count;
    }

    public void toggleSelected(Contact contact){
        if (mDataSource != null && contact != null){
            for (Contact item : mDataSource) {
                // Unlike select, a disabled match is skipped and the search goes on, so the first
                // enabled contact with that serial number is flipped.
                if(item.isEnabled() && contact.getSerialNumber().equals(item.getSerialNumber())){
                    item.setSelected(!item.isSelected());
                    return;
                }
            }
        }
    }

    public boolean isSelected(Contact contact){
        if (mDataSource != null && contact != null){
            for (Contact item : mDataSource) {
                if(contact.getSerialNumber().equals(item.getSerialNumber())){
                    // Reports the flag even for a disabled contact; an unknown contact gives
                    // false.
                    return item.isSelected();
                }
            }
        }
        return false;
    }

    public boolean isEnable(Contact contact){
        if (mDataSource != null && contact != null){
            for (Contact item : mDataSource) {
                if(contact.getSerialNumber().equals(item.getSerialNumber())){
                    return item.isEnabled();
                }
            }
        }
        return false;
    }

    public void reset() {
        if (mDataSource != null) {
            for (Contact contact : mDataSource) {
                // Clears the flag on every contact, disabled ones included, and leaves the enabled
                // flags alone.
                contact.setSelected(false);
            }
        }
    }

    @Override
    public void release() {
        if (mDataSource != null) {
            // The stored list is the caller's own object, so clearing it also empties it for
            // anyone else holding that list.
            mDataSource.clear();
            mDataSource = null;
        }
        mExcludeVMRDataSource = null;
    }
}
