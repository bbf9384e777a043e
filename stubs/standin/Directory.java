// Stand-in for the native engine (nortaDex), which cannot be had: its directory (local phone book,
// history contacts, cloud contacts, org tree) and the matching that its searches share. In memory
// only; filled by the run through the control calls below or a JSON seed file.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nortaDex.CloudAccountProfile;
import nortaDex.PhoneBookData;
import nortaDex.PhoneNumPair;
import nortaDex.TalkLogicEvent;
import nortaDex.dataContact;
import nortaDex.dataHistoryContact;
import nortaDex.dataOrgTreeNode;

/**
 * A search key matches a name (as written or by its pinyin initials, case aside) or a number that
 * holds it; an empty key matches everything. Phone book entries (PhoneBookData.m_eType): 4 local
 * contact, 512 cloud contact, 520 cloud VMR. Org nodes (m_iType): 1 org, 2 staff, 4 device, 8 VMR,
 * 16 third party; the first node added without a parent is the root, and a node's m_iLeavesNum
 * counts the non-org nodes at and below it. The cloud directory (getCloudDirType) is the org tree
 * once it has a root, else the cloud contacts once there are any.
 *
 * <p>Changes to the local phone book and history fire PhoneBookEvent.OnPhoneBookChanged; changes to
 * the cloud contacts or the org tree fire CloudPhoneBookEvent.OnCloudPhoneBookChanged(true), and
 * OnCloudPhoneBookEnableChanged when the cloud directory comes or goes.
 */
public final class Directory {
    public static final int ORG = 1;
    public static final int STAFF = 2;
    public static final int DEVICE = 4;
    public static final int VMR = 8;
    public static final int THIRD_PARTY = 16;

    static final int LOCAL_CONTACT = 4;
    static final int CLOUD_CONTACT = 512;
    static final int CLOUD_VMR = 520;

    private static final String T9 = "22233344455566677778889999";

    private static final Map<Long, dataContact> contacts = new LinkedHashMap<>();
    /** Newest first. */
    private static final List<dataHistoryContact> history = new ArrayList<>();
    private static final Map<dataHistoryContact, Long> historyIds = new HashMap<>();
    private static final List<PhoneBookData> cloud = new ArrayList<>();
    private static final Map<String, dataOrgTreeNode> org = new LinkedHashMap<>();
    private static String rootId;
    private static long lastId;

    private Directory() {
    }

    static synchronized void reset() {
        contacts.clear();
        history.clear();
        historyIds.clear();
        cloud.clear();
        org.clear();
        rootId = null;
        lastId = 0;
    }

    // ---- control calls

    /** Adds a local contact; returns its id. */
    public static long addContact(String name, String... numbers) {
        dataContact contact = new dataContact();
        contact.m_strDisplayName = name;
        contact.m_listNumber = new PhoneNumPair[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            contact.m_listNumber[i] = new PhoneNumPair();
            contact.m_listNumber[i].m_strNum = numbers[i];
        }
        return addContact(contact).m_nativeData;
    }

    /** Adds a cloud contact (a cloud VMR when vmr); returns its id. */
    public static long addCloudContact(String name, String number, boolean vmr) {
        PhoneBookData entry = new PhoneBookData();
        synchronized (Directory.class) {
            entry.m_eType = vmr ? CLOUD_VMR : CLOUD_CONTACT;
            entry.m_nativeData = ++lastId;
            entry.m_strUserName = name;
            entry.m_strUserNumber = number;
            entry.m_strJianPin = initials(name);
        }
        cloudChanged(() -> cloud.add(entry));
        return entry.m_nativeData;
    }

    /** Adds a node to the org tree under parentId ("" for the root). */
    public static void addOrgNode(String id, String parentId, int type, String name, String number) {
        dataOrgTreeNode node = new dataOrgTreeNode();
        node.m_strId = id;
        node.m_strParentId = parentId;
        node.m_iType = type;
        node.m_strName = name;
        node.m_strNumber = number;
        addOrgNode(node);
    }

    private static void addOrgNode(dataOrgTreeNode node) {
        node.m_strParentId = text(node.m_strParentId);
        node.m_strOldId = text(node.m_strOldId);
        node.m_strI18nKey = text(node.m_strI18nKey);
        node.m_strName = text(node.m_strName);
        node.m_strEmail = text(node.m_strEmail);
        node.m_strExtension = text(node.m_strExtension);
        node.m_strNumber = text(node.m_strNumber);
        node.m_strNamePinyin = pinyin(node.m_strName);
        node.m_strNamePinyinAlia = initials(node.m_strName);
        cloudChanged(() -> {
            org.put(node.m_strId, node);
            if (rootId == null && node.m_strParentId.isEmpty()) {
                rootId = node.m_strId;
            }
        });
    }

