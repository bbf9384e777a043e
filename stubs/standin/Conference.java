// Stand-in for the native engine (nortaDex), which cannot be had: its conferences. A conference is a
// room on the server that this side's call (Calls) is in; the other members are played by the run
// through the public static control calls below. In memory only; nothing is sent anywhere.
package standin;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import nortaDex.CloudAccountProfile;
import nortaDex.ConfRequestJoinData;
import nortaDex.ConfUserData;
import nortaDex.TalkData;
import nortaDex.TalkLogicEvent;
import nortaDex.dataConfCallProperty;

/**
 * A room has a number, members (this side among them, bDataMe) and its global state (lock,
 * layout). This side creates a room (createConference, or by upgrading a talking call: the room's
 * call takes a new id), or enters one by its number (joinConference, joinInConference) or by its
 * number and password (joinConfByConfID): the room that is open under that number, else one opened
 * for the scheduled meeting (Meetings) of that number, else a virtual meeting room. Its presenter
 * pin makes a presenter, its attendee pin (or none) an attendee. The run answers for the conference
 * server (Calls.answer).
 *
 * <p>Invited members are prepared until the run has them join (or their invitation fail); RTMP
 * targets take the stream at once. A locked room lets in invited members only. Requests of a
 * presenter (organizer or CUR_PRESENTER) change members and the room; the server refuses the others
 * (and requests naming no member): the request fails and, where the engine has one, its result
 * notification tells of it with ERROR_NOT_ALLOWED; a role, lecturer or lock change that is done is
 * told by it too, with 1 in wparam. Each change is notified
 * (MSG_TALK_CONFERENCE_MEMBERLIST_INFO_UPDATE, _GLOBAL_INFO_UPDATE, _MESSAGE_LIST_UPDATE with the
 * call id), and the global info also when a room is created or a call is upgraded into one; a
 * change to this side's own state is told by OnConfUserUpdate with the UPDATE_ flags, joins and
 * leaves by OnConfUserConnected, and written to the message list.
 */
public final class Conference {
    /** OnConfUserUpdate flags: the request to speak, its answer (the floor), the speaker, the server's mute. */
    public static final int UPDATE_SPEAK_APPLY = 0x1;
    public static final int UPDATE_FLOOR = 0x8;
    public static final int UPDATE_SPEAKER = 0x80;
    public static final int UPDATE_MUTE_BY_SERVER = 0x800;
    /** The error code of a refused request. */
    public static final int ERROR_NOT_ALLOWED = 60001;

    static final String PRESENTER = "CUR_PRESENTER";
    static final String ATTENDEE = "CUR_ATTENDEE";
    static final String CONNECTED = "CJS_CONNECTED";
    static final String DISCONNECTED = "CJS_DISCONNECTED";
    static final String PREPARE = "CJS_PREPARE";
    static final String[] LAYOUTS = {"Equality", "SpeechExcitation", "Exclusive"};

    private static final String NOTIFY = "MSG_TALK_CONFERENCE_";
    private static final Gson GSON = new Gson();

    /** A member as getMemberInfoList gives it (the field names are the response's). */
    private static final class Member {
        final String id;
        String strUserUID = "";
        String strName;
        String strNumber;
        String strUri;
        String roleUser = ATTENDEE;
        String staJoin = PREPARE;
        final int nAudioId;
        final int nVideoId;
        boolean bAudioMute;
        boolean bMuteByServer;
        boolean bMuteVideoByServer;
        boolean bMuteSpeakerByServer;
        boolean bRequestSpeak;
        boolean bLecturer;
        boolean bDataMe;
        final List<Object> listDepart = Collections.emptyList();
        /** As invited or dialled ("1001", "h323:10.0.0.5", "rtmp://..."). */
        transient String dial;
        transient boolean changed = true;

        Member(int n) {
            id = String.valueOf(n);
            nAudioId = 2 * n;
            nVideoId = 2 * n + 1;
        }
    }

    /** A message of the list (getConfMsgList); bornTime in seconds. */
    private static final class Message {
        int index;
        String msgType;
        String name;
        String strNumber;
        long bornTime;
        String strErrorCode = "";
        String strErrorInfo = "";
        final List<Object> listDepart = Collections.emptyList();
    }

