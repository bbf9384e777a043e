/*
 * Tracks selection over an organization tree of OrgNode items, keeping chosen nodes in a list and
 * blocked nodes in an exclude list; nodes are matched with equals through contains and indexOf.
 * Selecting an org node adds it and all its descendants. Cancelling removes the node and its
 * descendants, and does so again through the equal node found in the tree, while also dropping
 * ancestors from the selection. Selected counts and lists report only non-org nodes.
 */
package com.lanvilio.callscreen.datasource;

import com.lanvilio.common.data.ContactGroup;
import com.lanvilio.common.data.Model;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.common.data.SelectableModel;

import java.util.ArrayList;
import java.util.List;

public class OrgNodeDataSourceImpl extends Model implements IDataSource<OrgNode> {

    private static final String TAG = "OrgNodeDataSourceImpl";

    /**
     * Filled only by cloneFromOther in this class; returned by reference.
     */
    protected List<ContactGroup> mGroupList = new ArrayList<>();
    private OrgNode mRootOrgNode = new OrgNode();
    /**
     * Ordered and free of duplicates, since prvSelect checks membership before adding.
     */
    private List<OrgNode> mSelectModelList = new ArrayList<>();
    private List<OrgNode> mExcludeModelList = new ArrayList<>();

    protected OrgNodeDataSourceImpl() {
    }

    public List<OrgNode> getOrgNodeList() {
        return mRootOrgNode.getChildren();
    }

    public void setExcludeModelList(List<OrgNode> list) {
        // Copies the entries, so later changes to the caller's list have no effect; nodes already
        // selected stay selected.
        mExcludeModelList.clear();
        mExcludeModelList.addAll(list);
    }

    public OrgNode getRootOrgNode() {
        return mRootOrgNode;
    }

    public List<ContactGroup> getGroupList() {
        return mGroupList;
    }

    public void setRootOrgNode(OrgNode rootOrgNode) {
        // load status 2: fully loaded
        if (rootOrgNode.getDataLoadStatus() == SelectableModel.DATA_LOADED) {
            // A fully loaded root replaces the reference; otherwise the existing root object is
            // kept and updated field by field.
            mRootOrgNode = rootOrgNode;
        } else {
            mRootOrgNode.setSelectedId(rootOrgNode.getSelectedId());
            mRootOrgNode.setType(rootOrgNode.getType());
            mRootOrgNode.setData(rootOrgNode.getData());
            mRootOrgNode.setChildren(rootOrgNode.getChildren());
            if(!rootOrgNode.getChildren().isEmpty()){
                mRootOrgNode.getChildren().clear();
                mRootOrgNode.getChildren().addAll(rootOrgNode.getChildren());
            }

        }
    }

    /**
     * Shares the other source's root object and merges its selected non-org nodes into this
     * selection without clearing it first, still honouring this source's exclude list.
     */
    public void cloneFromOther(OrgNodeDataSourceImpl otherDataSource) {
        mGroupList.clear();
        mGroupList.addAll(otherDataSource.getGroupList());
        mRootOrgNode = otherDataSource.getRootOrgNode();
        for (OrgNode node : otherDataSource.getSelectedUserList()) {
            prvSelect(node);
        }
    }

    public void clearSelected() {
        mSelectModelList.clear();
    }

    /**
     * 取消移除选择的用户
     */
    public void removeSelectedUser(List<OrgNode> list) {
        if (list != null) {
            for (OrgNode removedUser : list) {
                cancelSelected(removedUser);
            }
        }
    }

    private OrgNode findOrgChild(OrgNode fromModel, OrgNode nodeData) {
        // Depth-first, pre-order search that returns the first node equal to fromModel, or null.
        if (nodeData.equals(fromModel)) {
            return nodeData;
        }
        for (OrgNode node : nodeData.getChildren()) {
            OrgNode ret = findOrgChild(fromModel, node);
            if (ret != null) {
                return ret;
            }
        }
        return null;
    }

    public OrgNode findOrgChildFromRoot(OrgNode fromModel) {
        return findOrgChild(fromModel, mRootOrgNode);
    }

    /**
     * 选中单位或单位子节点
     */
    private void prvSelectOrgAndChildren(OrgNode org) {
        prvSelect(org);
        if (org.getChildren().size() > 0) {
            for (OrgNode orgNode : org.getChildren()) {
                // Types not listed in the switch are skipped, so their nodes and any children stay
                // unselected.
                switch (orgNode.getType()) {
                    case OrgNode.TYPE_ORG:
                        // type 1: organization node, descend into it
                        prvSelectOrgAndChildren(orgNode);
                        break;
                    case OrgNode.TYPE_UNKNOW:
                    case OrgNode.TYPE_USER:
                    case OrgNode.TYPE_VMR:
                    case OrgNode.TYPE_VCS:
                    case OrgNode.TYPE_THIRD:
                        prvSelect(orgNode);
                        break;
                }
            }
        }
    }