    /** Empties the cloud contacts and the org tree (as a logout from the cloud directory does). */
    public static void clearCloud() {
        cloudChanged(() -> {
            cloud.clear();
            org.clear();
            rootId = null;
        });
    }

    /**
     * Fills the directory from a JSON file: {"contacts": [{"name", "numbers": [...]}],
     * "history": [{"name", "type" (1 local, 2 cloud, 4 YMS, 8 VMR), "numbers": [...]}],
     * "cloud": [{"name", "number", "vmr"}], "org": [{"id", "parentId", "type", "name", "number",
     * "email", "extension", "i18nKey", "index"}]}; each part may be left out.
     */
    public static void seed(String path) throws IOException {
        Seed seed;
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Seed.class);
        }
        for (Seed.Entry entry : list(seed.contacts)) {
            addContact(entry.name, list(entry.numbers).toArray(new String[0]));
        }
        for (Seed.Entry entry : list(seed.history)) {
            dataHistoryContact contact = new dataHistoryContact();
            contact.m_iType = entry.type;
            contact.m_strName = entry.name;
            contact.m_listNumber = list(entry.numbers).toArray(new String[0]);
            addHistoryContact(contact);
        }
        for (Seed.Entry entry : list(seed.cloud)) {
            addCloudContact(entry.name, entry.number, entry.vmr);
        }
        for (Seed.Node node : list(seed.org)) {
            dataOrgTreeNode data = new dataOrgTreeNode();
            data.m_strId = node.id;
            data.m_strParentId = node.parentId;
            data.m_iType = node.type;
            data.m_strName = node.name;
            data.m_strNumber = node.number;
            data.m_strEmail = node.email;
            data.m_strExtension = node.extension;
            data.m_strI18nKey = node.i18nKey;
            data.m_iIndex = node.index;
            addOrgNode(data);
        }
    }

    private static class Seed {
        List<Entry> contacts;
        List<Entry> history;
        List<Entry> cloud;
        List<Node> org;

        static class Entry {
            String name;
            String number;
            List<String> numbers;
            int type;
            boolean vmr;
        }

        static class Node {
            String id;
            String parentId;
            int type;
            String name;
            String number;
            String email;
            String extension;
            String i18nKey;
            int index;
        }
    }

    private static String text(String text) {
        return text == null ? "" : text;
    }

    private static <T> List<T> list(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }

    // ---- matching

    /** One letter a character: a Chinese character's pinyin initial, any other character lower-cased. */
    static String initials(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : (text == null ? "" : text).toCharArray()) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : Character.toLowerCase(c));
        }
        return sb.toString();
    }

    /** The pinyin of each Chinese character without its tone, other characters as they are. */
    private static String pinyin(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0].replaceAll("[0-9]", "") : c);
        }
        return sb.toString();
    }

    /** Letters as the keypad's digits (2 abc ... 9 wxyz), other characters as they are. */
    private static String keypad(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(c >= 'a' && c <= 'z' ? T9.charAt(c - 'a') : c);
        }
        return sb.toString();
    }

    /**
     * The part of target that key matches, case aside: key within the text itself or within its
     * pinyin initials; with t9 also a key of digits read as the keypad's letters. null when key
     * does not match; an empty key matches "".
     */
    static String match(String target, String key, boolean t9) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        if (target == null || target.isEmpty()) {
            return null;
        }
        String k = key.toLowerCase();
        String text = target.toLowerCase();
        String initials = initials(target);
        String[] forms = t9 ? new String[]{text, initials, keypad(text), keypad(initials)}
                : new String[]{text, initials};
        for (String form : forms) {
            int at = form.indexOf(k);
            if (at >= 0) {
                return target.substring(at, at + k.length());
            }
        }
        return null;
    }

    static boolean matches(String target, String key, boolean t9) {
        return match(target, key, t9) != null;
    }

    /** A number matches a key that it holds. */
    private static boolean holds(String number, String key) {
        return key == null || key.isEmpty() || number != null && number.contains(key);
    }

    // ---- local phone book

    static dataContact addContact(dataContact contact) {
        dataContact stored = copy(contact);
        synchronized (Directory.class) {
            stored.m_nativeData = ++lastId;
            contacts.put(stored.m_nativeData, stored);
        }
        phoneBookChanged();
        return copy(stored);
    }

    static boolean updateContact(long id, dataContact contact) {
        synchronized (Directory.class) {
            if (!contacts.containsKey(id)) {
                return false;
            }
            dataContact stored = copy(contact);
            stored.m_nativeData = id;
            contacts.put(id, stored);
        }
        phoneBookChanged();
        return true;
    }

    static boolean deleteContact(long id) {
        synchronized (Directory.class) {
            if (contacts.remove(id) == null) {
                return false;
            }
        }
        phoneBookChanged();
        return true;
    }

    static synchronized dataContact getContact(long id) {
        dataContact contact = contacts.get(id);
        return contact == null ? null : copy(contact);
    }

    static synchronized dataContact contactByNumber(String number) {
        for (dataContact contact : contacts.values()) {
            for (PhoneNumPair pair : contact.m_listNumber) {
                if (pair.m_strNum != null && pair.m_strNum.equals(number)) {
                    return copy(contact);
                }
            }
        }
        return null;
    }

    static synchronized dataContact contactByName(String name) {
        for (dataContact contact : contacts.values()) {
            if (name.equals(contact.m_strDisplayName)) {
                return copy(contact);
            }
        }
        return null;
    }

    /**
     * Local contacts that key matches; with eachNumber one entry for each number (every number of
     * a contact whose name matches, else the numbers that match), else one a contact.
     */
    static synchronized PhoneBookData[] searchContacts(String key, boolean eachNumber) {
        List<PhoneBookData> hits = new ArrayList<>();
        for (dataContact contact : contacts.values()) {
            boolean byName = matches(contact.m_strDisplayName, key, false);
            for (PhoneNumPair pair : contact.m_listNumber) {
                if (byName || holds(pair.m_strNum, key)) {
                    hits.add(entry(contact, pair.m_strNum));
                    if (!eachNumber) {
                        break;
                    }
                }
            }
            if (byName && contact.m_listNumber.length == 0) {
                hits.add(entry(contact, ""));
            }
        }
        return hits.toArray(new PhoneBookData[0]);
    }

    private static PhoneBookData entry(dataContact contact, String number) {
        PhoneBookData entry = new PhoneBookData();
        entry.m_eType = LOCAL_CONTACT;
        entry.m_nativeData = contact.m_nativeData;
        entry.m_strUserName = contact.m_strDisplayName;
        entry.m_strUserNumber = number;
        entry.m_strJianPin = contact.m_strJianPin;
        return entry;
    }

    /** A copy as the engine keeps it: non-null numbers, the initials of the name in m_strJianPin. */
    private static dataContact copy(dataContact contact) {
        dataContact copy = new dataContact();
        copy.m_nativeData = contact.m_nativeData;
        copy.m_mskGroup = contact.m_mskGroup;
        copy.m_strDisplayName = text(contact.m_strDisplayName);
        copy.m_strJianPin = initials(copy.m_strDisplayName);
        PhoneNumPair[] numbers = contact.m_listNumber == null ? new PhoneNumPair[0] : contact.m_listNumber;
        copy.m_listNumber = new PhoneNumPair[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            copy.m_listNumber[i] = new PhoneNumPair();
            copy.m_listNumber[i].m_strNum = numbers[i].m_strNum;
            copy.m_listNumber[i].m_iType = numbers[i].m_iType;
        }
        return copy;
    }

    // ---- history contacts

    /** Adds a contact to the history, or moves the one with the same type and numbers to its front. */
    static void addHistoryContact(dataHistoryContact contact) {
        synchronized (Directory.class) {
            String[] numbers = contact.m_listNumber == null ? new String[0] : contact.m_listNumber.clone();
            Long id = null;
            for (dataHistoryContact old : history) {
                if (old.m_iType == contact.m_iType && java.util.Arrays.equals(old.m_listNumber, numbers)) {
                    id = historyIds.remove(old);
                    history.remove(old);
                    break;
                }
            }
            dataHistoryContact stored = new dataHistoryContact();
            stored.m_iType = contact.m_iType;
            stored.m_strName = contact.m_strName;
            stored.m_listNumber = numbers;
            history.add(0, stored);
            historyIds.put(stored, id == null ? ++lastId : id);
        }
        phoneBookChanged();
    }

    static synchronized PhoneBookData[] historyList(int typeMask) {
        List<PhoneBookData> items = new ArrayList<>();
        for (dataHistoryContact contact : history) {
            if ((contact.m_iType & typeMask) != 0) {
                PhoneBookData item = new PhoneBookData();
                item.m_eType = contact.m_iType;
                item.m_nativeData = historyIds.get(contact);
                item.m_strUserName = contact.m_strName;
                item.m_strUserNumber = contact.m_listNumber.length > 0 ? contact.m_listNumber[0] : "";
                item.m_strJianPin = initials(contact.m_strName);
                items.add(item);
            }
        }
        return items.toArray(new PhoneBookData[0]);
    }

    static synchronized dataHistoryContact getHistoryContact(long id) {
        for (dataHistoryContact contact : history) {
            if (historyIds.get(contact) == id) {
                dataHistoryContact copy = new dataHistoryContact();
                copy.m_iType = contact.m_iType;
                copy.m_strName = contact.m_strName;
                copy.m_listNumber = contact.m_listNumber.clone();
                return copy;
            }
        }
        return null;
    }

    /** Deletes the history contacts with the id, or (id -1) of the types in typeMask. */
    static boolean deleteHistory(long id, int typeMask) {
        boolean deleted = false;
        synchronized (Directory.class) {
            for (dataHistoryContact contact : new ArrayList<>(history)) {
                if (id >= 0 ? historyIds.get(contact) == id : (contact.m_iType & typeMask) != 0) {
                    history.remove(contact);
                    historyIds.remove(contact);
                    deleted = true;
                }
            }
        }
        if (deleted) {
            phoneBookChanged();
        }
        return true;
    }

    // ---- cloud contacts and the org tree

    /** 2 the org tree, 1 cloud contacts, 0 no cloud directory. */
    static synchronized int cloudDirType() {
        return rootId != null ? 2 : cloud.isEmpty() ? 0 : 1;
    }

    static boolean cloudAvailable() {
        CloudAccountProfile profile = Engine.getCloudProfile();
        return profile != null && profile.m_iState == 2 && cloudDirType() != 0;
    }

    static synchronized PhoneBookData[] searchCloud(String key) {
        List<PhoneBookData> hits = new ArrayList<>();
        for (PhoneBookData entry : cloud) {
            if (matches(entry.m_strUserName, key, false) || holds(entry.m_strUserNumber, key)) {
                hits.add(copyFields(entry, new PhoneBookData()));
            }
        }
        return hits.toArray(new PhoneBookData[0]);
    }

    /** The name that the cloud directory (cloud contacts, else the org tree) gives a number, else "". */
    static synchronized String cloudName(String number) {
        for (PhoneBookData entry : cloud) {
            if (entry.m_strUserNumber != null && entry.m_strUserNumber.equals(number)) {
                return entry.m_strUserName;
            }
        }
        for (dataOrgTreeNode node : org.values()) {
            if (node.m_iType != ORG && node.m_strNumber.equals(number)) {
                return node.m_strName;
            }
        }
        return "";
    }

    /** The org node of the cloud user that is logged in, "" for none. */
    static String myId() {
        CloudAccountProfile profile = Engine.getCloudProfile();
        synchronized (Directory.class) {
            for (dataOrgTreeNode node : org.values()) {
                if (profile != null && node.m_iType != ORG && node.m_strNumber.equals(profile.m_strUserName)) {
                    return node.m_strId;
                }
            }
        }
        return "";
    }

    private static List<dataOrgTreeNode> children(String id) {
        List<dataOrgTreeNode> children = new ArrayList<>();
        for (dataOrgTreeNode node : org.values()) {
            if (node.m_strParentId.equals(id) && !node.m_strId.equals(rootId)) {
                children.add(node);
            }
        }
        return children;
    }

    private static int leaves(dataOrgTreeNode node) {
        if (node.m_iType != ORG) {
            return 1;
        }
        int leaves = 0;
        for (dataOrgTreeNode child : children(node.m_strId)) {
            leaves += leaves(child);
        }
        return leaves;
    }

    /** A copy of the node with its leaf count, and with its children (one level) when asked. */
    private static dataOrgTreeNode node(dataOrgTreeNode node, boolean withChildren) {
        dataOrgTreeNode copy = copyFields(node, new dataOrgTreeNode());
        copy.m_iLeavesNum = leaves(node);
        if (withChildren) {
            List<dataOrgTreeNode> children = children(node.m_strId);
            copy.m_listChildren = new dataOrgTreeNode[children.size()];
            for (int i = 0; i < children.size(); i++) {
                copy.m_listChildren[i] = node(children.get(i), false);
            }
        }
        return copy;
    }

    /** The node ("" the root) with its children; null for an unknown node or no tree. */
    static synchronized dataOrgTreeNode orgNode(String id) {
        dataOrgTreeNode node = org.get(id == null || id.isEmpty() ? rootId : id);
        return node == null ? null : node(node, true);
    }

    /**
     * The nodes below nodeId ("" the root) that key matches, each with its children, as the
     * children of a node without an id. extParams {"bGetLeaves": 0} keeps the hits to org nodes;
     * its bGetName and filterOutType are not read (no caller sets a filter, and names always come).
     */
    static synchronized dataOrgTreeNode searchOrg(String key, String nodeId, JsonObject extParams) {
        JsonElement leaves = extParams.get("bGetLeaves");
        boolean withLeaves = leaves == null || leaves.getAsInt() != 0;
        List<dataOrgTreeNode> hits = new ArrayList<>();
        collect(nodeId == null || nodeId.isEmpty() ? rootId : nodeId, key, withLeaves, hits);
        dataOrgTreeNode result = new dataOrgTreeNode();
        result.m_strId = "";
        result.m_strName = "";
        result.m_listChildren = hits.toArray(new dataOrgTreeNode[0]);
        return result;
    }

    private static void collect(String id, String key, boolean withLeaves, List<dataOrgTreeNode> hits) {
        for (dataOrgTreeNode child : children(id)) {
            if ((withLeaves || child.m_iType == ORG)
                    && (matches(child.m_strName, key, false) || holds(child.m_strNumber, key))) {
                hits.add(node(child, true));
            }
            collect(child.m_strId, key, withLeaves, hits);
        }
    }

    /** rpc getTreeNodeInfoByIds {"listId": [...]}: the known nodes, in the order asked. */
    static Object treeNodeInfoByIds(JsonObject param) {
        List<Map<String, Object>> nodes = new ArrayList<>();
        JsonElement ids = param.get("listId");
        synchronized (Directory.class) {
            for (JsonElement id : ids == null || !ids.isJsonArray() ? new com.google.gson.JsonArray() : ids.getAsJsonArray()) {
                dataOrgTreeNode node = org.get(id.getAsString());
                if (node == null) {
                    continue;
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("i18nKey", node.m_strI18nKey);
                data.put("name", node.m_strName);
                data.put("namePinyin", node.m_strNamePinyin);
                data.put("namePinyinAlia", node.m_strNamePinyinAlia);
                data.put("email", node.m_strEmail);
                data.put("index", node.m_iIndex);
                data.put("extension", node.m_strExtension);
                data.put("number", node.m_strNumber);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", node.m_strId);
                item.put("parentId", node.m_strParentId);
                item.put("oldId", node.m_strOldId);
                item.put("type", node.m_iType == ORG ? "ONT_ORG" : node.m_iType == STAFF ? "ONT_STAFF"
                        : node.m_iType == DEVICE ? "ONT_DEVICE" : node.m_iType == VMR ? "ONT_VMR" : "ONT_THIRDPARTY");
                item.put("leavesNum", leaves(node));
                item.put("data", data);
                nodes.add(item);
            }
        }
        return Collections.singletonMap("listOrgTreeNode", nodes);
    }

    /** Copies the public fields of a nortaDex data object into to (a shallow copy). */
    static <T> T copyFields(T from, T to) {
        for (java.lang.reflect.Field field : from.getClass().getFields()) {
            try {
                field.set(to, field.get(from));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return to;
    }

    // ---- events

    private static void phoneBookChanged() {
        Engine.post(() -> {
            TalkLogicEvent.PhoneBookEvent lsnr = Engine.listener(TalkLogicEvent.PhoneBookEvent.class);
            if (lsnr != null) {
                lsnr.OnPhoneBookChanged();
            }
        });
    }

    private static void cloudChanged(Runnable change) {
        final boolean before;
        final boolean after;
        synchronized (Directory.class) {
            before = cloudDirType() != 0;
            change.run();
            after = cloudDirType() != 0;
        }
        Engine.post(() -> {
            TalkLogicEvent.CloudPhoneBookEvent lsnr = Engine.listener(TalkLogicEvent.CloudPhoneBookEvent.class);
            if (lsnr != null) {
                lsnr.OnCloudPhoneBookChanged(true);
                if (before != after) {
                    lsnr.OnCloudPhoneBookEnableChanged(after);
                }
            }
        });
    }
}
