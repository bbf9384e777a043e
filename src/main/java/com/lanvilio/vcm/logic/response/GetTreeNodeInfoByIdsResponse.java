/*
 * Reply to LogicManager.getTreeNodeInfoByIds, which sends a list of ids as listId. Body holds one
 * node per entry; each node has its own id, parentId, oldId, type and leaf count, and a nested
 * Data object with the display and contact fields.
 */
package com.lanvilio.vcm.logic.response;

import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.common.Result;

import java.util.List;

/**
 * 按 id 查询组织架构节点的响应
 */
public class GetTreeNodeInfoByIdsResponse extends Model {
    private Result result;
    private Body body;

    public Result getResult() {
        return result;
    }

    public Body getBody() {
        return body;
    }

    public static class Body extends Model {
        private List<ListOrgTreeNode> listOrgTreeNode;

        public List<ListOrgTreeNode> getListOrgTreeNode() {
            return listOrgTreeNode;
        }

        public static class ListOrgTreeNode extends Model {
            /**
             * id and parentId let a reader link nodes into a tree; oldId is a third id string kept
             * alongside them.
             */
            private String id;
            private String parentId;
            private String oldId;
            private String type;
            /**
             * leavesNum is an int count and reads 0 when never assigned.
             */
            private int leavesNum;
            /**
             * Display and contact details live in Data rather than on the node, so callers go
             * through getData first.
             */
            private Data data;

            public String getId() {
                return id;
            }

            public String getParentId() {
                return parentId;
            }

            public String getOldId() {
                return oldId;
            }

            public String getType() {
                return type;
            }

            public int getLeavesNum() {
                return leavesNum;
            }

            public Data getData() {
                return data;
            }

            public static class Data extends Model {
                private String i18nKey;
                private String name;
                /**
                 * Two pinyin strings sit next to name, each with its own getter.
                 */
                private String namePinyin;
                private String namePinyinAlia;
                private String email;
                /**
                 * Data.index is a separate int from the node's own fields and reads 0 when never
                 * assigned.
                 */
                private int index;
                private String extension;
                private String number;

                public String getI18nKey() {
                    return i18nKey;
                }

                public String getName() {
                    return name;
                }

                public String getNamePinyin() {
                    return namePinyin;
                }

                public String getNamePinyinAlia() {
                    return namePinyinAlia;
                }

                public String getEmail() {
                    return email;
                }

                public int getIndex() {
                    return index;
                }

                public String getExtension() {
                    return extension;
                }

                public String getNumber() {
                    return number;
                }
            }
        }
    }
}
