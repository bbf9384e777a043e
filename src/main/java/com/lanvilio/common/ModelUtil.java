/*
 * Converts vcm logic response models into the app's own data objects. isSuccess checks by
 * reflection whether a response reports success. The convert methods copy fields from member-info,
 * changed-member, conference-message and org-tree entries into MeetMember, ConferenceMessage and
 * OrgNode. All members are static, keep no state between calls, and return null for a null entry,
 * except convertGetTreeNodeInfoByIdsResult.
 */
package com.lanvilio.common;

import com.lanvilio.common.data.ConferenceMessage;
import com.lanvilio.common.data.MeetMember;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.common.data.OrgNodeData;
import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.response.GetChangeMemberInfoResponse;
import com.lanvilio.vcm.logic.response.GetConfMsgListResponse;
import com.lanvilio.vcm.logic.response.GetMemberInfoListResponse;
import com.lanvilio.vcm.logic.response.GetTreeNodeInfoByIdsResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Model相关的工具类
 */
class ModelUtil {
    private static String TAG = ModelUtil.class.getSimpleName();

    /**
     * 反射至getResult()方法
     * 其余foo()同理
     *
     * @param response 需要获取访问结果的model
     */
    public static <Response extends Model> boolean isSuccess(Response response) {
        if (response != null) {
            try {
                // getDeclaredMethod looks only at methods declared on the response's runtime
                // class. A getResult inherited from a superclass is not found, and that case
                // counts as failure. There is no setAccessible call, so a non-public method throws
                // IllegalAccessException.
                Method getResultMethod = response.getClass().getDeclaredMethod("getResult");
                Object result = getResultMethod.invoke(response);

                if (result != null) {
                    // The same lookup is done on the result object, and its getType must return a
                    // String for the cast to hold.
                    Method getTypeMethod = result.getClass().getDeclaredMethod("getType");
                    String resultType = (String) getTypeMethod.invoke(result);

                    // Only the exact string "resultType::SUCCESS" counts as success. Because the
                    // constant is on the left, a null type simply gives false.
                    if ("resultType::SUCCESS".equals(resultType)) {
                        return true;
                    }
                }
            } catch (NoSuchMethodException e) {
                DebugLog.e(TAG, response.getClass().getSimpleName() + " not found getResultMethod!");
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                DebugLog.e(TAG, e.getLocalizedMessage());
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                DebugLog.e(TAG, e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

        // Also reached for a null response or a null result.
        return false;
    }

    public static MeetMember convertMeetingMember(GetMemberInfoListResponse.Body.MemberInfoList memberInfo) {
        MeetMember meetMember = new MeetMember();

        if (memberInfo == null) {
            return null;
        }

        // Each scalar field is copied one to one from the response entry, with no conversion.
        meetMember.muteVideoByServer = memberInfo.getBMuteVideoByServer();
        meetMember.audioId = memberInfo.getNAudioId();
        meetMember.videoId = memberInfo.getNVideoId();
        meetMember.shareSend = memberInfo.getBShareSend();
        meetMember.audioMute = memberInfo.getBAudioMute();
        meetMember.audioMuteByServer = memberInfo.getBMuteByServer();
        meetMember.shareVideo = memberInfo.getBShareVideo();
        meetMember.role = memberInfo.getRoleUser();
        meetMember.muteSpeakerByServer = memberInfo.getBMuteSpeakerByServer();
        meetMember.staJoin = memberInfo.getStaJoin();
        meetMember.uri = memberInfo.getStrUri();
        meetMember.id = memberInfo.getId();
        meetMember.requestSpeak = memberInfo.getBRequestSpeak();
        meetMember.lecturer = memberInfo.getBLecturer();
        meetMember.number = memberInfo.getStrNumber();
        meetMember.name = memberInfo.getStrName();
        meetMember.dataMe = memberInfo.getBDataMe();
        meetMember.staffId = memberInfo.getStrUserUID();

        // depart is always a non-null list, even when the source has no departments, so callers
        // can iterate it without a null check.
        meetMember.depart = new ArrayList<>();

        if (memberInfo.getListDepart() != null) {
            for (GetMemberInfoListResponse.Body.MemberInfoList.ListDepart listDepart : memberInfo.getListDepart()) {
                // Null department entries are skipped rather than added as empty departments.
                if (listDepart != null) {
                    MeetMember.Department dep = new MeetMember.Department();
                    dep.name = listDepart.getName();
                    dep.i18nKey = listDepart.getI18nKey();
                    meetMember.depart.add(dep);
                }
            }
        }

        return meetMember;
    }

    public static MeetMember convertMeetingMember(GetChangeMemberInfoResponse.Body.MemberInfoList memberInfo) {

        MeetMember meetMember = new MeetMember();

        if (memberInfo == null) {
            return null;
        }

        // The same mapping as the member-info overload, applied to the entry type found in change
        // responses.
        meetMember.depart = new ArrayList<>();

        meetMember.muteVideoByServer = memberInfo.getBMuteVideoByServer();

        meetMember.audioId = memberInfo.getNAudioId();
        meetMember.videoId = memberInfo.getNVideoId();
        meetMember.shareSend = memberInfo.getBShareSend();
        meetMember.audioMute = memberInfo.getBAudioMute();
        meetMember.audioMuteByServer = memberInfo.getBMuteByServer();
        meetMember.shareVideo = memberInfo.getBShareVideo();
        meetMember.role = memberInfo.getRoleUser();
        meetMember.muteSpeakerByServer = memberInfo.getBMuteSpeakerByServer();
        meetMember.staJoin = memberInfo.getStaJoin();
        meetMember.uri = memberInfo.getStrUri();
        meetMember.id = memberInfo.getId();
        meetMember.requestSpeak = memberInfo.getBRequestSpeak();
        meetMember.lecturer = memberInfo.getBLecturer();
        meetMember.number = memberInfo.getStrNumber();
        meetMember.name = memberInfo.getStrName();
        meetMember.dataMe = memberInfo.getBDataMe();

        // Null entries are skipped, as in the other overload.
        if (memberInfo.getListDepart() != null) {
            for (GetChangeMemberInfoResponse.Body.MemberInfoList.ListDepart listDepart : memberInfo.getListDepart()) {
                if (listDepart != null) {
                    MeetMember.Department dep = new MeetMember.Department();
                    dep.name = listDepart.getName();
                    dep.i18nKey = listDepart.getI18nKey();
                    meetMember.depart.add(dep);
                }
            }
        }

        return meetMember;
    }

    public static ConferenceMessage convertConferenceMessage(GetConfMsgListResponse.Body.ConfMsgList confMsg) {
        if (confMsg == null) {
            return null;
        }

        ConferenceMessage msg = new ConferenceMessage();

        // 1000L makes the multiplication happen in long, so a large int value cannot overflow. For
        // example, 1500 becomes 1500000.
        msg.setBornTime(confMsg.getBornTime() * 1000L);

        // The department list is set before filling, so getDepart() is never null even when the
        // source has no departments.
        msg.setDepart(new ArrayList<String>());

        if (confMsg.getListDepart() != null) {
            for (GetConfMsgListResponse.Body.ConfMsgList.ListDepart listDepart : confMsg.getListDepart()) {
                if (listDepart != null) {
                    // Unlike MeetMember, which stores the name and the i18n key separately, the
                    // message stores only the string that ContactManager returns for each
                    // department.
                    String name = ContactManager.localizeDepartName(listDepart.getName(), listDepart.getI18nKey());
                    msg.getDepart().add(name);
                }
            }
        }

        msg.setErrorCode(confMsg.getStrErrorCode());
        msg.setErrorInfo(confMsg.getStrErrorInfo());
        msg.setIndex(confMsg.getIndex());
        msg.setMsgType(confMsg.getMsgType());
        msg.setName(confMsg.getName());
        msg.setNumber(confMsg.getStrNumber());

        return msg;
    }

    /**
     * treeNode must not be null; it is dereferenced without a check. Every node returned from here
     * has load status 2.
     */
    public static OrgNode convertGetTreeNodeInfoByIdsResult(GetTreeNodeInfoByIdsResponse.Body.ListOrgTreeNode treeNode) {
        OrgNode node = new OrgNode();

        // Every node built here is marked loaded up front, whatever data the response carries.
        node.setDataLoadStatus(OrgNode.DATA_LOADED);

        node.setNodeId(treeNode.getId());
        node.setParentId(treeNode.getParentId());
        node.setOldId(treeNode.getOldId());

        // Each known type string maps to its own OrgNode constant. A null or unlisted type falls
        // to TYPE_UNKNOW, because each comparison puts the constant first.
        if ("ONT_ORG".equals(treeNode.getType())) {
            node.setType(OrgNode.TYPE_ORG);
        } else if ("ONT_STAFF".equals(treeNode.getType())) {
            node.setType(OrgNode.TYPE_USER);
        } else if ("ONT_DEVICE".equals(treeNode.getType())) {
            node.setType(OrgNode.TYPE_VCS);
        } else if ("ONT_VMR".equals(treeNode.getType())) {
            node.setType(OrgNode.TYPE_VMR);
        } else if ("ONT_THIRDPARTY".equals(treeNode.getType())) {
            node.setType(OrgNode.TYPE_THIRD);
        } else {
            node.setType(OrgNode.TYPE_UNKNOW);
        }

        // Without data the node has no OrgNodeData and no i18n key. The i18n key goes on the node,
        // while the leaf count comes from the tree node itself, not from its data.
        if (treeNode.getData() != null) {
            OrgNodeData data = new OrgNodeData();
            node.setI18nKey(treeNode.getData().getI18nKey());
            data.setName(treeNode.getData().getName());
            data.setNamePinyin(treeNode.getData().getNamePinyin());
            data.setNamePinyinAlis(treeNode.getData().getNamePinyinAlia());
            data.setEmail(treeNode.getData().getEmail());
            data.setIndex(treeNode.getData().getIndex());
            data.setExtension(treeNode.getData().getExtension());
            data.setNumber(treeNode.getData().getNumber());
            data.setCount(treeNode.getLeavesNum());

            node.setData(data);
        }

        return node;
    }
}