    private static final class Room {
        final String number;
        String subject = "";
        /** 1: no subject of its own (a meeting now or an upgraded call). */
        int pattern;
        String organizer = "";
        String organizerNumber = "";
        boolean organizedByMe;
        String attendeePin = "";
        String presenterPin = "";
        long bookBegin;
        long bookEnd;
        final long started = System.currentTimeMillis() / 1000;
        boolean locked;
        String layout = LAYOUTS[0];
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<Message> messages = new ArrayList<>();
        /** Dial strings of the members that joined since getPreviousJoinedMemberList last read them. */
        final List<String> joined = new ArrayList<>();
        String lastJoined = "";
        String lastJoinedId = "";
        String lastLeave = "";
        String lastLeaveId = "";
        int callId;
        Member me;

        Room(String number) {
            this.number = number;
        }
    }

    /** This side's calls and the rooms they are in; the rooms open on the server by number. */
    private static final Map<Integer, Room> calls = new HashMap<>();
    private static final Map<String, Room> rooms = new HashMap<>();
    private static int lastRoom;

    private Conference() {
    }

    static synchronized void reset() {
        calls.clear();
        rooms.clear();
        lastRoom = 0;
    }

    // ---- the other members (control calls of the run)

    /**
     * A member joins: one who was invited, or (unless the room is locked) one who dials in; the
     * name is theirs. False when the call is in no conference or the member cannot join.
     */
    public static synchronized boolean join(int callId, String dial, String name) {
        Room room = room(callId);
        Member m = room == null ? null : find(room, dial);
        if (room == null || m != null && CONNECTED.equals(m.staJoin)
                || room.locked && (m == null || !PREPARE.equals(m.staJoin))) {
            return false;
        }
        if (m == null) {
            m = add(room, dial);
        }
        m.strName = TextUtils.isEmpty(name) ? m.strName : name;
        connect(room, m);
        return true;
    }

    /** A member leaves; false when it is not in the conference. */
    public static synchronized boolean leave(int callId, String dial) {
        Room room = room(callId);
        Member m = room == null ? null : find(room, dial);
        if (m == null || !CONNECTED.equals(m.staJoin) || m.bDataMe) {
            return false;
        }
        disconnect(room, m, "leaveConf");
        return true;
    }

    /** An invited member does not come (errorCode as the server gives it, e.g. 40007: no answer). */
    public static synchronized boolean inviteFails(int callId, String dial, final int errorCode) {
        Room room = room(callId);
        final Member m = room == null ? null : find(room, dial);
        if (m == null || !PREPARE.equals(m.staJoin)) {
            return false;
        }
        m.staJoin = DISCONNECTED;
        m.changed = true;
        message(room, "inviteFailed", m).strErrorCode = String.valueOf(errorCode);
        fire(lsnr -> lsnr.OnConfInviteUserFailed(errorCode, m.dial));
        notifyMembers(room);
        return true;
    }

    /** A member asks to speak; a presenter is told (MSG_TALK_CONFERENCE_MEMBER_REQUEST_SPEAKER with its name). */
    public static synchronized boolean requestSpeak(int callId, String dial) {
        Room room = room(callId);
        Member m = room == null ? null : find(room, dial);
        if (m == null || !CONNECTED.equals(m.staJoin) || m.bDataMe) {
            return false;
        }
        m.bRequestSpeak = true;
        m.changed = true;
        Rpc.fireNotify(NOTIFY + "MEMBER_REQUEST_SPEAKER", callId, 0, m.strName);
        notifyMembers(room);
        return true;
    }

    /** A presenter answers this side's request to speak: allowed, the server unmutes it. */
    public static synchronized boolean answerSpeak(int callId, boolean allow) {
        Room room = room(callId);
        if (room == null || !room.me.bRequestSpeak) {
            return false;
        }
        int before = state(room.me);
        room.me.bRequestSpeak = false;
        if (allow) {
            room.me.bMuteByServer = false;
            room.me.bAudioMute = false;
        }
        message(room, allow ? "speakingBeAllowed" : "speakingBeRefused", room.me);
        tellMe(room, before, UPDATE_FLOOR | (allow ? UPDATE_SPEAK_APPLY : 0));
        return true;
    }

    /** A presenter has the server mute this side (or lift that mute); false when the call is in no conference. */
    public static synchronized boolean muteByPresenter(int callId, boolean mute) {
        Room room = room(callId);
        if (room == null) {
            return false;
        }
        int before = state(room.me);
        room.me.bMuteByServer = mute;
        room.me.bAudioMute = mute;
        tellMe(room, before, 0);
        return true;
    }

    /** Whether a room is open on the server under that number (a finished one is not). */
    public static synchronized boolean isOpen(String number) {
        return rooms.containsKey(number);
    }

    // ---- rooms and this side's calls

