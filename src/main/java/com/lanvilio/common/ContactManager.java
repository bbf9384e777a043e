/*
 * Connects the app's contact model to a native phone book layer. It searches local and cloud
 * contacts, converts native records into Contact and OrgNode objects and back, and keeps an LRU
 * cache that maps numbers to names. The singleton registers itself for cloud phone book events. On
 * a change it empties the name cache and forwards the event to registered listeners, while add,
 * delete and edit drop the cached names of the numbers they touch. Search results are sorted with
 * COMPARATOR, and organization tree loads are posted as Jobs to ThreadPool, with results reaching
 * a callback only while its releasable is not released.
 */
package com.lanvilio.common;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;

import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.common.data.OrgNodeData;
import com.lanvilio.logic.R;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.PerformanceTrack;
import com.lanvilio.utils.PinYinUtils;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.vcm.logic.response.GetTreeNodeInfoByIdsResponse;
import com.lanvilio.vcm.logic.util.LogicManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import nortaDex.PhoneBookData;
import nortaDex.PhoneNumPair;
import nortaDex.TalkListenerManager;
import nortaDex.TalkLogicEvent;
import nortaDex.dataContact;
import nortaDex.dataHistoryContact;
import nortaDex.dataOrgTreeNode;

/**
 * Singleton whose constructor registers this instance as the cloud phone book event listener and
 * creates the executor used by getOrgRoot. Until getInstance is called, no event reaches this
 * class.
 */
public class ContactManager implements TalkLogicEvent.CloudPhoneBookEvent {

    private static final String TAG = "ContactManager";
    private static ContactManager sInstance;
    /**
     * Static but assigned in the constructor, so it holds a value only after getInstance has run
     * once. getOrgRoot queues its jobs here, and they run one at a time.
     */
    private static Executor mSingleExecutor;
    /**
     * A copy-on-write list means notify loops iterate a snapshot, so a listener may register or
     * unregister during a callback without a ConcurrentModificationException.
     */
    private List<OnCloudPhoneBookChangeListener> mLsnrs = new CopyOnWriteArrayList<>();
    /**
     * Keys are a one-letter prefix plus the phone number, so one number can hold a local name and
     * a cloud name side by side. Capacity is 50 entries, since LruCache counts each entry as 1 by
     * default.
     */
    private LruCache<String, String> mContactNameCache;
    /**
     * Empty means not yet fetched: getMyId fills it lazily and clearMyId resets it.
     */
    private static String sMyId = "";
    private static final String CONTACT_LOCAL_PREFIX = "L";
    private static final String CONTACT_CLOUD_PREFIX = "C";

    /**
     * A first letter of "#" sorts after every other letter, and two "#" entries fall back to
     * pinyin order. With the same first letter, a Chinese contact comes before a non-Chinese one;
     * otherwise pinyin order decides. Example: first letters "Z" and "#" give -1, so Z comes
     * first. Two "A" entries, one of them Chinese, put the Chinese one first whatever their
     * pinyin.
     */
    public static final Comparator<Contact> COMPARATOR = new Comparator<Contact>() {
        @Override
        public int compare(Contact lhs, Contact rhs) {
            String lhsFirstLetter = lhs.getFirstLetter();
            String rhsFirstLetter = rhs.getFirstLetter();
            if (lhsFirstLetter.equals("#") || rhsFirstLetter.equals("#")) {
                if (lhsFirstLetter.equals("#") && rhsFirstLetter.equals("#")) {
                    return lhs.getPinyin().compareTo(rhs.getPinyin());
                } else {
                    return lhsFirstLetter.equals("#") ? 1 : -1;

                }
            } else if (lhsFirstLetter.equals(rhsFirstLetter) && lhs.isChinese() && !rhs.isChinese()) {
                return -1;
            } else if (lhsFirstLetter.equals(rhsFirstLetter) && !lhs.isChinese() && rhs.isChinese()) {
                return 1;
            }
            return lhs.getPinyin().compareTo(rhs.getPinyin());
        }
    };

    private ContactManager() {
        mContactNameCache = new LruCache<>(50);
        mSingleExecutor = Executors.newSingleThreadExecutor();
        TalkListenerManager.setCloudPhoneBookEventListener(this);
    }

    public static synchronized ContactManager getInstance() {
        if (sInstance == null)
            sInstance = new ContactManager();
        return sInstance;
    }

    /**
     * The contains check keeps a listener from being added twice, so it is notified at most once
     * per event. Being synchronized, the check and the add happen as one step.
     */
    public synchronized void registerListener(OnCloudPhoneBookChangeListener lsnr) {
        if (!mLsnrs.contains(lsnr))
            mLsnrs.add(lsnr);
    }

    /**
     * Removing a listener that was never registered does nothing.
     */
    public synchronized void unregisterListener(OnCloudPhoneBookChangeListener lsnr) {
        mLsnrs.remove(lsnr);
    }

    /**
     * Passes an empty key to the local search; the list comes back already sorted by COMPARATOR.
     */
    public List<Contact> getAllLocaleContact() {
        PerformanceTrack.startTrack("search contact local");
        List<Contact> contactList = search("", false, false);
        PerformanceTrack.endTrackWithWarning("search contact local");
        return contactList;
    }

