/*
 * Stands in for the native engine (nortaDex), which cannot be had: the JSON side of
 * LogicInterface.rpc_call (ShadowLogicInterface delegates to call) and of
 * RpcNotifyEvent.OnNotify (fireNotify). Each answer is computed from the stand-in's state.
 */
package standin;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nortaDex.CloudAccountProfile;
import nortaDex.TalkLogicEvent;

public final class Rpc {

    /** Answers one method: its parameters in, the response body out; null answers a failure. */
    public interface Handler {
        Object answer(JsonObject param);
    }

    public static final String SUCCESS = "resultType::SUCCESS";
    public static final String FAILURE = "resultType::FAILURE";

    private static final Gson GSON = new Gson();

    /** The answered methods by name; each area puts its own below, answering from its state. */
    private static final Map<String, Handler> HANDLERS = new HashMap<>();

    static {
        // accounts
        HANDLERS.put("getSipLineState", Rpc::getSipLineState);
        HANDLERS.put("getAccountNatInfo", Rpc::getAccountNatInfo);
        HANDLERS.put("loginInCloudAuth", Rpc::loginInCloudAuth);

        // calls
        HANDLERS.put("joinInConference", Conference::joinInConference);
        HANDLERS.put("answerChannelCall", Calls::answerChannelCall);
        HANDLERS.put("refuseIncomingCall", Calls::refuseIncomingCall);
        HANDLERS.put("upgradeToConf", Conference::upgradeToConf);

        // directory
        HANDLERS.put("getTreeNodeInfoByIds", Directory::treeNodeInfoByIds);

        // conferences and meetings
        HANDLERS.put("isSupportMeetNow", Meetings::isSupportMeetNow);
        HANDLERS.put("isSupportShcedule", Meetings::isSupportShcedule);
        HANDLERS.put("reloadMeetingShcedule", Meetings::reloadMeetingShcedule);
        HANDLERS.put("getMeetingResourceInfo", Meetings::getMeetingResourceInfo);
        HANDLERS.put("joinConfByConfID", Conference::joinConfByConfID);
        HANDLERS.put("getMemberInfoList", Conference::getMemberInfoList);
        HANDLERS.put("getChangeMemberInfo", Conference::getChangeMemberInfo);
        HANDLERS.put("getConfMsgList", Conference::getConfMsgList);
        HANDLERS.put("getConfGlobalInfo", Conference::getConfGlobalInfo);
        HANDLERS.put("getConfTimeInfo", Conference::getConfTimeInfo);
        HANDLERS.put("getConfShareInfo", Conference::getConfShareInfo);
        HANDLERS.put("cancelInvite", Conference::cancelInvite);
        HANDLERS.put("disableMemberSpeaker", Conference::disableMemberSpeaker);
        HANDLERS.put("memberSilence", Conference::memberSilence);
        HANDLERS.put("muteMemberVideo", Conference::muteMemberVideo);
        HANDLERS.put("modifyConfRole", Conference::modifyConfRole);
        HANDLERS.put("setMemberLecturer", Conference::setMemberLecturer);
        HANDLERS.put("allowSpeakerRequest", Conference::allowSpeakerRequest);
        HANDLERS.put("removeConfMember", Conference::removeConfMember);
        HANDLERS.put("lockConference", Conference::lockConference);
        HANDLERS.put("modifyConferenceLayout", Conference::modifyConferenceLayout);
    }

    private Rpc() {
    }

    /**
     * A request {"method": name, "param": its parameters as JSON text, "" for none} gets
     * {"result": {"type": ...}, "body": ...}; an unknown method or a handler's null answers a
     * failure result, a request without a method gets an empty answer.
     */
    public static String call(String json) {
        JsonObject request = JsonParser.parseString(json).getAsJsonObject();
        JsonElement method = request.get("method");
        if (method == null || method.isJsonNull()) {
            return "";
        }
        String paramText = str(request, "param");
        JsonObject param = paramText.isEmpty() ? new JsonObject() : JsonParser.parseString(paramText).getAsJsonObject();
        Handler handler = HANDLERS.get(method.getAsString());
        Object body = handler == null ? null : handler.answer(param);

        JsonObject result = new JsonObject();
        result.addProperty("type", body == null ? FAILURE : SUCCESS);
        JsonObject response = new JsonObject();
        response.add("result", result);
        if (body != null) {
            response.add("body", GSON.toJsonTree(body));
        }
        return response.toString();
    }

    /**
     * Notifies the engine's RPC listener on the main looper: the name is the notification's
     * (e.g. MSG_TALK_CONFERENCE_LOCK_CONFERENCE_RESULT), the data its wparam, lparam and
     * extradata.
     */
    public static void fireNotify(final String name, int wparam, int lparam, String extradata) {
        JsonObject data = new JsonObject();
        data.addProperty("wparam", wparam);
        data.addProperty("lparam", lparam);
        data.addProperty("extradata", extradata);
        final String json = data.toString();
        Engine.post(() -> {
            TalkLogicEvent.RpcNotifyEvent lsnr = Engine.listener(TalkLogicEvent.RpcNotifyEvent.class);
            if (lsnr != null) {
                lsnr.OnNotify(name, json);
            }
        });
    }

    // ---- parameters: a missing value reads as "", 0 or false

    static String str(JsonObject param, String key) {
        JsonElement value = param.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static int integer(JsonObject param, String key) {
        JsonElement value = param.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    static boolean bool(JsonObject param, String key) {
        JsonElement value = param.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    // ---- accounts

    /** The state of an account's line: the cloud login's on account 1 once there is one, else the SIP account's. */
    static int lineState(int account) {
        CloudAccountProfile cloud = account == Engine.CLOUD_ACCOUNT ? Engine.getCloudProfile() : null;
        if (cloud != null) {
            return cloud.m_iState;
        }
        String state = Engine.getConfig("Account" + account, "State", "account.cfg");
        return state.isEmpty() ? 0 : Integer.parseInt(state);
    }

    private static Object getSipLineState(JsonObject param) {
        int account = integer(param, "iAccount");
        return account < 0 ? null : Collections.singletonMap("iAccountState", lineState(account));
    }

    /** Known once the line is registered: the NAT traversal the account is set to use. */
    private static Object getAccountNatInfo(JsonObject param) {
        int account = integer(param, "iAccount");
        if (account < 0 || lineState(account) != 2) {
            return null;
        }
        String type = Engine.getConfig("Account" + account, "NatTraversalType", "account.cfg");
        return Collections.singletonMap("iNatInfo", type.isEmpty() ? 0 : Integer.parseInt(type));
    }

    /** A YMS (premise) login that also carries an authentication code; none fails. */
    private static Object loginInCloudAuth(JsonObject param) {
        if (TextUtils.isEmpty(str(param, "strAuthCode"))) {
            return null;
        }
        boolean started = Engine.cloudLogin(str(param, "strUserName"), str(param, "strPassword"),
                bool(param, "bRememberPwd"), str(param, "strServer"), str(param, "strProxyServer"), true);
        return started ? new JsonObject() : null;
    }
}
