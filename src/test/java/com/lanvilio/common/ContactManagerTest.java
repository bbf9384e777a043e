/*
 * Exercises ContactManager on local, history and cloud contacts, and Contact on a parcel round
 * trip. Local contacts are added, searched by initials, number fragment or name start, edited and
 * deleted through the manager. Cloud contacts are put into the Directory and read back through
 * search, getAllCloudContact and the name cache. names() renders any list as "name type numbers;"
 * so each check compares order and content at once.
 */
package com.lanvilio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.lanvilio.common.data.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Directory;

@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {
    private final ContactManager contacts = ContactManager.getInstance();

    @Before
    public void setUp() {
        SdkStart.start();
    }

    /**
     * Builds a contact of the given type with one number item of kind 0 per number. With no
     * numbers the contact gets an empty list, not null.
     */
    private static Contact contact(int type, String name, String... numbers) {
        Contact contact = new Contact();
        contact.setType(type);
        contact.setName(name);
        contact.setNumbers(new ArrayList<Contact.NumberItem>());
        for (String number : numbers) {
            contact.getNumbers().add(new Contact.NumberItem(number, 0));
        }
        return contact;
    }

    private static String names(List<Contact> list) {
        StringBuilder sb = new StringBuilder();
        for (Contact contact : list) {
            sb.append(contact.getName()).append(' ').append(contact.getType());
            for (Contact.NumberItem item : contact.getNumbers()) {
                sb.append(' ').append(item.number);
            }
            sb.append(';');
        }
        return sb.toString();
    }

    @Test
    public void localContactsAreAddedSearchedEditedAndDeleted() {
        // Adding a contact assigns a nonzero id and the pinyin initials ZS.
        Contact zhang = contacts.add(contact(0, "张三", "1001", "13800000001"));
        assertNotEquals(0, zhang.getId());
        assertEquals("ZS", zhang.getPinyin());
        contacts.add(contact(0, "Bob", "2002"));

        // The listing puts Bob before 张三 (B before ZS). search matches the initials zs, the number
        // fragment 1380 and the name start bo.
        assertEquals("Bob 0 2002;张三 0 1001 13800000001;", names(contacts.getAllLocaleContact()));
        assertEquals("张三 0 1001 13800000001;", names(contacts.search("zs", false, false)));
        assertEquals("张三 0 1001 13800000001;", names(contacts.search("1380", false, false)));
        assertEquals("Bob 0 2002;", names(contacts.search("bo", false, false)));
        assertEquals("张三", contacts.searchLocalContactByNumber("13800000001").getName());
        assertEquals("张三", contacts.getCachedName("1001"));

        Contact edited = contact(0, "张三丰", "1001");
        edited.setId(zhang.getId());
        // edit replaces the contact under the same id as a whole: the name cache follows the new
        // name, and the dropped second number no longer finds it.
        assertTrue(contacts.edit(edited));
        assertEquals("张三丰", contacts.getCachedName("1001"));
        assertEquals("张三丰", contacts.searchContactByName("张三丰").getName());
        assertNull(contacts.searchLocalContactByNumber("13800000001"));
        assertEquals("张三丰 0 1001;", names(contacts.search("zsf", false, false)));

        // After deletion the cache falls back to the number itself, and a second delete returns
        // false.
        assertTrue(contacts.delete(edited));
        assertEquals("1001", contacts.getCachedName("1001"));
        assertTrue(contacts.search("1001", false, false).isEmpty());
        assertFalse(contacts.delete(edited));
    }

    @Test
    public void aContactWithoutNumbersKeepsItsIdThroughAParcel() {
        Contact contact = contact(0, "张三");
        contact.setId(7);
        Parcel parcel = Parcel.obtain();
        // Written out and read back from position 0, the contact returns id 7 as serial number
        // "7", and the copy equals the original.
        contact.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Contact back = Contact.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("7", back.getSerialNumber());
        assertEquals(contact, back);
    }

    @Test
    public void historyContactsKeepTheirTypeAndMostRecentFirst() {
        contacts.addHistoryContact(contact(0, "张三", "1001"));
        contacts.addHistoryContact(contact(3, "云会议室", "9001"));
        contacts.addHistoryContact(contact(1, "王五", "4004"));
        contacts.addHistoryContact(contact(2, "", "6006"));
        contacts.addHistoryContact(contact(0, "张三", "1001"));

        // Adding 张三 again moves that single entry to the front rather than keeping two. The
        // contact with no name shows its number as its name.
        List<Contact> history = contacts.getHistoryContactList();
        // type 13 leaves out the cloud (1) contacts
        assertEquals("张三 0 1001;6006 2 6006;云会议室 3 9001;", names(history));

        // Index 1 is 6006, so deleting by its id leaves 张三 and 云会议室.
        contacts.deleteHistoryContact(history.get(1).getId());
        assertEquals("张三 0 1001;云会议室 3 9001;", names(contacts.getHistoryContactList()));
        assertTrue(contacts.deleteAllHistoryContact());
        assertTrue(contacts.getHistoryContactList().isEmpty());
    }

    @Test
    public void cloudContactsAreSearchedAndVmrLeftOutWhenAsked() {
        Directory.addCloudContact("王五", "4004", false);
        Directory.addCloudContact("云会议室", "9001", true);
        Directory.addCloudContact("Wendy", "4005", false);

        // w matches 王五 by its initial and Wendy by its name. The room comes last in
        // getAllCloudContact, with type 3.
        assertEquals("王五 1 4004;Wendy 1 4005;", names(contacts.search("w", true, false)));
        assertEquals("王五 1 4004;Wendy 1 4005;云会议室 3 9001;", names(contacts.getAllCloudContact()));
        assertEquals("云会议室 3 9001;", names(contacts.search("yhy", true, false)));
        assertEquals("云会议室", contacts.getCloudCacheName("9001"));
        // After the premise login the same contact comes back with type 2 instead of 1. A number
        // not in the directory gives an empty cached name.
        assertTrue(CloudManager.getInstance().premiseLoginByAccount("10086", "pw", false, "yms.example", ""));
        assertEquals("王五 2 4004;", names(contacts.search("ww", true, false)));
        assertEquals("", contacts.getCloudCacheName("1234"));
    }

    @Test
    public void cloudDirectoryChangesReachTheListeners() {
        final List<String> heard = new ArrayList<>();
        // Each directory change is reported as "change" followed by the enable state: adding a
        // cloud contact makes getCloudDirType 1, and clearing makes it 0.
        contacts.registerListener(new ContactManager.OnCloudPhoneBookChangeListener() {
            @Override
            public void onCloudPhoneBookChange() {
                heard.add("change");
            }

            @Override
            public void onCloudPhoneBookEnableChanged(boolean enable) {
                heard.add("enable " + enable);
            }
        });
        Directory.addCloudContact("王五", "4004", false);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ContactManager.getCloudDirType());
        Directory.clearCloud();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ContactManager.getCloudDirType());
        assertEquals(Arrays.asList("change", "enable true", "change", "enable false"), heard);
    }
}