    /**
     * Cloud search that keeps VMR entries. Ids in the result are 1-based positions in the native
     * result, not stored ids.
     */
    public List<Contact> getAllCloudContact() {
        PerformanceTrack.startTrack("search contact cloud");
        List<Contact> contactList = search("", true, false);
        DebugLog.i(TAG, "cloud contact size " + contactList.size());
        PerformanceTrack.endTrackWithWarning("search contact cloud");
        return contactList;
    }

    //drop the cached names of all numbers of this contact
    private void refreshContactNameCache(Contact contact) {
        // A null contact is ignored. Both prefixes are removed because the same number may be
        // cached under either one.
        if (contact != null) {
            List<Contact.NumberItem> numberItemList = contact.getNumbers();
            for (Contact.NumberItem numberItem : numberItemList) {
                mContactNameCache.remove(CONTACT_CLOUD_PREFIX + numberItem.number);
                mContactNameCache.remove(CONTACT_LOCAL_PREFIX + numberItem.number);
            }
        }
    }

    /**
     * With synchronous true, the lookup order is cloud cache, local cache, local database, cloud
     * query, then the number itself. With false, the cloud cache and cloud query are skipped, so
     * the result is a local name or the number. Only hits are cached, so a number with no name is
     * queried again on every call. A null number returns "". Example: number "1001" missing from
     * cache and local book, cloud name "Lab". With true, the method caches C1001=Lab and returns
     * "Lab"; with false, it returns "1001".
     */
    private String getCachedName(String number, boolean synchronous) {
        String cachedName = "";
        if (number == null) {
            DebugLog.e(TAG, "getCachedName number is null");
        } else {
            if (synchronous) {
                //search in cloud cache
                cachedName = mContactNameCache.get(CONTACT_CLOUD_PREFIX + number);
                // An empty cached value counts as a miss, the same as an absent one.
                if (!TextUtils.isEmpty(cachedName)) return cachedName;
            }
            //search in local cache
            cachedName = mContactNameCache.get(CONTACT_LOCAL_PREFIX + number);
            if (!TextUtils.isEmpty(cachedName)) return cachedName;

            if (TextUtils.isEmpty(cachedName)) {
                //search in contact database
                Contact contact = searchLocalContactByNumber(number);
                if (contact != null) {
                    cachedName = contact.getName();
                    // A local-database hit is cached under the local prefix, so later calls in
                    // either mode stop at the local cache lookup.
                    mContactNameCache.put(CONTACT_LOCAL_PREFIX + number, cachedName);
                    DebugLog.i(TAG, "build cache " + CONTACT_LOCAL_PREFIX + number + " " + cachedName);
                    return cachedName;
                }
                if (synchronous == false) {
                    //search in cloud contact not allowed,and not in local,return number
                    return number;
                }
                //search in cloud
                cachedName = ContactManager.getInstance().getCloudNameByNumber(number);
                if (!TextUtils.isEmpty(cachedName)) {
                    mContactNameCache.put(CONTACT_CLOUD_PREFIX + number, cachedName);
                    DebugLog.i(TAG, "build cache " + CONTACT_CLOUD_PREFIX + number + " " + cachedName);
                    return cachedName;
                }

                if (TextUtils.isEmpty(cachedName)) {
                    // Falls back to the number, so a non-null number always yields something
                    // displayable.
                    cachedName = number;
                }
            }
        }
        return cachedName;
    }

    /**
     * Full lookup including the cloud query. On a cache miss it calls into the native layer on the
     * caller's thread.
     */
    public String getCachedName(String number) {
        return getCachedName(number, true);
    }

    /**
     * Local-only lookup: it reads the local cache and local database, never the cloud, and returns
     * the number when nothing matches.
     */
    public String getLocalCacheName(String number) {
        return getCachedName(number, false);
    }

    /**
     * Same cache order as the synchronous lookup but without the local database step. A miss
     * returns "" rather than the number, so callers can tell "no name" apart from a name. A name
     * already in the local cache is still returned.
     */
    public String getCloudCacheName(String number) {
        String cachedName = "";
        if (number == null) {
            DebugLog.e(TAG, "getCloudCacheName number is null");
        } else {
            //search in cloud cache
            cachedName = mContactNameCache.get(CONTACT_CLOUD_PREFIX + number);
            if (!TextUtils.isEmpty(cachedName)) return cachedName;
            //search in local cache
            cachedName = mContactNameCache.get(CONTACT_LOCAL_PREFIX + number);
            if (!TextUtils.isEmpty(cachedName)) return cachedName;

            if (TextUtils.isEmpty(cachedName)) {
                //search in cloud
                cachedName = ContactManager.getInstance().getCloudNameByNumber(number);
                if (!TextUtils.isEmpty(cachedName)) {
                    mContactNameCache.put(CONTACT_CLOUD_PREFIX + number, cachedName);
                    DebugLog.i(TAG, "build cache " + CONTACT_CLOUD_PREFIX + number + " " + cachedName);
                    return cachedName;
                }
                if (TextUtils.isEmpty(cachedName)) {
                    // Also turns a null from the native lookup into "", so this method does not
                    // return null.
                    cachedName = "";
                }
            }
        }
        return cachedName;
    }

