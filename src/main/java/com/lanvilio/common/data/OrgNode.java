/*
 * Represents a node of an organization or phone-book tree as a Contact, with links to its parent
 * node, child nodes and an OrgNodeData record. Setting the data copies its name, number and pinyin
 * into the inherited Contact fields. The node id is kept in step with the selected id, and
 * equality and hashing use only the selected id. COMPARATOR puts organization nodes ahead of all
 * other node types.
 */
package com.lanvilio.common.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class OrgNode extends Contact {

    public static final String ROOT_NAME_SERVICE = "示例会议体验大厅与技术支持";
    public static final String ROOT_NAME_THIRD = "phone.book.thirdparty.root.name";
    public static final String ROOT_NAME_THIRD2 = "phone.book.externalcontacts.root.name";
    public static final String ROOT_NAME_STAFF = "phone.book.staff.root.name";
    public static final String ROOT_NAME_VMR = "phone.book.vmr.root.name";
    public static final String ROOT_NAME_VCS = "phone.book.device.root.name";
    /**
     * Node kinds compared against getType(); TYPE_ORG decides the sort order in COMPARATOR, and
     * TYPE_USER decides isCloud.
     */
    public static final int TYPE_UNKNOW = -1;
    public static final int TYPE_ORG = 1;
    public static final int TYPE_USER = 2;
    public static final int TYPE_VMR = 3;
    public static final int TYPE_VCS = 4;
    public static final int TYPE_THIRD = 5;
    private String nodeId;
    private String parentId;
    private String oldId;
    private OrgNode parent;
    private String i18nKey;
    private List<OrgNode> children;
    private OrgNodeData data;

    public String getNodeId() {
        // Falls back to the selected id when nodeId is null or empty, so nodes whose id was set
        // only as a selected id still report one.
        return TextUtils.isEmpty(nodeId) ? getSelectedId() : nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
        // Also sets the selected id, so equals and hashCode, which use the selected id, follow the
        // node id.
        setSelectedId(nodeId);
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public OrgNode getParent() {
        return parent;
    }

    public void setParent(OrgNode parent) {
        this.parent = parent;
    }

    public List<OrgNode> getChildren() {
        // Creates the list on first access, so callers can add children without a null check, even
        // after setChildren(null).
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }

    public String getOldId() {
        return oldId;
    }

    public void setOldId(String oldId) {
        this.oldId = oldId;
    }

    public void setChildren(List<OrgNode> children) {
        this.children = children;
    }


    public OrgNodeData getData() {
        return data;
    }

    public void setData(OrgNodeData data) {
        this.data = data;
        if (data != null) {
            setName(data.getName());
            List<NumberItem> numberItemList = new ArrayList<>();
            // Replaces any existing numbers with a single entry built from the data's number with
            // 0 as its second argument.
            numberItemList.add(new NumberItem(data.getNumber(), 0));
            setNumbers(numberItemList);
            setPinyin(data.getNamePinyin());
            // Marks the node as Chinese when the uppercased name differs from the pinyin; for
            // example, a name "abc" with pinyin "ABC" counts as not Chinese.
            setChinese(!data.getName().toUpperCase().equals(getPinyin()));
        }
    }

    public String getI18nKey() {
        return i18nKey;
    }

    public void setI18nKey(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    public static Comparator<OrgNode> COMPARATOR = new Comparator<OrgNode>() {
        @Override
        public int compare(OrgNode o1, OrgNode o2) {
            // Organization nodes come first, every other pair compares as 0, and nulls sort last.
            // With a stable sort such as Collections.sort, nodes of equal rank keep their existing
            // order.
            return (o1 == null || o2 == null) ? (o1 == null && o2 != null) ? 1 : (o1 != null) ? -1 : 0 :
                    o1.getType() == OrgNode.TYPE_ORG && o2.getType() != OrgNode.TYPE_ORG ? -1
                            : (
                                    o1.getType() != OrgNode.TYPE_ORG && o2.getType() == OrgNode.TYPE_ORG ? 1 : 0);
        }
    };

    @Override
    public boolean isCloud() {
        // Only user nodes count as cloud contacts; every other type returns false.
        return getType() == TYPE_USER;
    }

    @Override
    public boolean equals(Object obj) {
        //判断是否是同一个对象
        if (this == obj) {
            return true;
        }
        if (getSelectedId() == null || obj == null) {
            return false;
        }
        SelectableModel other = (SelectableModel) obj;
        // Equality rests only on the selected id, so two nodes with the same selected id are equal
        // whatever their type, name or children.
        return getSelectedId().equals(other.getSelectedId());
    }

    @Override
    public int hashCode() {
        // Uses the same selected id as equals, so equal nodes hash alike; nodes without a selected
        // id all hash to 0.
        return getSelectedId() == null ? 0 : getSelectedId().hashCode();
    }
}