    private void prvCancelSelectedOrgAndChildren(OrgNode org) {
        prvCancelSelected(org);
        if (org.getChildren().size() > 0) {
            for (OrgNode orgNode : org.getChildren()) {
                switch (orgNode.getType()) {
                    case OrgNode.TYPE_ORG:
                        prvCancelSelectedOrgAndChildren(orgNode);
                        break;
                    case OrgNode.TYPE_UNKNOW:
                    case OrgNode.TYPE_USER:
                    case OrgNode.TYPE_VMR:
                    case OrgNode.TYPE_VCS:
                    case OrgNode.TYPE_THIRD:
                        prvCancelSelected(orgNode);
                        break;
                }
            }
        }
    }

    /**
     * Example: cancelling org D (with children) under root R removes R, then R's parent (null,
     * which removes nothing), and stops at null; cancelling a leaf user removes no ancestor
     * because a leaf has no children.
     */
    private void notSelectParent(OrgNode org) {
        if (org != null) {
            if (!org.getChildren().isEmpty()) {
                mSelectModelList.remove(org.getParent());
                notSelectParent(org.getParent());
            }
        }
    }

    @Override
    public List<OrgNode> getSelectedList() {
        return getSelectedUserList();
    }

    @Override
    public int getSelectedMemberCount() {
        return getSelectedUserModelCount();
    }

    @Override
    public boolean isSelected(OrgNode item) {
        return mSelectModelList.contains(item);
    }

    @Override
    public void reset() {
        mExcludeModelList.clear();
        mSelectModelList.clear();
    }

    private void prvSelect(OrgNode item) {
        // Both checks make repeated or excluded nodes a no-op.
        if (!mSelectModelList.contains(item)) {
            if (!mExcludeModelList.contains(item)) {
                mSelectModelList.add(item);
            }
        }
    }

    private void prvCancelSelected(OrgNode item) {
        int index = mSelectModelList.indexOf(item);
        if (index > -1) {
            OrgNode selectableModel = mSelectModelList.get(index);
            // Disabled entries stay in the selection, so they cannot be cancelled.
            if (selectableModel.isEnabled()) {
                mSelectModelList.remove(selectableModel);
            }
        }
    }

    private boolean isSelectableModel(OrgNode item) {
        // Excluded nodes, and selected nodes that are disabled, are not selectable; any other
        // node, including an unselected one, is.
        if (mExcludeModelList.contains(item)) {
            return false;
        }
        if (mSelectModelList.contains(item)) {
            int index = mSelectModelList.indexOf(item);
            OrgNode curModel = mSelectModelList.get(index);
            return curModel.isEnabled();
        } else {
            return true;
        }
    }

    @Override
    public boolean isEnable(OrgNode contact) {
        return isSelectableModel(contact);
    }

    public List<OrgNode> getExcludeModelList() {
        return mExcludeModelList;
    }

    public boolean isExcludeMode(OrgNode item) {
        return mExcludeModelList.contains(item);
    }

    /**
     * 已选中用户数
     */
    private int getSelectedUserModelCount() {
        return getSelectedUserList().size();
    }

    /**
     * 获取已选中用户列表
     */
    private List<OrgNode> getSelectedUserList() {
        List<OrgNode> selectedUserList = new ArrayList<>();
        // Keeps selection order. Example: selecting org O whose children are org P (child user B)
        // and user A gives O, P, B, A, so this returns B, A and the count is 2.
        for (OrgNode model : mSelectModelList) {
            if (model.getType() != OrgNode.TYPE_ORG) {
                selectedUserList.add(model);
            }
        }
        return selectedUserList;
    }

    @Override
    public void select(OrgNode item) {
        prvSelect(item);
        // prvSelect runs first so a leaf is added; for an org, prvSelectOrgAndChildren repeats it
        // harmlessly.
        if (item.getType() == OrgNode.TYPE_ORG) {
            prvSelectOrgAndChildren(item);
        }
    }

    public void setSelected(List<OrgNode> list) {
        if (list != null) {
            // An empty list leaves the current selection as it is; a non-empty one replaces it.
            if (!list.isEmpty()) {
                clearSelected();
                for (OrgNode item : list) {
                    select(item);
                }
            }
        }
    }

    @Override
    public void cancelSelected(OrgNode item) {
        // The argument and the equal node in the tree can be distinct objects with different
        // children, so both subtrees are cancelled.
        prvCancelSelectedOrgAndChildren(item);
        OrgNode orgNode = findOrgChild(item, mRootOrgNode);
        if (orgNode != null) {
            notSelectParent(orgNode);
            prvCancelSelectedOrgAndChildren(orgNode);
        }
    }

    @Override
    public void toggleSelected(OrgNode item) {
        // Decided only by membership in the selection list, not by whether the node is enabled.
        if (isSelected(item)) {
            cancelSelected(item);
        } else {
            select(item);
        }
    }

    @Override
    public void release() {
        mGroupList.clear();
        // Unlike reset, also drops the tree and groups by replacing the root with a fresh empty
        // node.
        mRootOrgNode = new OrgNode();
        mExcludeModelList.clear();
        mSelectModelList.clear();
    }
}
