/*
 * Turns each logic layer operation into one call of the private query helper: a public method
 * picks the method name string, the response class and the parameter names, and passes them as
 * name and value pairs. query folds those pairs into an ordered map, serializes it with
 * YSonUtil.convertModel2Json, stores it on a Request and hands the request and response class to
 * LogicTask.query, whose return value comes back unchanged. All methods are static and this class
 * keeps no fields, so each call is independent. The two void methods still send their request but
 * drop the reply.
 */
package com.lanvilio.vcm.logic.util;

import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.request.Request;
import com.lanvilio.vcm.logic.response.AllowSpeakerRequestResponse;
import com.lanvilio.vcm.logic.response.AnswerChannelCallResponse;
import com.lanvilio.vcm.logic.response.CancelInviteResponse;
import com.lanvilio.vcm.logic.response.DisableMemberSpeakerResponse;
import com.lanvilio.vcm.logic.response.GetAccountNatInfoResponse;
import com.lanvilio.vcm.logic.response.GetChangeMemberInfoResponse;
import com.lanvilio.vcm.logic.response.GetConfGlobalInfoResponse;
import com.lanvilio.vcm.logic.response.GetConfIDHistoryResponse;
import com.lanvilio.vcm.logic.response.GetConfMsgListResponse;
import com.lanvilio.vcm.logic.response.GetConfShareInfoResponse;
import com.lanvilio.vcm.logic.response.GetConfTimeInfoResponse;
import com.lanvilio.vcm.logic.response.GetDepartByNumberResponse;
import com.lanvilio.vcm.logic.response.GetEntityByMeetingIDResponse;
import com.lanvilio.vcm.logic.response.GetMeetingResourceInfoResponse;
import com.lanvilio.vcm.logic.response.GetMemberInfoListResponse;
import com.lanvilio.vcm.logic.response.GetSipLineStateResponse;
import com.lanvilio.vcm.logic.response.GetTreeNodeInfoByIdsResponse;
import com.lanvilio.vcm.logic.response.JoinConfByConfIDResponse;
import com.lanvilio.vcm.logic.response.JoinInConferenceResponse;
import com.lanvilio.vcm.logic.response.LockConferenceResponse;
import com.lanvilio.vcm.logic.response.LoginInCloudAuthResponse;
import com.lanvilio.vcm.logic.response.MemberSilenceResponse;
import com.lanvilio.vcm.logic.response.ModifyConfRoleResponse;
import com.lanvilio.vcm.logic.response.ModifyConferenceLayoutResponse;
import com.lanvilio.vcm.logic.response.MuteMemberVideoResponse;
import com.lanvilio.vcm.logic.response.ReloadMeetingShceduleResponse;
import com.lanvilio.vcm.logic.response.RemoveConfMemberResponse;
import com.lanvilio.vcm.logic.response.SetMemberLecturerResponse;
import com.lanvilio.vcm.logic.response.UpgradeToConfResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 逻辑层的 JSON 请求：每个方法以方法名（即响应类名去掉 Response）和具名参数组成请求，经
 * LogicTask.query 发给 rpc_call，返回解析后的响应；调用失败或应答为空时返回 null
 */
public class LogicManager {

    /**
     * params 依次为参数名和参数值；没有参数时 param 为空串
     */
    private static <R extends Model> R query(String method, Class<R> responseClass, Object... params) {
        // The method string need not match the Java method's name, as with getConfRTMPInfo sending
        // getConfShareInfo.
        Request request = new Request(method);
        // LinkedHashMap keeps insertion order, so keys iterate in the order the arguments list
        // them; a repeated name overwrites the earlier value but keeps the first position.
        Map<String, Object> param = new LinkedHashMap<>();
        // Walks params two at a time. Example: ("iCallId", 5, "bLock", true) has length 4, so i =
        // 0 puts iCallId to 5, i = 2 puts bLock to true, and i = 4 stops. With an odd length the
        // last name has no partner, fails i + 1 < length, and is dropped.
        for (int i = 0; i + 1 < params.length; i += 2) {
            // Every even slot must be a String; anything else throws ClassCastException here,
            // before any request is sent. Null values are put into the map as is.
            param.put((String) params[i], params[i + 1]);
        }
        // With no pairs the map is empty and param becomes the empty string instead of JSON text;
        // otherwise the whole map is converted in one step.
        request.setParam(param.isEmpty() ? "" : YSonUtil.convertModel2Json(param));
        // Whatever LogicTask.query returns for this responseClass passes straight through; no
        // result check happens in this class.
        return LogicTask.query(request, responseClass);
    }

    // 账号

    public static GetSipLineStateResponse getSipLineState(int account) {
        // The int account goes out under the key iAccount; account 0, for example, becomes the
        // single pair iAccount to 0.
        return query("getSipLineState", GetSipLineStateResponse.class, "iAccount", account);
    }

