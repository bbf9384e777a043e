/*
 * Every public method here ends in startCallActivity. That method puts the CallParams, when there
 * are any, into the intent as a parcelable extra under CallActivity.EXTRA_CALL_PARAMS and starts
 * CallActivity. CallActivity reads that extra in onCreate for a new screen, or in onNewIntent for
 * one already running, and passes it to MainCallFragment.startCall. The public methods differ only
 * in which CallParams fields they fill.
 */
package com.lanvilio.callscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanvilio.common.data.CallParams;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.common.data.Contact;

import java.util.ArrayList;

/**
 * Starts the call screen: each method builds the CallParams of its kind of call and opens
 * CallActivity with them; incoming opens it without params to show the ringing call.
 */
public class CallUtils {

    public static void startCall(Context context, String number, int callType) {
        // Only the number and call type are set; the video flag keeps whatever CallParams.create()
        // gives.
        startCallActivity(context, CallParams.create().setNumber(number).setCallType(callType));
    }

    public static void startCall(Context context, String number, boolean isVideo, int callType) {
        startCallActivity(context, CallParams.create().setNumber(number).setCallType(callType).setVideoCall(isVideo));
    }

    /**
     * A call log that this side made is redialled as it was; one that came in is called back
     * over its protocol, account and server.
     */
    public static void startReCall(Context context, Calllog callLog, boolean isVideo) {
        // The positional arguments must keep the order CallParams.create expects; the seventh is
        // true only for a log of type TYPE_OUTGOING.
        CallParams params = CallParams.create(callLog.number, CallParams.CALL_TYPE_AUTO, callLog.protocol, true,
                callLog.accountId, isVideo, callLog.type == Calllog.TYPE_OUTGOING, callLog.server);
        startCallActivity(context, params);
    }

    public static void incoming(Context context) {
        // With null params no extra is put, so a running CallActivity's onNewIntent skips
        // startCall and keeps the call it has.
        startCallActivity(context, null);
    }

    public static void startMeeting(Activity activity, ArrayList<Contact> contacts, boolean isVideo) {
        CallParams params = CallParams.create().setCallType(CallParams.CALL_TYPE_CREATE_MEETING).setVideoCall(isVideo);
        params.setMemberList(contacts);
        startCallActivity(activity, params);
    }

    public static void joinMeeting(Activity activity, String number, String focusUri, String title, String meetingId,
            boolean isVideo) {
        CallParams params = CallParams.create().setNumber(number).setCallType(CallParams.CALL_TYPE_JOIN_MEETING)
                .setVideoCall(isVideo);
        params.setUri(focusUri);
        params.setSubject(title);
        params.setMeetingId(meetingId);
        startCallActivity(activity, params);
    }

    public static void joinMeetingById(Activity activity, String confId, String password, String name, String server,
            boolean openCamera, boolean openMic, String serverType) {
        // The conference id travels in the number field.
        CallParams params = CallParams.create().setNumber(confId).setCallType(CallParams.CALL_TYPE_JOIN_MEETING_BY_ID)
                .setServer(server);
        params.setPassword(password);
        params.setNickName(name);
        params.setOpenCamera(openCamera);
        params.setOpenMic(openMic);
        params.setServerType(serverType);
        startCallActivity(activity, params);
    }

    private static void startCallActivity(Context context, CallParams params) {
        Intent intent = new Intent(context, CallActivity.class);
        if (params != null) {
            intent.putExtra(CallActivity.EXTRA_CALL_PARAMS, params);
        }
        // A Context that is not an Activity, such as a service or the application, can start an
        // activity only into a new task; an Activity opens the call screen in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