    private static Room room(int callId) {
        Room room = calls.get(callId);
        TalkData call = room == null ? null : Calls.getCallData(callId);
        return call == null || call.m_iCallState == TalkData.CS_FINISHED ? null : room;
    }

    /** The number this side is logged in as. */
    private static String myNumber() {
        CloudAccountProfile profile = Engine.getCloudProfile();
        return profile == null || profile.m_strUserName == null ? "" : profile.m_strUserName;
    }

    private static String uri(String number) {
        return "sip:" + number + "@" + Meetings.server();
    }

    /**
     * A new room of this side's (number null), or the one open under number, else one opened for
     * the scheduled meeting of that number, else a virtual meeting room of that number.
     */
    private static Room open(String number) {
        Room room = number == null ? null : rooms.get(number);
        if (room != null) {
            return room;
        }
        room = new Room(number == null ? String.valueOf(900000 + ++lastRoom) : number);
        Meetings.Entry meeting = number == null ? null : Meetings.byNumber(number);
        if (number == null) {
            room.pattern = 1;
            room.organizedByMe = true;
            room.organizerNumber = myNumber();
            room.organizer = myNumber();
        } else if (meeting != null) {
            room.subject = meeting.desc.m_strSubject;
            room.organizer = meeting.desc.m_strOrganizer;
            room.organizerNumber = meeting.desc.m_strOrganizerId;
            room.organizedByMe = myNumber().equals(meeting.desc.m_strOrganizerId);
            room.attendeePin = meeting.desc.m_strAttendePin == null ? "" : meeting.desc.m_strAttendePin;
            room.presenterPin = meeting.desc.m_strPresenterPin == null ? "" : meeting.desc.m_strPresenterPin;
            room.bookBegin = meeting.begin;
            room.bookEnd = meeting.end;
        }
        rooms.put(room.number, room);
        return room;
    }

    /** This side calls into the room (the run answers for the conference server, Calls.answer). Returns the call id. */
    private static int enter(Room room, String name, boolean presenter, String uri, boolean video, boolean mic) {
        int callId = Calls.conferenceCall(room.number, room.subject, TextUtils.isEmpty(uri) ? uri(room.number) : uri,
                video);
        Member me = find(room, myNumber());
        room.me = me == null ? add(room, myNumber()) : me;
        room.me.bDataMe = true;
        room.me.strName = name;
        room.me.roleUser = presenter ? PRESENTER : ATTENDEE;
        room.me.bAudioMute = !mic;
        room.me.staJoin = CONNECTED;
        room.callId = callId;
        calls.put(callId, room);
        notifyMembers(room);
        return callId;
    }

    /** createConference: a new room, invited members; -1 while not logged in to the server. */
    static synchronized int create(String[] members, boolean video) {
        if (!Meetings.loggedIn()) {
            return -1;
        }
        Room room = open(null);
        int callId = enter(room, myNumber(), true, "", video, true);
        invite(room, members);
        Rpc.fireNotify(NOTIFY + "GLOBAL_INFO_UPDATE", room.callId, 0, "");
        return callId;
    }

    /** joinConference: the room of that number (or of the number in uri), with that subject when new; -1 when locked. */
    static synchronized int joinByNumber(String number, String uri, String subject, boolean video) {
        String n = TextUtils.isEmpty(number) && uri != null ? uri.replaceFirst("^(?i)sip:", "").split("@")[0] : number;
        boolean open = !TextUtils.isEmpty(n) && rooms.containsKey(n);
        Room room = TextUtils.isEmpty(n) ? null : open(n);
        if (room == null || room.locked) {
            return -1;
        }
        if (!open && room.subject.isEmpty() && subject != null) {
            room.subject = subject;
        }
        return enter(room, myNumber(), room.organizedByMe, uri, video, true);
    }

    /** A talking call becomes a conference with its far end in it: the room's call takes a new id. */
    static synchronized int upgrade(final int oldId, String[] members) {
        TalkData call = Calls.getCallData(oldId);
        if (call == null || call.m_iCallState != TalkData.CS_TALKING || calls.containsKey(oldId)) {
            return -1;
        }
        Room room = open(null);
        final int newId = Calls.replaceId(oldId);
        room.me = add(room, myNumber());
        room.me.bDataMe = true;
        room.me.strName = myNumber();
        room.me.roleUser = PRESENTER;
        room.me.staJoin = CONNECTED;
        room.callId = newId;
        calls.put(newId, room);
        Member far = add(room, call.m_strRemoteUserName);
        far.strName = TextUtils.isEmpty(call.m_strRemoteDisplayName) ? far.strName : call.m_strRemoteDisplayName;
        far.staJoin = CONNECTED;
        fire(lsnr -> lsnr.OnConfCallIDReplaced(newId, oldId));
        invite(room, members);
        Rpc.fireNotify(NOTIFY + "GLOBAL_INFO_UPDATE", room.callId, 0, "");
        return newId;
    }