    public static GetAccountNatInfoResponse getAccountNatInfo(int account) {
        // Uses the same iAccount key as getSipLineState, so both identify an account the same way.
        return query("getAccountNatInfo", GetAccountNatInfoResponse.class, "iAccount", account);
    }

    public static LoginInCloudAuthResponse loginInCloudAuth(String userName, String password, String authCode,
                                                            boolean isRememberPwd, String server, String proxyServer) {
        // Six pairs in fixed order; the password is placed into the param text as given, and null
        // arguments are put into the map rather than skipped.
        return query("loginInCloudAuth", LoginInCloudAuthResponse.class, "strUserName", userName,
                "strPassword", password, "strAuthCode", authCode, "bRememberPwd", isRememberPwd,
                "strServer", server, "strProxyServer", proxyServer);
    }

    // 通话

    public static JoinInConferenceResponse joinInMeeting(String number, String meetingId, String uri, String subject,
                                                         boolean isVideo, ArrayList<String> members) {
        // The Java name is joinInMeeting but the method string is joinInConference; members go out
        // under listMember, not the listUserId key the member methods use.
        return query("joinInConference", JoinInConferenceResponse.class, "strNumber", number,
                "strMeetingId", meetingId, "strUri", uri, "strSubject", subject, "bVideo", isVideo,
                "listMember", members);
    }

    public static UpgradeToConfResponse upgradeToConf(int callId, boolean isVideo, ArrayList<String> users) {
        // Upgrades the existing call callId; users travel as listUserId, the same key the member
        // control methods use.
        return query("upgradeToConf", UpgradeToConfResponse.class, "iCallId", callId, "bVideo", isVideo,
                "listUserId", users);
    }

    public static void refuseIncomingCall(int callId) {
        // Model.class serves as the response type and the return value is discarded, so this
        // method reports no outcome.
        query("refuseIncomingCall", Model.class, "iCallId", callId);
    }

    public static AnswerChannelCallResponse answerChannelCall(int callId, boolean isVideo) {
        // Sends iCallId and then bVideo; the typed reply exposes only result.
        return query("answerChannelCall", AnswerChannelCallResponse.class, "iCallId", callId, "bVideo", isVideo);
    }

    // 组织架构

    public static GetTreeNodeInfoByIdsResponse getTreeNodeInfoByIds(ArrayList<String> ids) {
        // The whole id list is one value under listId, so a single call covers every requested
        // node.
        return query("getTreeNodeInfoByIds", GetTreeNodeInfoByIdsResponse.class, "listId", ids);
    }

    // 预约会议与入会历史

    public static ReloadMeetingShceduleResponse reloadMeetingShcedule() {
        // No pairs, so param is the empty string rather than an empty JSON object.
        return query("reloadMeetingShcedule", ReloadMeetingShceduleResponse.class);
    }

    public static GetConfIDHistoryResponse getConfIDHistory() {
        // Also sent with an empty param; the reply's records carry most of the values
        // joinConfByConfID takes.
        return query("getConfIDHistory", GetConfIDHistoryResponse.class);
    }

    public static void deleteConfIDHistory(String confId) {
        // Like refuseIncomingCall, it uses Model.class and discards the reply; confId goes under
        // strConfId, the same name each history record's field has.
        query("deleteConfIDHistory", Model.class, "strConfId", confId);
    }

    public static JoinConfByConfIDResponse joinConfByConfID(String confId, String password, String name, String server,
                                                            boolean openCamera, boolean openMic, String serverType) {
        // Six of the seven names match fields of a GetConfIDHistoryResponse record, so a stored
        // record's getters can supply those arguments; only strName has no counterpart there.
        return query("joinConfByConfID", JoinConfByConfIDResponse.class, "strConfId", confId,
                "strPassword", password, "strName", name, "strServer", server, "bOpenCamera", openCamera,
                "bOpenMic", openMic, "strServerType", serverType);
    }

    // 会议成员

    public static GetMemberInfoListResponse getMemberInfoList(int callId) {
        // Full member list for callId; getChangeMemberInfo sends the same key and gets entries of
        // a subclass of this reply's entry type.
        return query("getMemberInfoList", GetMemberInfoListResponse.class, "iCallId", callId);
    }

    public static GetChangeMemberInfoResponse getChangeMemberInfo(int callId) {
        return query("getChangeMemberInfo", GetChangeMemberInfoResponse.class, "iCallId", callId);
    }

    public static AllowSpeakerRequestResponse allowSpeak(int callId, boolean allow, ArrayList<String> users) {
        // Java name allowSpeak, method string allowSpeakerRequest; bAllow precedes listUserId
        // here, and query keeps that order in the param.
        return query("allowSpeakerRequest", AllowSpeakerRequestResponse.class, "iCallId", callId, "bAllow", allow,
                "listUserId", users);
    }