    /**
     * Drops both cached names for one number; a null or empty number does nothing.
     */
    public void releaseCache(String number) {
        if (!TextUtils.isEmpty(number)) {
            mContactNameCache.remove(CONTACT_CLOUD_PREFIX + number);
            mContactNameCache.remove(CONTACT_LOCAL_PREFIX + number);
        }
    }

    /**
     * Uncached, timed native query. getCachedName and getCloudCacheName put its non-empty results
     * into the cache.
     */
    public String getCloudNameByNumber(String number) {
        PerformanceTrack.startTrack("getCloudNameByNumber");
        String name = nortaDex.Contact.getCloudNameByNumber(number);
        PerformanceTrack.endTrackWithWarning("getCloudNameByNumber");
        return name;
    }

    /**
     * Returns an empty list, never null, when the native layer is not initialized, and a null key
     * becomes "". Cloud entries of type 512 become YMS or cloud contacts depending on the account
     * in use. Type 520 entries become VMR contacts unless excludeVMR is set, and every other type
     * is logged and dropped. Local searches keep only type 4 entries whose native data converts.
     * The list is sorted by COMPARATOR before it is returned.
     */
    public List<Contact> search(String searchKey, boolean isCloud, boolean excludeVMR) {
        List<Contact> contactList = new ArrayList<>();
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "search Native not inited!");
            return contactList;
        }
        PerformanceTrack.startTrack("search contact");
        DebugLog.i(TAG, "search " + searchKey);
        if (searchKey == null) searchKey = "";
        // Read once per search, so all type 512 entries in one result get the same contact type.
        boolean isYms = CloudManager.getInstance().isUsingYmsAccount();
        if (isCloud) {
            PerformanceTrack.startTrack("SearchContactCloud");
            PhoneBookData[] nativeContacts = nortaDex.Contact.searchCloudContact(searchKey);
            if (nativeContacts != null) {
                PerformanceTrack.startTrack("SearchContactCloudConvert");
                for (int i = 0; i < nativeContacts.length; i++) {
                    PhoneBookData contactData = nativeContacts[i];
                    Contact contact = new Contact();
                    // The id is the 1-based position in the native result, and the PhoneBookData
                    // conversion does not overwrite it. Skipped entries still use up a position:
                    // entries of types 512, 99, 512 give two contacts with ids 1 and 3.
                    contact.setId(i + 1);
                    if (contactData.m_eType == 512) {
                        contact.setType(isYms ? Contact.TYPE_YMS : Contact.TYPE_CLOUD);
                        convertContact(contactData, contact);
                        contactList.add(contact);
                    } else if (contactData.m_eType == 520 && !excludeVMR) {
                        contact.setType(Contact.TYPE_VMR);
                        convertContact(contactData, contact);
                        contactList.add(contact);
                    } else {
                        DebugLog.e(TAG, "search item type is error,type is : " + contactData.m_eType
                                + ",userName is :" + contactData.m_strUserName
                                + ",userNumber is: " + contactData.m_strUserNumber);
                    }

                }
                PerformanceTrack.endTrackWithWarning("SearchContactCloudConvert");
            }
            PerformanceTrack.endTrackWithWarning("SearchContactCloud");
        } else {
            PerformanceTrack.startTrack("SearchContactLocal");
            PhoneBookData[] nativeContacts = nortaDex.Contact.searchContact(searchKey);
            if (nativeContacts != null) {
                PerformanceTrack.startTrack("SearchContactLocalConvert");
                for (PhoneBookData phoneBookData : nativeContacts) {
                    if (phoneBookData.m_eType == 4) {
                        Contact contact = new Contact();
                        contact.setType(Contact.TYPE_LOCAL);
                        // Local entries carry only a native handle, so the full record is fetched
                        // for each entry, and the contact's id comes from that record.
                        dataContact nativeContact = nortaDex.Contact.toContactData(phoneBookData.m_nativeData);
                        if (nativeContact != null) {
                            convertContact(nativeContact, contact);
                            contactList.add(contact);
                        } else {
                            DebugLog.e(TAG, "nativeContact is null!");
                        }
                    }
                }
                PerformanceTrack.endTrackWithWarning("SearchContactLocalConvert");
            }
            PerformanceTrack.endTrackWithWarning("SearchContactLocal");
        }

        //sort contact list
        Collections.sort(contactList, COMPARATOR);
        PerformanceTrack.endTrackWithWarning("search contact");
        return contactList;
    }

    /**
     * Returns null when the native layer is not initialized or no local contact has the number; a
     * null number is searched as "". The contact's type is not set here.
     */
    public Contact searchLocalContactByNumber(String number) {
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "searchByNumber Native not inited!");
            return null;
        }
        PerformanceTrack.startTrack("searchByNumber");
        DebugLog.i(TAG, "search " + number);
        if (number == null) number = "";
        Contact contact = null;
        dataContact nativeContact = nortaDex.Contact.searchContactByNumber(number);
        if (nativeContact != null) {
            contact = new Contact();
            convertContact(nativeContact, contact);
        }
        PerformanceTrack.endTrackWithWarning("searchByNumber");
        return contact;
    }

    /**
     * Same contract as the number search: null when not initialized or not found, and a null name
     * is searched as "".
     */
    public Contact searchContactByName(String name) {
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "searchContactByName Native not inited!");
            return null;
        }
        PerformanceTrack.startTrack("searchContactByName");
        Contact contact = null;
        dataContact nativeContact = nortaDex.Contact.searchContactByName(name == null ? "" : name);
        if (nativeContact != null) {
            contact = new Contact();
            convertContact(nativeContact, contact);
        }
        PerformanceTrack.endTrackWithWarning("searchContactByName");
        return contact;
    }

    /**
     * Cached names for the contact's numbers are dropped before the write. The native add returns
     * the stored record, which is converted back into the same object, so the caller gets the
     * stored id, pinyin and Chinese flag. The numbers list is replaced only if the stored record
     * has one.
     */
    public Contact add(Contact contact) {
        PerformanceTrack.startTrack("add contact");
        refreshContactNameCache(contact);
        dataContact nativeContact = new dataContact();
        convertContact(contact, nativeContact);
        nativeContact = nortaDex.Contact.addContact(nativeContact);
        convertContact(nativeContact, contact);
        PerformanceTrack.endTrackWithWarning("add contact");
        return contact;
    }

    /**
     * An id of 0 throws IllegalArgumentException before any cache or native work. The result is
     * the native success flag, and the cache entries are dropped before the call, whatever it
     * reports.
     */
    public boolean delete(Contact contact) {
        if (contact.getId() == 0) throw new IllegalArgumentException("contact.mId == 0");
        PerformanceTrack.startTrack("delete contact");
        refreshContactNameCache(contact);
        DebugLog.i(TAG, "delete " + contact.getName());
        boolean result = nortaDex.Contact.deleteContact(contact.getId());
        PerformanceTrack.endTrackWithWarning("delete contact");
        return result;
    }

    /**
     * An id of 0 is rejected as in delete. Names cached for both the stored and the new numbers
     * are dropped before the update. Only group, numbers, id and display name are sent; pinyin is
     * not.
     */
    public boolean edit(Contact contact) {
        if (contact.getId() == 0) throw new IllegalArgumentException("contact.mId == 0");
        PerformanceTrack.startTrack("edit contact");
        //the stored contact may have other numbers than the edited one
        Contact originContact = toContact(contact.getId());
        refreshContactNameCache(originContact);
        refreshContactNameCache(contact);
        DebugLog.i(TAG, "edit " + contact);
        dataContact nativeContact = new dataContact();
        convertContact(contact, nativeContact);
        boolean result = nortaDex.Contact.updateContact(contact.getId(), nativeContact);
        PerformanceTrack.endTrackWithWarning("edit contact");
        return result;
    }

    /**
     * Converts type, numbers and name into a native history record before adding it. A null
     * contact adds a record with none of these fields set by this class.
     */
    public void addHistoryContact(Contact contact) {
        dataHistoryContact historyData = new dataHistoryContact();
        convertHistoryContact(contact, historyData);
        nortaDex.Contact.addHistoryContact(historyData);
    }

    public void deleteHistoryContact(long id) {
        nortaDex.Contact.deleteHistoryContact(id);
    }

    /**
     * Each native entry carries a handle that toHistoryContact uses as the id and loads
     * separately. The argument 13 matches the one passed by deleteAllHistoryContact.
     */
    public List<Contact> getHistoryContactList() {
        PhoneBookData[] phoneBookDatas = nortaDex.Contact.getHistoryContactList(13);
        List<Contact> list = new ArrayList<>();
        if (phoneBookDatas != null) {
            for (PhoneBookData data : phoneBookDatas) {
                Contact contact = toHistoryContact(data.m_nativeData);
                list.add(contact);
            }
        }
        return list;
    }

    public boolean deleteAllHistoryContact() {
        return nortaDex.Contact.deleteAllHistoryContact(13);
    }


    /**
     * Thin timed pass-through that returns whatever string the native matcher produces.
     */
    public String matchSubKey(String target, String subKey, boolean enableT9) {
        PerformanceTrack.startTrack("matchSubKey");
        String msg = nortaDex.Contact.matchSubKey(target, subKey, enableT9);
        PerformanceTrack.endTrackWithWarning("matchSubKey");
        return msg;
    }

    /**
     * Maps local, cloud, YMS and VMR contacts to history types 1, 2, 4 and 8; any other type
     * leaves m_iType as it was. Null numbers give an empty array, not null, and a null contact
     * leaves the record untouched.
     */
    public static void convertHistoryContact(Contact contact, dataHistoryContact nativeContact) {
        if (contact != null) {
            switch (contact.getType()) {
                case Contact.TYPE_LOCAL:
                    nativeContact.m_iType = 1;
                    break;
                case Contact.TYPE_CLOUD:
                    nativeContact.m_iType = 2;
                    break;
                case Contact.TYPE_YMS:
                    nativeContact.m_iType = 4;
                    break;
                case Contact.TYPE_VMR:
                    nativeContact.m_iType = 8;
                    break;
            }

            int phNumbers = 0;
            if (contact.getNumbers() != null) {
                phNumbers = contact.getNumbers().size();
            }
            nativeContact.m_listNumber = new String[phNumbers];
            for (int i = 0; i < phNumbers; ++i) {
                Contact.NumberItem numberItem = contact.getNumbers().get(i);
                nativeContact.m_listNumber[i] = numberItem.number;
            }

            nativeContact.m_strName = contact.getName();
        }
    }

    /**
     * Reverse of the type mapping above. Every number takes the record's type as its number type,
     * so a record of type 2 with two numbers gives two NumberItems of type 2. An empty name falls
     * back to the first number; with neither, the name is left unchanged. The numbers list is kept
     * as is when the record has none.
     */
    public static void convertHistoryContact(dataHistoryContact nativeContact, Contact contact) {
        if (nativeContact.m_listNumber != null) {
            contact.setNumbers(new ArrayList<Contact.NumberItem>());
            for (String number : nativeContact.m_listNumber) {
                contact.getNumbers().add(new Contact.NumberItem(number, nativeContact.m_iType));
            }
        }

        switch (nativeContact.m_iType) {
            case 1:
                contact.setType(Contact.TYPE_LOCAL);
                break;
            case 2:
                contact.setType(Contact.TYPE_CLOUD);
                break;
            case 4:
                contact.setType(Contact.TYPE_YMS);
                break;
            case 8:
                contact.setType(Contact.TYPE_VMR);
                break;
        }

        if (!TextUtils.isEmpty(nativeContact.m_strName)) {
            contact.setName(nativeContact.m_strName);
        } else {
            if (contact.getNumbers() != null && contact.getNumbers().size() > 0)
                contact.setName(contact.getNumbers().get(0).number);
        }
    }

    /**
     * Copies id, group, name and numbers from a full native record. The pinyin is m_strJianPin
     * upper-cased, or is computed from the display name when that field is empty. A contact counts
     * as Chinese when its upper-cased name differs from its pinyin. "Bob" with m_strJianPin "bob"
     * gives "BOB" and is not Chinese, while a Chinese name with m_strJianPin "zs" gives "ZS" and
     * is. The numbers list is replaced only when the record has one.
     */
    public static void convertContact(dataContact nativeContact, Contact contact) {
        contact.setId(nativeContact.m_nativeData);
        contact.setGroup(nativeContact.m_mskGroup);
        contact.setName(nativeContact.m_strDisplayName);
        if (!TextUtils.isEmpty(nativeContact.m_strJianPin))
            contact.setPinyin(nativeContact.m_strJianPin.toUpperCase());
        else {
            DebugLog.e(TAG, nativeContact.m_strDisplayName + "逻辑层简拼为空");
            contact.setPinyin(PinYinUtils.getPingYin(nativeContact.m_strDisplayName).toUpperCase());
        }

        contact.setChinese(!contact.getName().toUpperCase().equals(contact.getPinyin()));

        if (nativeContact.m_listNumber != null) {
            contact.setNumbers(new ArrayList<Contact.NumberItem>());
            convertPhoneNumberPair(nativeContact.m_listNumber, contact.getNumbers());
        }
    }

    /**
     * Builds a search-result contact from a phone book entry. The name falls back to the number
     * when the user name is empty. Pinyin and Chinese flag follow the full conversion's rule but
     * use the chosen name. At most one number is added, typed with the entry's m_eType. Id and
     * type are left to the caller.
     */
    private static void convertContact(PhoneBookData nativeContact, Contact contact) {

        if (TextUtils.isEmpty(nativeContact.m_strUserName))
            contact.setName(nativeContact.m_strUserNumber);
        else
            contact.setName(nativeContact.m_strUserName);

        if (!TextUtils.isEmpty(nativeContact.m_strJianPin))
            contact.setPinyin(nativeContact.m_strJianPin.toUpperCase());
        else {
            DebugLog.e(TAG, nativeContact.m_strUserName + "逻辑层简拼为空");
            contact.setPinyin(PinYinUtils.getPingYin(contact.getName()).toUpperCase());
        }

        contact.setChinese(!contact.getName().toUpperCase().equals(contact.getPinyin()));
        if (!TextUtils.isEmpty(nativeContact.m_strUserNumber)) {
            contact.setNumbers(new ArrayList<Contact.NumberItem>());
            contact.getNumbers().add(new Contact.NumberItem(nativeContact.m_strUserNumber, nativeContact.m_eType));
        }
    }

    /**
     * Fills only group, numbers, id and display name; pinyin and the Chinese flag are not copied.
     * The number array is created only when the contact has a numbers list.
     */
    private static void convertContact(Contact contact, dataContact nativeContact) {
        nativeContact.m_mskGroup = contact.getGroup();
        if (contact.getNumbers() != null) {
            nativeContact.m_listNumber = new PhoneNumPair[contact.getNumbers().size()];
            convertPhoneNumberPair(contact.getNumbers(), nativeContact.m_listNumber);
        }
        nativeContact.m_nativeData = contact.getId();
        nativeContact.m_strDisplayName = contact.getName();
    }

    /**
     * Returns an empty Contact, never null, when the native layer has no record for the id.
     */
    public static Contact toContact(long nativeId) {
        Contact contact = new Contact();
        dataContact nativeContact = nortaDex.Contact.toContactData(nativeId);
        if (nativeContact != null) {
            convertContact(nativeContact, contact);
        }
        return contact;
    }

    /**
     * The id is set before loading, so an unknown id still gives a contact carrying that id, with
     * no other fields filled.
     */
    public static Contact toHistoryContact(long id) {
        Contact contact = new Contact();
        contact.setId(id);
        dataHistoryContact nativeContact = nortaDex.Contact.toHistoryContact(id);
        if (nativeContact != null) {
            convertHistoryContact(nativeContact, contact);
        }
        return contact;
    }

    /**
     * Appends to the given list; both callers have just replaced the contact's list with a new
     * empty one.
     */
    private static void convertPhoneNumberPair(PhoneNumPair[] nativePairs, List<Contact.NumberItem> numbers) {
        for (PhoneNumPair pair : nativePairs) {
            Contact.NumberItem item = new Contact.NumberItem(pair.m_strNum, pair.m_iType);
            numbers.add(item);
        }
    }

    /**
     * The array must have at least numbers.size() slots; the caller sizes it exactly.
     */
    private static void convertPhoneNumberPair(List<Contact.NumberItem> numbers, PhoneNumPair[] nativePairs) {
        for (int i = 0; i < numbers.size(); ++i) {
            Contact.NumberItem item = numbers.get(i);
            PhoneNumPair pair = new PhoneNumPair();
            pair.m_iType = item.type;
            pair.m_strNum = item.number;
            nativePairs[i] = pair;
        }
    }

    /**
     * Logs every contact from the local search, one line each, and does nothing else.
     */
    public void dump() {
        DebugLog.i(TAG, "dump contact list:");
        List<Contact> contactList = getAllLocaleContact();
        for (Contact contact : contactList) {
            DebugLog.i(TAG, contact.toString());
        }
    }

    @Override
    public void OnCloudPhoneBookChanged(boolean hasChange) {
        DebugLog.i(TAG, "OnCloudPhoneBookChanged hasChange=" + hasChange);
        if (hasChange) {
            PerformanceTrack.startTrack("OnCloudPhoneBookChanged");
            // Cached names may be stale now. Listeners are told before the user name is refreshed.
            // Nothing is sent when hasChange is false.
            mContactNameCache.evictAll();
            notifyCloudPhoneBookChanged();
            CloudManager.getInstance().updateUserName();
            PerformanceTrack.endTrackWithWarning("OnCloudPhoneBookChanged");
        }
    }

    /**
     * Called only when the phone book reports a change. It runs each listener's callback
     * synchronously on the thread that delivered the event.
     */
    private void notifyCloudPhoneBookChanged() {
        for (OnCloudPhoneBookChangeListener lsnr : mLsnrs) {
            lsnr.onCloudPhoneBookChange();
        }
    }

    @Override
    public void OnCloudPhoneBookEnableChanged(boolean bEnable) {
        DebugLog.i(TAG, "OnCloudPhoneBookEnableChanged " + bEnable);
        for (OnCloudPhoneBookChangeListener lsnr : mLsnrs) {
            lsnr.onCloudPhoneBookEnableChanged(bEnable);
        }
    }

    public interface OnCloudPhoneBookChangeListener {
        void onCloudPhoneBookChange();

        void onCloudPhoneBookEnableChanged(boolean enable);
    }

    /**
     * Empty implementations, so a listener can extend this and override only the callback it
     * needs.
     */
    public static class OnCloudPhoneBookChangeListenerAdapter implements OnCloudPhoneBookChangeListener {

        @Override
        public void onCloudPhoneBookChange() {

        }

        @Override
        public void onCloudPhoneBookEnableChanged(boolean enable) {

        }
    }

    /**
     * Loads the root node, asked for with an empty id, on the single executor and converts its
     * whole native subtree. VMR-related children are dropped when excludeVmr is set. The callback
     * is skipped when it or its releasable is null, or when it has been released. Otherwise a null
     * root, or one with an empty id, is reported as onFailure(null).
     */
    public static AsyncTask getOrgRoot(final boolean excludeVmr,
                                       CallBack<OrgNode, Void> callBack) {

        return ThreadPool.post(new Job<OrgNode>("getOrgRoot") {

            @Override
            public OrgNode run() {
                dataOrgTreeNode nativeOrgTreeNode = nortaDex.Contact.getOrgNodeInfo("");
                OrgNode orgNode = null;
                if (nativeOrgTreeNode != null && !TextUtils.isEmpty(nativeOrgTreeNode.m_strId)) {
                    orgNode = convertDataOrgTreeNode(nativeOrgTreeNode, null, excludeVmr);
                }
                return orgNode;
            }

            @Override
            public void finish(OrgNode result) {
                // Checked in finish, after the native work, so a caller released while the job ran
                // gets no callback; the work itself still runs to the end.
                if (callBack != null && callBack.getReleasable() != null && !callBack.getReleasable().isRelease()) {
                    if (result != null) {
                        callBack.onSuccess(result);
                    } else {
                        callBack.onFailure(null);
                    }
                }
            }
        }, mSingleExecutor);
    }

    /**
     * Recursively converts a native node and every child it carries, marking each node
     * DATA_LOADED. Types 1, 2, 4, 8 and 16 map to org, user, VCS, VMR and third-party; anything
     * else maps to unknown. With excludeVmr, a child named with either fixed string, or of type 8,
     * is left out with its subtree, and its leaf count is subtracted from this node's count.
     * Example: count 30 with one excluded child of 5 leaves gives 25. A node without a native
     * child list gets no children set.
     */
    public static OrgNode convertDataOrgTreeNode(final dataOrgTreeNode nativeNode,
                                           OrgNode parent, boolean excludeVmr) {
        OrgNode orgNode = new OrgNode();
        orgNode.setDataLoadStatus(OrgNode.DATA_LOADED);
        orgNode.setNodeId(nativeNode.m_strId);
        orgNode.setParent(parent);
        orgNode.setParentId(nativeNode.m_strParentId);
        orgNode.setOldId(nativeNode.m_strOldId);
        orgNode.setI18nKey(nativeNode.m_strI18nKey);
        switch (nativeNode.m_iType) {
            case 1:
                orgNode.setType(OrgNode.TYPE_ORG);
                break;
            case 2:
                orgNode.setType(OrgNode.TYPE_USER);
                break;
            case 4:
                orgNode.setType(OrgNode.TYPE_VCS);
                break;
            case 8:
                orgNode.setType(OrgNode.TYPE_VMR);
                break;
            case 16:
                orgNode.setType(OrgNode.TYPE_THIRD);
                break;
            default:
                orgNode.setType(OrgNode.TYPE_UNKNOW);
        }

        OrgNodeData data = new OrgNodeData();
        data.setName(nativeNode.m_strName);
        data.setNamePinyin(nativeNode.m_strNamePinyin);
        data.setNamePinyinAlis(nativeNode.m_strNamePinyinAlia);
        data.setEmail(nativeNode.m_strEmail);
        data.setIndex(nativeNode.m_iIndex);
        data.setExtension(nativeNode.m_strExtension);
        data.setNumber(nativeNode.m_strNumber);
        data.setCount(nativeNode.m_iLeavesNum);
        orgNode.setData(data);

        if (nativeNode.m_listChildren != null) {
            List<OrgNode> children = new ArrayList<>();

            for (dataOrgTreeNode item : nativeNode.m_listChildren) {
                //skip the VMR root, the service hall department and meeting room nodes,
                //and take their leaves out of the count
                if (excludeVmr && (item.m_strName.equals("phone.book.vmr.root.name")
                        || item.m_strName.equals("亿联云视讯体验大厅与技术支持")
                        || item.m_iType == 8)) {
                    // Only this node's count is reduced; the counts of nodes above it come from
                    // their own native records.
                    data.setCount(data.getCount() - item.m_iLeavesNum);
                } else {
                    // Children get this node as parent, so a converted subtree links upward to the
                    // node passed in. A null parent at the top leaves that node without one.
                    children.add(convertDataOrgTreeNode(item, orgNode, excludeVmr));
                }
            }
            orgNode.setChildren(children);
        }
        return orgNode;
    }

    /**
     * Fetches one node by id and converts each direct child with a null parent, so the returned
     * nodes are not linked to the requested node. Unlike getOrgRoot, it is posted without an
     * executor. run always returns a list, which is empty when the node is unknown or has no
     * children.
     */
    public static AsyncTask getOrgChildNodeList(final String orgNodeId,
                                                final boolean excludeVmr,
                                                CallBack<List<OrgNode>, Void> callBack) {

        return ThreadPool.post(new Job<List<OrgNode>>("getOrgChildNodeList") {

            @Override
            public List<OrgNode> run() {

                List<OrgNode> children = new ArrayList<>();
                dataOrgTreeNode orgNodeInfo = nortaDex.Contact.getOrgNodeInfo(orgNodeId);
                if (orgNodeInfo != null && orgNodeInfo.m_listChildren != null) {
                    for (dataOrgTreeNode item : orgNodeInfo.m_listChildren) {
                        children.add(convertDataOrgTreeNode(item, null, excludeVmr));
                    }
                }
                return children;
            }

            @Override
            public void finish(List<OrgNode> results) {
                if (callBack != null && callBack.getReleasable() != null && !callBack.getReleasable().isRelease()) {
                    if (results != null) {
                        callBack.onSuccess(results);
                    } else {
                        callBack.onFailure(null);
                    }
                }
            }
        });
    }

    /**
     * Collects every non-org node under the given org through getLeafNode, which always drops VMR
     * children. The callback receives an empty list when nothing is found.
     */
    public static AsyncTask getUserByOrgId(final String orgNodeId,
                                           CallBack<List<OrgNode>, String> callBack) {

        return ThreadPool.post(new Job<List<OrgNode>>("") {

            @Override
            public List<OrgNode> run() {
                List<OrgNode> children = new ArrayList<>();
                PerformanceTrack.startTrack("getUserByOrgId");
                getLeafNode(orgNodeId, null, children);
                PerformanceTrack.endTrackWithWarning("getUserByOrgId");
                return children;
            }

            @Override
            public void finish(List<OrgNode> results) {
                if (callBack != null && callBack.getReleasable() != null && !callBack.getReleasable().isRelease()) {
                    if (results != null) {
                        callBack.onSuccess(results);
                    } else {
                        callBack.onFailure(null);
                    }
                }
            }
        });
    }

    /**
     * Depth-first walk. Nodes of type 1 are expanded with a fresh native query each, and every
     * other node is collected as a leaf. VMR nodes are always excluded here, whatever the callers
     * pass elsewhere. A node the native layer does not know adds nothing.
     */
    private static void getLeafNode(String orgNodeId, OrgNode parent,
                                    List<OrgNode> leafNodeList) {
        // Each org level costs one native query, so one native call is made per org node visited.
        dataOrgTreeNode orgNodeInfo = nortaDex.Contact.getOrgNodeInfo(orgNodeId);
        if (orgNodeInfo == null) {
            return;
        }
        OrgNode orgNode = convertDataOrgTreeNode(orgNodeInfo, parent, true);
        if (orgNode.getType() == OrgNode.TYPE_ORG) {
            for (OrgNode node : orgNode.getChildren()) {
                if (node.getType() == OrgNode.TYPE_ORG) {
                    // The converted child is not reused: its subtree is rebuilt from a query by
                    // its id, and that rebuilt node becomes the parent of the leaves collected one
                    // level down.
                    getLeafNode(node.getNodeId(), orgNode, leafNodeList);
                } else {
                    leafNodeList.add(node);
                }
            }
        } else {
            leafNodeList.add(orgNode);
        }
    }

    /**
     * Returns 0 when the native layer is not initialized; otherwise it returns the native value
     * unchanged.
     */
    public static int getCloudDirType() {
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "getCloudDirType Native is not Init!");
            return 0;
        }

        int type = nortaDex.Contact.getCloudDirType();
        DebugLog.d(TAG, "CloudDirType = " + type);
        return type;
    }

    /**
     * Fetched once and kept until clearMyId. An empty native result is not kept, so the next call
     * asks again.
     */
    public static String getMyId() {
        PerformanceTrack.startTrack("ContactManager getMyId");
        if (TextUtils.isEmpty(sMyId)) {
            sMyId = nortaDex.Contact.getMyId();
            DebugLog.d(TAG, "myId = " + sMyId);
        }
        PerformanceTrack.endTrackWithWarning("ContactManager getMyId");
        return sMyId;
    }

    public static void clearMyId() {
        sMyId = "";
    }

    /**
     * The i18n key is checked first against the root keys. If the key is empty or matches none,
     * the name is checked against the same keys, and any other name is returned unchanged.
     * Example: name "Sales" with an empty key returns "Sales", while key
     * "phone.book.staff.root.name" returns the yllg_org_contacts string whatever the name is. The
     * fixed service name maps to yllg_service and is compared only by name.
     */
    public static String localizeDepartName(String name, String i18nKey) {

        String result_name = "";
        if (!TextUtils.isEmpty(i18nKey)) {
            if (i18nKey.equals("phone.book.device.root.name")) {
                result_name = AppWrapper.getApp().getResources().getString(R.string.yllg_org_vcs);
            } else if (i18nKey.equals("phone.book.vmr.root.name")) {
                result_name = AppWrapper.getApp().getResources().getString(R.string.yllg_org_vmr);
            } else if (i18nKey.equals("phone.book.staff.root.name")) {
                result_name = AppWrapper.getApp().getResources().getString(R.string.yllg_org_contacts);
            } else if (i18nKey.equals("phone.book.thirdparty.root.name") ||
                    i18nKey.equals("phone.book.externalcontacts.root.name")) {
                result_name = AppWrapper.getApp().getResources().getString(R.string.yllg_org_third);
            } else if (name.equals("亿联云视讯体验大厅与技术支持")) {
                result_name = AppWrapper.getApp().getResources().getString(R.string.yllg_service);
            }
        }
        if (TextUtils.isEmpty(result_name)) {
            if (name.equals("phone.book.device.root.name")) {
                result_name = AppWrapper.getApp().getResources().getString(R.string.yllg_org_vcs);
            } else if (name.equals("phone.book.vmr.root.name")) {
                result_name = AppWrapper.getApp().getResources().getString(R.string.yllg_org_vmr);
            } else if (name.equals("phone.book.staff.root.name")) {
                result_name = AppWrapper.getApp().getResources().getString(R.string.yllg_org_contacts);
            } else if (name.equals("phone.book.thirdparty.root.name") ||
                    name.equals("phone.book.externalcontacts.root.name")) {
                result_name = AppWrapper.getApp().getResources().getString(R.string.yllg_org_third);
            } else if (name.equals("亿联云视讯体验大厅与技术支持")) {
                result_name = AppWrapper.getApp().getResources().getString(R.string.yllg_service);
            } else {
                result_name = name;
            }
        }
        return result_name;
    }

    /**
     * Synchronous: the request runs on the caller's thread. Failure, a missing body or a missing
     * node list give an empty list; null items are skipped and the rest are converted in order.
     */
    public List<OrgNode> syncGetOrgNodeByUid(ArrayList<String> idList) {
        List<OrgNode> result = new ArrayList<>();
        GetTreeNodeInfoByIdsResponse response = LogicManager.getTreeNodeInfoByIds(idList);
        if (ModelUtil.isSuccess(response)
                && response.getBody() != null
                && response.getBody().getListOrgTreeNode() != null) {

            for (GetTreeNodeInfoByIdsResponse.Body.ListOrgTreeNode item
                    : response.getBody().getListOrgTreeNode()) {

                if (item != null)
                    result.add(ModelUtil.convertGetTreeNodeInfoByIdsResult(item));
            }
        }
        return result;
    }
}