    /** Ends the conference for all; -1 (and OnConfDeleteFailed) unless a presenter asks. */
    static synchronized int finish(final int callId) {
        Room room = room(callId);
        if (room == null) {
            return -1;
        }
        if (!presenter(room)) {
            fire(lsnr -> lsnr.OnConfDeleteFailed(callId, ERROR_NOT_ALLOWED, "not a presenter"));
            return -1;
        }
        for (Member m : room.members.values()) {
            if (!m.bDataMe && !DISCONNECTED.equals(m.staJoin)) {
                m.staJoin = DISCONNECTED;
            }
        }
        rooms.remove(room.number);
        calls.remove(callId);
        Calls.hangup(callId);
        return 0;
    }

    // ---- members

    private static String number(String dial) {
        return dial.trim().replaceFirst("^(?i)(sip|h323):", "");
    }

    private static Member find(Room room, String dial) {
        String number = number(dial);
        for (Member m : room.members.values()) {
            if (number.equals(m.strNumber)) {
                return m;
            }
        }
        return null;
    }

    private static Member add(Room room, String dial) {
        Member m = new Member(room.members.size() + 1);
        m.dial = dial;
        m.strNumber = number(dial);
        m.strName = m.strNumber;
        m.strUri = dial.contains(":") ? dial : uri(m.strNumber);
        m.strUserUID = dial.contains(":") ? "" : m.strNumber;
        room.members.put(m.id, m);
        return m;
    }

    private static void invite(Room room, String[] dials) {
        for (String dial : dials == null ? new String[0] : dials) {
            Member m = TextUtils.isEmpty(dial) ? null : find(room, dial);
            if (TextUtils.isEmpty(dial) || m != null && CONNECTED.equals(m.staJoin)) {
                continue;
            }
            m = m == null ? add(room, dial) : m;
            m.dial = dial;
            m.staJoin = PREPARE;
            m.changed = true;
            message(room, "invitedToConf", m);
            if (dial.startsWith("rtmp")) {
                connect(room, m);
            }
        }
        notifyMembers(room);
    }

    private static void connect(Room room, Member m) {
        m.staJoin = CONNECTED;
        m.changed = true;
        room.joined.add(m.dial);
        room.lastJoined = m.dial;
        room.lastJoinedId = m.id;
        message(room, "joinConf", m);
        fire(lsnr -> lsnr.OnConfUserConnected(true));
        notifyMembers(room);
    }

    private static void disconnect(Room room, Member m, String msgType) {
        m.staJoin = DISCONNECTED;
        m.bRequestSpeak = false;
        m.bLecturer = false;
        m.changed = true;
        room.lastLeave = m.dial;
        room.lastLeaveId = m.id;
        message(room, msgType, m);
        fire(lsnr -> lsnr.OnConfUserConnected(false));
        notifyMembers(room);
    }

    private static boolean presenter(Room room) {
        return PRESENTER.equals(room.me.roleUser);
    }

    private static Message message(Room room, String type, Member m) {
        Message msg = new Message();
        msg.index = room.messages.size() + 1;
        msg.msgType = type;
        msg.name = m.strName;
        msg.strNumber = m.strNumber;
        msg.bornTime = System.currentTimeMillis() / 1000;
        room.messages.add(msg);
        Rpc.fireNotify(NOTIFY + "MESSAGE_LIST_UPDATE", room.callId, 0, "");
        return msg;
    }

    private static void notifyMembers(Room room) {
        Rpc.fireNotify(NOTIFY + "MEMBERLIST_INFO_UPDATE", room.callId, 0, "");
    }

    private static void fire(final Consumer<TalkLogicEvent.ConferenceEvent> event) {
        Engine.post(() -> {
            TalkLogicEvent.ConferenceEvent lsnr = Engine.listener(TalkLogicEvent.ConferenceEvent.class);
            if (lsnr != null) {
                event.accept(lsnr);
            }
        });
    }

    // ---- this side's own state

    /** The parts of this side's state that the server changes, as bits. */
    private static int state(Member me) {
        return (me.bMuteByServer ? 1 : 0) | (me.bMuteSpeakerByServer ? 2 : 0)
                | (PRESENTER.equals(me.roleUser) ? 4 : 0) | (me.bLecturer ? 8 : 0);
    }