    public static DisableMemberSpeakerResponse disableMemberSpeaker(int callId, ArrayList<String> users, boolean disable) {
        // Argument order is users then disable, and the pairs follow it: iCallId, listUserId,
        // bDisable.
        return query("disableMemberSpeaker", DisableMemberSpeakerResponse.class, "iCallId", callId,
                "listUserId", users, "bDisable", disable);
    }

    public static MemberSilenceResponse memberSilence(int callId, ArrayList<String> users, boolean silence) {
        // Same shape as disableMemberSpeaker, with bSilence as the trailing flag.
        return query("memberSilence", MemberSilenceResponse.class, "iCallId", callId, "listUserId", users,
                "bSilence", silence);
    }

    public static ModifyConfRoleResponse modifyConfRole(int callId, ArrayList<String> users, String role) {
        // The role is free text under strRole; member entries also report roles as strings,
        // through getRoleUser.
        return query("modifyConfRole", ModifyConfRoleResponse.class, "iCallId", callId, "listUserId", users,
                "strRole", role);
    }

    public static MuteMemberVideoResponse muteMemberVideo(int callId, ArrayList<String> users, boolean mute) {
        return query("muteMemberVideo", MuteMemberVideoResponse.class, "iCallId", callId, "listUserId", users,
                "bMute", mute);
    }

    public static RemoveConfMemberResponse removeConfMember(int callId, ArrayList<String> users) {
        // Takes no flag, so iCallId and listUserId are the only pairs.
        return query("removeConfMember", RemoveConfMemberResponse.class, "iCallId", callId, "listUserId", users);
    }

    public static SetMemberLecturerResponse setMemberLecturer(int callId, ArrayList<String> users, boolean lecturer) {
        return query("setMemberLecturer", SetMemberLecturerResponse.class, "iCallId", callId, "listUserId", users,
                "bLecturer", lecturer);
    }

    // 会议信息与控制

    public static CancelInviteResponse cancelInvite(int callId) {
        return query("cancelInvite", CancelInviteResponse.class, "iCallId", callId);
    }

    public static GetConfMsgListResponse getConfMsgList(int callId, int index) {
        // Sends index next to iCallId; each returned message also carries its own index field.
        return query("getConfMsgList", GetConfMsgListResponse.class, "iCallId", callId, "index", index);
    }

    public static GetDepartByNumberResponse getDepartByNumber(String number) {
        // Keyed by number alone, with no call id, unlike the conference methods around it.
        return query("getDepartByNumber", GetDepartByNumberResponse.class, "strNumber", number);
    }

    public static LockConferenceResponse lockConference(int callId, boolean lock) {
        return query("lockConference", LockConferenceResponse.class, "iCallId", callId, "bLock", lock);
    }

    public static GetConfTimeInfoResponse getConfTimeInfo(int callId) {
        return query("getConfTimeInfo", GetConfTimeInfoResponse.class, "iCallId", callId);
    }

    public static GetMeetingResourceInfoResponse getMeetingResourceInfo() {
        // No parameters, so param is the empty string and the reply is not tied to any call id.
        return query("getMeetingResourceInfo", GetMeetingResourceInfoResponse.class);
    }

    public static GetConfShareInfoResponse getConfRTMPInfo(int callId) {
        // The Java name says RTMP, but the method string is getConfShareInfo, matching the
        // response class name.
        return query("getConfShareInfo", GetConfShareInfoResponse.class, "iCallId", callId);
    }

    public static GetEntityByMeetingIDResponse getEntityByMeetingId(String meetingId) {
        // The Java method ends in Id while the method string ends in ID.
        return query("getEntityByMeetingID", GetEntityByMeetingIDResponse.class, "strMeetingId", meetingId);
    }

    public static GetConfGlobalInfoResponse getConfGlobalInfo(int callId) {
        return query("getConfGlobalInfo", GetConfGlobalInfoResponse.class, "iCallId", callId);
    }

    /**
     * 调用方对语音激励布局传 layoutIndex 0，其余 -1；priUri 只在独占布局时给出，saveLayout 总为 false
     */
    public static ModifyConferenceLayoutResponse modifyConferenceLayout(int callId, int layoutIndex, String mode,
                                                                        String priUri, boolean saveLayout) {
        // Five pairs in signature order, so strVideoLayoutMode always follows iLayoutIndex; a null
        // priUri still occupies its key in the map.
        return query("modifyConferenceLayout", ModifyConferenceLayoutResponse.class, "iCallId", callId,
                "iLayoutIndex", layoutIndex, "strVideoLayoutMode", mode, "strVideoLayoutPriUri", priUri,
                "bSaveLayout", saveLayout);
    }
}
