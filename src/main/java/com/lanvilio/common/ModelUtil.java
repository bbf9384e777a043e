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
                Method getResultMethod = response.getClass().getDeclaredMethod("getResult");
                Object result = getResultMethod.invoke(response);

                if (result != null) {
                    Method getTypeMethod = result.getClass().getDeclaredMethod("getType");
                    String resultType = (String) getTypeMethod.invoke(result);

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

        return false;
    }

    /**
     * Returns null for null input. Otherwise depart is always a non-null list, and null department
     * entries are skipped.
     */
    public static MeetMember convertMeetingMember(GetMemberInfoListResponse.Body.MemberInfoList obj) {
        MeetMember meetMember = new MeetMember();

        if (obj == null) {
            return null;
        }

        meetMember.muteVideoByServer = obj.getBMuteVideoByServer();
        meetMember.audioId = obj.getNAudioId();
        meetMember.videoId = obj.getNVideoId();
        meetMember.shareSend = obj.getBShareSend();
        meetMember.audioMute = obj.getBAudioMute();
        meetMember.audioMuteByServer = obj.getBMuteByServer();
        meetMember.shareVideo = obj.getBShareVideo();
        meetMember.role = obj.getRoleUser();
        meetMember.muteSpeakerByServer = obj.getBMuteSpeakerByServer();
        meetMember.staJoin = obj.getStaJoin();
        meetMember.uri = obj.getStrUri();
        meetMember.id = obj.getId();
        meetMember.requestSpeak = obj.getBRequestSpeak();
        meetMember.lecturer = obj.getBLecturer();
        meetMember.number = obj.getStrNumber();
        meetMember.name = obj.getStrName();
        meetMember.dataMe = obj.getBDataMe();
        meetMember.staffId = obj.getStrUserUID();

        meetMember.depart = new ArrayList<>();

        if (obj.getListDepart() != null) {
            for (GetMemberInfoListResponse.Body.MemberInfoList.ListDepart tempObj : obj.getListDepart()) {
                if (tempObj != null) {
                    MeetMember.Department dep = new MeetMember.Department();
                    dep.name = tempObj.getName();
                    dep.i18nKey = tempObj.getI18nKey();
                    meetMember.depart.add(dep);
                }
            }
        }

        return meetMember;
    }

    /**
     * Same mapping for change-info entries. depart is created before the fields are copied, so it
     * is a non-null list even when the response has no departments.
     */
    public static MeetMember convertMeetingMember(GetChangeMemberInfoResponse.Body.MemberInfoList obj) {

        MeetMember meetMember = new MeetMember();

        if (obj == null) {
            return null;
        }

        meetMember.depart = new ArrayList<>();

        meetMember.muteVideoByServer = obj.getBMuteVideoByServer();

        meetMember.audioId = obj.getNAudioId();
        meetMember.videoId = obj.getNVideoId();
        meetMember.shareSend = obj.getBShareSend();
        meetMember.audioMute = obj.getBAudioMute();
        meetMember.audioMuteByServer = obj.getBMuteByServer();
        meetMember.shareVideo = obj.getBShareVideo();
        meetMember.role = obj.getRoleUser();
        meetMember.muteSpeakerByServer = obj.getBMuteSpeakerByServer();
        meetMember.staJoin = obj.getStaJoin();
        meetMember.uri = obj.getStrUri();
        meetMember.id = obj.getId();
        meetMember.requestSpeak = obj.getBRequestSpeak();
        meetMember.lecturer = obj.getBLecturer();
        meetMember.number = obj.getStrNumber();
        meetMember.name = obj.getStrName();
        meetMember.dataMe = obj.getBDataMe();

        if (obj.getListDepart() != null) {
            for (GetChangeMemberInfoResponse.Body.MemberInfoList.ListDepart tempObj : obj.getListDepart()) {
                if (tempObj != null) {
                    MeetMember.Department dep = new MeetMember.Department();
                    dep.name = tempObj.getName();
                    dep.i18nKey = tempObj.getI18nKey();
                    meetMember.depart.add(dep);
                }
            }
        }

        return meetMember;
    }

    /**
     * Returns null for null input. depart is always a non-null list of localized names.
     */
    public static ConferenceMessage convertConferenceMessage(GetConfMsgListResponse.Body.ConfMsgList confMsg) {
        if (confMsg == null) {
            return null;
        }

        ConferenceMessage msg = new ConferenceMessage();

        // Born time arrives in seconds and is stored in milliseconds, e.g. 1500 becomes 1500000.
        // The long literal makes the product a long, so an int seconds value cannot overflow.
        msg.setBornTime(confMsg.getBornTime() * 1000L);

        msg.setDepart(new ArrayList<String>());

        if (confMsg.getListDepart() != null) {
            for (GetConfMsgListResponse.Body.ConfMsgList.ListDepart tempObj : confMsg.getListDepart()) {
                if (tempObj != null) {
                    // Names are localized through the i18n key here, so getDepart holds display
                    // strings rather than raw server names.
                    String name = ContactManager.localizeDepartName(tempObj.getName(), tempObj.getI18nKey());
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
     * response must not be null; it is dereferenced without a check. Every node returned from here
     * has load status 2.
     */
    public static OrgNode convertGetTreeNodeInfoByIdsResult(GetTreeNodeInfoByIdsResponse.Body.ListOrgTreeNode response) {
        OrgNode node = new OrgNode();

        node.setDataLoadStatus(2);

        node.setNodeId(response.getId());
        node.setParentId(response.getParentId());
        node.setOldId(response.getOldId());

        if ("ONT_ORG".equals(response.getType())) {
            node.setType(1);
        } else if ("ONT_STAFF".equals(response.getType())) {
            node.setType(2);
        } else if ("ONT_DEVICE".equals(response.getType())) {
            node.setType(4);
        } else if ("ONT_VMR".equals(response.getType())) {
            node.setType(3);
        } else if ("ONT_THIRDPARTY".equals(response.getType())) {
            node.setType(5);
        } else {
            node.setType(-1);
        }

        // Without data the node has no OrgNodeData and no i18n key. The i18n key goes on the node,
        // while the leaf count comes from the response itself, not from its data.
        if (response.getData() != null) {
            OrgNodeData data = new OrgNodeData();
            node.setI18nKey(response.getData().getI18nKey());
            data.setName(response.getData().getName());
            data.setNamePinyin(response.getData().getNamePinyin());
            data.setNamePinyinAlis(response.getData().getNamePinyinAlia());
            data.setEmail(response.getData().getEmail());
            data.setIndex(response.getData().getIndex());
            data.setExtension(response.getData().getExtension());
            data.setNumber(response.getData().getNumber());
            data.setCount(response.getLeavesNum());

            node.setData(data);
        }

        return node;
    }
}