    /** Writes and tells what the server changed of this side's state since before (flags: what else changed). */
    private static void tellMe(Room room, int before, int flags) {
        final int callId = room.callId;
        int changed = before ^ state(room.me);
        if ((changed & 1) != 0) {
            message(room, room.me.bMuteByServer ? "mutedByModerator" : "unmutedByModerator", room.me);
            flags |= UPDATE_MUTE_BY_SERVER | UPDATE_SPEAK_APPLY;
        }
        if ((changed & 2) != 0) {
            message(room, room.me.bMuteSpeakerByServer ? "blockedByModerator" : "unblockedByModerator", room.me);
            flags |= UPDATE_SPEAKER;
        }
        if ((changed & 4) != 0) {
            message(room, presenter(room) ? "setAsModerator" : "setAsGuest", room.me);
        }
        if ((changed & 8) != 0) {
            message(room, room.me.bLecturer ? "setAsLecturer" : "lecturerBeCancelled", room.me);
        }
        final int update = flags;
        room.me.changed = true;
        fire(lsnr -> lsnr.OnConfUserUpdate(callId, update));
        notifyMembers(room);
    }

    /** The native requestSpeak / cancelRequestSpeak. */
    static synchronized void askToSpeak(int callId, boolean ask) {
        Room room = room(callId);
        if (room != null && room.me.bRequestSpeak != ask) {
            int before = state(room.me);
            room.me.bRequestSpeak = ask;
            message(room, ask ? "sendingSpeaking" : "cancelledSpeaking", room.me);
            tellMe(room, before, UPDATE_SPEAK_APPLY);
        }
    }

    /**
     * The native disableMemberSpeak: this side mutes or unmutes itself (not while the server mutes
     * it: OnConfAudioMuteFailed), or a presenter has the server mute another member.
     */
    static synchronized boolean disableSpeak(final int callId, ConfUserData user, final boolean disable) {
        Room room = room(callId);
        final Member m = room == null || user == null || user.m_strId == null ? null : room.members.get(user.m_strId);
        if (m == null || !m.bDataMe) {
            JsonObject param = new JsonObject();
            param.addProperty("iCallId", callId);
            param.add("listUserId", GSON.toJsonTree(Collections.singletonList(m == null ? "" : m.id)));
            param.addProperty("bDisable", disable);
            return disableMemberSpeaker(param) != null;
        }
        if (!disable && m.bMuteByServer) {
            fire(lsnr -> lsnr.OnConfAudioMuteFailed(callId, disable, ERROR_NOT_ALLOWED, m.id));
            return false;
        }
        m.bAudioMute = disable;
        tellMe(room, state(m), 0);
        return true;
    }

    // ---- YMSConferenceAPI

    static synchronized boolean inviteMember(int callId, String[] members) {
        Room room = room(callId);
        if (room == null || members == null || members.length == 0) {
            return false;
        }
        invite(room, members);
        return true;
    }

    /** The members in the conference besides this side, by URI. */
    static synchronized String[] getMemberList(int callId) {
        Room room = room(callId);
        List<String> list = new ArrayList<>();
        for (Member m : room == null ? Collections.<Member>emptyList() : room.members.values()) {
            if (!m.bDataMe && CONNECTED.equals(m.staJoin)) {
                list.add(m.strUri);
            }
        }
        return list.toArray(new String[0]);
    }

    /** The members that joined since the last call, as they were invited. */
    static synchronized String[] getPreviousJoinedMemberList(int callId) {
        Room room = room(callId);
        if (room == null) {
            return new String[0];
        }
        String[] joined = room.joined.toArray(new String[0]);
        room.joined.clear();
        return joined;
    }

    /** Null when the call is in no conference. */
    static synchronized dataConfCallProperty getConfCallProperty(int callId) {
        Room room = room(callId);
        if (room == null) {
            return null;
        }
        dataConfCallProperty p = new dataConfCallProperty();
        p.m_strLastJoinedUser = room.lastJoined;
        p.m_strLastJoinedID = room.lastJoinedId;
        p.m_strLastLeaveUser = room.lastLeave;
        p.m_strLastLeaveID = room.lastLeaveId;
        p.m_strSubject = room.subject;
        p.m_strNumber = room.number;
        p.m_strUri = uri(room.number);
        p.m_strMcuUri = p.m_strUri;
        p.m_strOrganizer = room.organizer;
        p.m_strOrganizerUID = room.organizerNumber;
        p.m_strOrganizerUri = uri(room.organizerNumber);
        p.m_strInviter = "";
        p.m_strJoinPassword = room.attendeePin;
        p.m_iConferencePattern = room.pattern;
        p.m_dataMe = userData(room, room.me);
        List<ConfUserData> invited = new ArrayList<>();
        List<ConfUserData> in = new ArrayList<>();
        for (Member m : room.members.values()) {
            if (PREPARE.equals(m.staJoin)) {
                invited.add(userData(room, m));
            } else if (CONNECTED.equals(m.staJoin)) {
                in.add(userData(room, m));
            }
        }
        p.m_listInviteMember = invited.toArray(new ConfUserData[0]);
        p.m_listMember = in.toArray(new ConfUserData[0]);
        p.m_listRequstJoin = new ConfRequestJoinData[0];
        return p;
    }

    /** Roles as CallSession reads them: 1 organizer, 2 presenter, 3 attendee; join states 0 prepared, 1 in, 2 gone. */
    private static ConfUserData userData(Room room, Member m) {
        ConfUserData u = new ConfUserData();
        u.m_nAudioId = m.nAudioId;
        u.m_strId = m.id;
        u.m_strUri = m.strUri;
        u.m_strName = m.strName;
        u.m_strUserUID = m.strUserUID;
        u.m_iRoleUser = !PRESENTER.equals(m.roleUser) ? 3 : m.bDataMe && room.organizedByMe ? 1 : 2;
        u.m_iStaJoin = PREPARE.equals(m.staJoin) ? 0 : CONNECTED.equals(m.staJoin) ? 1 : 2;
        u.m_bAudioMute = m.bAudioMute;
        u.m_bRequestSpeak = m.bRequestSpeak;
        u.m_bMuteByServer = m.bMuteByServer;
        u.m_bLecturer = m.bLecturer;
        u.m_bMuteSpeakerByServer = m.bMuteSpeakerByServer;
        return u;
    }

    // ---- JSON requests (Rpc)

    /** Enters the room of that number with its password: a failure when it is locked or the password is wrong. */
    static Object joinConfByConfID(JsonObject param) {
        synchronized (Conference.class) {
            String number = Rpc.str(param, "strConfId");
            Room room = number.isEmpty() ? null : open(number);
            String password = Rpc.str(param, "strPassword");
            boolean presenter = room != null && !room.presenterPin.isEmpty() && room.presenterPin.equals(password);
            if (room == null || room.locked || !presenter && !room.attendeePin.isEmpty()
                    && !room.attendeePin.equals(password)) {
                return null;
            }
            String name = Rpc.str(param, "strName");
            int callId = enter(room, name.isEmpty() ? myNumber() : name, presenter || room.organizedByMe, "",
                    Rpc.bool(param, "bOpenCamera"), Rpc.bool(param, "bOpenMic"));
            return Collections.singletonMap("callID", callId);
        }
    }

    /** Joins a meeting by its number (or URI): the call's id. */
    static Object joinInConference(JsonObject param) {
        int callId = joinByNumber(Rpc.str(param, "strNumber"), Rpc.str(param, "strUri"), Rpc.str(param, "strSubject"),
                Rpc.bool(param, "bVideo"));
        return callId < 0 ? null : Collections.singletonMap("iCallId", callId);
    }

    /** A talking call becomes a conference that invites the users. */
    static Object upgradeToConf(JsonObject param) {
        String[] users = GSON.fromJson(param.get("listUserId"), String[].class);
        return upgrade(Rpc.integer(param, "iCallId"), users) < 0 ? null : new JsonObject();
    }

    private static Room room(JsonObject param) {
        return room(Rpc.integer(param, "iCallId"));
    }

    static synchronized Object getMemberInfoList(JsonObject param) {
        Room room = room(param);
        return room == null ? null : Collections.singletonMap("memberInfoList", room.members.values());
    }

    /** The members changed since the last time it was asked. */
    static synchronized Object getChangeMemberInfo(JsonObject param) {
        Room room = room(param);
        if (room == null) {
            return null;
        }
        List<Member> changed = new ArrayList<>();
        for (Member m : room.members.values()) {
            if (m.changed) {
                m.changed = false;
                changed.add(m);
            }
        }
        return Collections.singletonMap("memberInfoList", changed);
    }

    /** The messages after index (all for a negative one). */
    static synchronized Object getConfMsgList(JsonObject param) {
        Room room = room(param);
        if (room == null) {
            return null;
        }
        int index = Rpc.integer(param, "index");
        List<Message> list = room.messages.subList(Math.max(0, Math.min(index, room.messages.size())), room.messages.size());
        return Collections.singletonMap("confMsgList", new ArrayList<>(list));
    }

    static synchronized Object getConfGlobalInfo(JsonObject param) {
        Room room = room(param);
        return room == null ? null : Collections.singletonMap("confGlobalInfo", global(room));
    }

    /** All (at least one) of the other members in it muted, or silenced, by the server. */
    private static Map<String, Object> global(Room room) {
        int others = 0;
        int muted = 0;
        int silenced = 0;
        for (Member m : room.members.values()) {
            if (!m.bDataMe && CONNECTED.equals(m.staJoin)) {
                others++;
                muted += m.bMuteByServer ? 1 : 0;
                silenced += m.bMuteSpeakerByServer ? 1 : 0;
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("bConferenceLocked", room.locked);
        info.put("bMemberAllMute", others > 0 && muted == others);
        info.put("bMemberAllSilence", others > 0 && silenced == others);
        info.put("strVideoLayout", room.layout);
        return info;
    }

    static synchronized Object getConfTimeInfo(JsonObject param) {
        Room room = room(param);
        if (room == null) {
            return null;
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("bHasTime", room.bookEnd > 0);
        info.put("bookStartTime", room.bookBegin);
        info.put("bookEndTime", room.bookEnd);
        info.put("startTime", room.started);
        return Collections.singletonMap("confTimeInfo", info);
    }

    /** The live streams: the RTMP members in the conference. */
    static synchronized Object getConfShareInfo(JsonObject param) {
        Room room = room(param);
        if (room == null) {
            return null;
        }
        List<Map<String, String>> rtmp = new ArrayList<>();
        for (Member m : room.members.values()) {
            if (m.dial.startsWith("rtmp") && CONNECTED.equals(m.staJoin)) {
                rtmp.add(Collections.singletonMap("strWebShareUrl", m.dial));
            }
        }
        return Collections.singletonMap("shareInfo", Collections.singletonMap("listRTMP", rtmp));
    }

    /** Withdraws the invitations not yet answered. */
    static synchronized Object cancelInvite(JsonObject param) {
        Room room = room(param);
        if (room == null) {
            return null;
        }
        for (Member m : room.members.values()) {
            if (PREPARE.equals(m.staJoin)) {
                m.staJoin = DISCONNECTED;
                m.changed = true;
            }
        }
        notifyMembers(room);
        return new JsonObject();
    }

    /** A change a presenter asks of members; false when it changes nothing. */
    private interface Change {
        boolean apply(Member m);
    }

    /**
     * A presenter's request on the members listUserId names; refused (null, and the notification
     * name with wparam and lparam when it has one) for others or when it names none in the room.
     */
    private static Object moderate(JsonObject param, String refusal, int wparam, int lparam, Change change) {
        synchronized (Conference.class) {
            Room room = room(param);
            if (room == null) {
                return null;
            }
            List<Member> targets = new ArrayList<>();
            JsonElement ids = param.get("listUserId");
            for (JsonElement id : ids == null || !ids.isJsonArray() ? new com.google.gson.JsonArray() : ids.getAsJsonArray()) {
                Member m = room.members.get(id.getAsString());
                if (m != null && !DISCONNECTED.equals(m.staJoin)) {
                    targets.add(m);
                }
            }
            if (!presenter(room) || targets.isEmpty()) {
                if (refusal != null) {
                    Rpc.fireNotify(NOTIFY + refusal, wparam, lparam, room.number);
                }
                return null;
            }
            Map<String, Object> global = global(room);
            int me = state(room.me);
            boolean changed = false;
            for (Member m : targets) {
                if (change.apply(m)) {
                    m.changed = true;
                    changed = true;
                }
            }
            if (state(room.me) != me) {
                tellMe(room, me, 0);
            } else if (changed) {
                notifyMembers(room);
            }
            if (!global.equals(global(room))) {
                Rpc.fireNotify(NOTIFY + "GLOBAL_INFO_UPDATE", room.callId, 0, "");
            }
            return new JsonObject();
        }
    }

    static Object disableMemberSpeaker(JsonObject param) {
        final boolean disable = Rpc.bool(param, "bDisable");
        return moderate(param, "MUTE_BATCH_RESULT", disable ? 1 : 0, ERROR_NOT_ALLOWED, m -> {
            boolean changed = m.bMuteByServer != disable;
            m.bMuteByServer = disable;
            m.bAudioMute = disable;
            return changed;
        });
    }

    static Object memberSilence(JsonObject param) {
        final boolean silence = Rpc.bool(param, "bSilence");
        return moderate(param, "EGRESS_RESULT", 0, 1, m -> {
            boolean changed = m.bMuteSpeakerByServer != silence;
            m.bMuteSpeakerByServer = silence;
            return changed;
        });
    }

    static Object muteMemberVideo(JsonObject param) {
        final boolean mute = Rpc.bool(param, "bMute");
        return moderate(param, "EGRESS_RESULT", 0, 3, m -> {
            boolean changed = m.bMuteVideoByServer != mute;
            m.bMuteVideoByServer = mute;
            return changed;
        });
    }

    /** A request whose result the server tells: its notification with 1 in wparam when it was done. */
    private static Object told(JsonObject param, String result, Object answer) {
        Room room = answer == null ? null : room(param);
        if (room != null) {
            Rpc.fireNotify(NOTIFY + result, 1, 0, room.number);
        }
        return answer;
    }

    static Object modifyConfRole(JsonObject param) {
        final String role = Rpc.str(param, "strRole");
        if (!PRESENTER.equals(role) && !ATTENDEE.equals(role)) {
            return null;
        }
        return told(param, "MODIFY_ROLE_RESULT", moderate(param, "MODIFY_ROLE_RESULT", 0, ERROR_NOT_ALLOWED, m -> {
            boolean changed = !role.equals(m.roleUser);
            m.roleUser = role;
            return changed;
        }));
    }

    /** One lecturer at a time: the one set replaces the one before. */
    static Object setMemberLecturer(JsonObject param) {
        final boolean lecturer = Rpc.bool(param, "bLecturer");
        return told(param, "SETDEMO_RESULT", moderate(param, "SETDEMO_RESULT", 0, ERROR_NOT_ALLOWED, m -> {
            boolean changed = m.bLecturer != lecturer;
            if (lecturer) {
                for (Member other : calls.get(Rpc.integer(param, "iCallId")).members.values()) {
                    other.changed |= other.bLecturer;
                    other.bLecturer = false;
                }
            }
            m.bLecturer = lecturer;
            return changed;
        }));
    }

    /** Answers the members' requests to speak: allowed, the server unmutes them. */
    static Object allowSpeakerRequest(JsonObject param) {
        final boolean allow = Rpc.bool(param, "bAllow");
        return moderate(param, null, 0, 0, m -> {
            if (!m.bRequestSpeak) {
                return false;
            }
            m.bRequestSpeak = false;
            if (allow) {
                m.bMuteByServer = false;
                m.bAudioMute = false;
            }
            return true;
        });
    }

    static Object removeConfMember(final JsonObject param) {
        return moderate(param, "DELETE_USER_FAILED", 0, ERROR_NOT_ALLOWED, m -> {
            Room room = calls.get(Rpc.integer(param, "iCallId"));
            if (m.bDataMe) {
                message(room, "removedFromConf", m);
                Calls.hangUp(room.callId);
            } else {
                disconnect(room, m, "leaveConf");
            }
            return true;
        });
    }

    static Object lockConference(JsonObject param) {
        synchronized (Conference.class) {
            Room room = room(param);
            if (room == null) {
                return null;
            }
            if (!presenter(room)) {
                Rpc.fireNotify(NOTIFY + "LOCK_CONFERENCE_RESULT", 0, ERROR_NOT_ALLOWED, room.number);
                return null;
            }
            room.locked = Rpc.bool(param, "bLock");
            Rpc.fireNotify(NOTIFY + "LOCK_CONFERENCE_RESULT", 1, 0, room.number);
            Rpc.fireNotify(NOTIFY + "GLOBAL_INFO_UPDATE", room.callId, 0, "");
            return new JsonObject();
        }
    }

    /** Equality, SpeechExcitation, or Exclusive on the member whose URI is given. */
    static Object modifyConferenceLayout(JsonObject param) {
        synchronized (Conference.class) {
            Room room = room(param);
            String mode = Rpc.str(param, "strVideoLayoutMode");
            String uri = Rpc.str(param, "strVideoLayoutPriUri");
            boolean onMember = false;
            for (Member m : room == null ? Collections.<Member>emptyList() : room.members.values()) {
                onMember |= CONNECTED.equals(m.staJoin) && m.strUri.equals(uri);
            }
            int layout = java.util.Arrays.asList(LAYOUTS).indexOf(mode);
            if (room == null || !presenter(room) || layout < 0 || layout == 2 && !onMember) {
                return null;
            }
            room.layout = mode;
            Rpc.fireNotify(NOTIFY + "GLOBAL_INFO_UPDATE", room.callId, 0, "");
            return new JsonObject();
        }
    }
}
