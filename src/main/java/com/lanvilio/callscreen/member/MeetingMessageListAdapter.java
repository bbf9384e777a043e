/*
 * Feeds a ListView with conference event messages drawn as a timeline, where each row has a time
 * label, a dot, lines above and below, and a localized sentence chosen by the message type.
 * setData copies the caller's list into the adapter's own list and notifies the view, so later
 * changes to the caller's list show only after another setData. getView reuses recycled rows
 * through a ViewHolder kept in the row's tag, then initViewHolder binds the row's time, dot, lines
 * and text from the message at that position.
 */
package com.lanvilio.callscreen.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvilio.callscreen.R;
import com.lanvilio.common.data.ConferenceMessage;
import com.lanvilio.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MeetingMessageListAdapter extends BaseAdapter {

    /**
     * Assigned once in the constructor and only cleared or refilled afterwards, so the same list
     * instance backs every row.
     */
    private List<ConferenceMessage> mMessageDatas;

    /**
     * Used only to resolve string resources; inflation in getView uses the parent's context
     * instead.
     */
    private Context mContext;

    public MeetingMessageListAdapter(Context context) {
        this.mContext = context;
        this.mMessageDatas = new ArrayList<ConferenceMessage>();
    }

    /**
     * A null list is ignored and the current rows stay, while an empty list clears every row;
     * elements are copied, so the argument is not kept.
     */
    public void setData(List<ConferenceMessage> dataList) {
        if (dataList != null) {
            mMessageDatas.clear();
            mMessageDatas.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        if (mMessageDatas != null) {
            mMessageDatas.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mMessageDatas != null ? mMessageDatas.size() : 0;
    }

    @Override
    public ConferenceMessage getItem(int position) {
        // Positions outside 0..size-1 make the list throw IndexOutOfBoundsException.
        return mMessageDatas != null ? mMessageDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a message when setData reorders or
        // replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflate only when there is no recycled row; attachToRoot is false because the ListView
        // adds the row itself.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(R.layout.tk_adapter_message_alarm, parent, false);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_message_time);
            viewHolder.message = (TextView) convertView.findViewById(R.id.tv_message_content);
            viewHolder.dot = (TextView) convertView.findViewById(R.id.tv_time_dot);
            viewHolder.upline = convertView.findViewById(R.id.up_line);
            viewHolder.downline = convertView.findViewById(R.id.down_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Binding runs for new and recycled rows alike, since a recycled row still shows the
        // values of its previous message.
        initViewHolder(viewHolder, position);

        return convertView;
    }

    private void initViewHolder(ViewHolder viewHolder, int pos) {
        final ConferenceMessage currentMsg = mMessageDatas.get(pos);
        // The time text is set even on rows that hide it.
        viewHolder.time.setText(TimeUtils.getTime(currentMsg.getBornTime()));

        // INVISIBLE keeps the time label's space in the layout while GONE removes the dot
        // entirely.
        if (currentMsg.isHeaderTime()) {
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.dot.setVisibility(View.VISIBLE);
        } else {
            viewHolder.time.setVisibility(View.INVISIBLE);
            viewHolder.dot.setVisibility(View.GONE);
        }

        // The first row hides its upper line and the last hides its lower one, so the timeline
        // starts and ends at the outer rows; with three rows, row 0 hides the up line, row 1 shows
        // both and row 2 hides the down line. A single row matches the first branch, so its down
        // line stays visible.
        if (pos == 0) {
            viewHolder.upline.setVisibility(View.INVISIBLE);
            viewHolder.downline.setVisibility(View.VISIBLE);
        } else if (pos == mMessageDatas.size() - 1) {
            viewHolder.upline.setVisibility(View.VISIBLE);
            viewHolder.downline.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.upline.setVisibility(View.VISIBLE);
            viewHolder.downline.setVisibility(View.VISIBLE);
        }

        // Types not listed below leave the row text empty.
        String message = "";
        // A switch on a null String throws NullPointerException; the fragment drops messages with
        // a null type before they reach setData.
        switch (currentMsg.getMsgType()) {
            case "joinConf":
                message = mContext.getString(R.string.tk_message_type_join_conf, currentMsg.getName());
                break;
            case "leaveConf":
                message = mContext.getString(R.string.tk_message_type_leave_conf, currentMsg.getName());
                break;
            case "mutedByModerator":
                message = mContext.getString(R.string.tk_message_type_muted_by_moderator);
                break;
            case "unmutedByModerator":
                message = mContext.getString(R.string.tk_message_type_unmuted_by_moderator);
                break;
            case "speakingBeAllowed":
                message = mContext.getString(R.string.tk_message_type_speaking_allowed);
                break;
            case "speakingBeRefused":
                message = mContext.getString(R.string.tk_message_type_speaking_refused);
                break;
            case "cancelledSpeaking":
                message = mContext.getString(R.string.tk_message_type_cancel_speaking);
                break;
            case "sendingSpeaking":
                message = mContext.getString(R.string.tk_message_type_sending_speaking);
                break;
            case "confEndedByModerator":
                message = mContext.getString(R.string.tk_message_type_conf_end_by_moderator);
                break;
            case "setAsModerator":
                message = mContext.getString(R.string.tk_message_type_set_as_moderator);
                break;
            case "removedFromConf":
                message = mContext.getString(R.string.tk_message_type_remove_from_conf);
                break;
            case "blockedByModerator":
                message = mContext.getString(R.string.tk_message_type_block_by_moderator);
                break;
            case "unblockedByModerator":
                message = mContext.getString(R.string.tk_message_type_unblock_by_moderator);
                break;
            case "inviteFailed":
                // Each listed code appends a comma and a code-specific reason to the base
                // invite-failed sentence, so 40007 gives the base sentence plus the timeout text;
                // any other code shows the base sentence alone.
                switch (Integer.valueOf(currentMsg.getErrorCode())) {
                    case 40001:
                        message = mContext.getString(R.string.tk_message_type_invite_failed, currentMsg.getName()) + ", " + mContext.getString(R.string.tk_inivite_error_40001, currentMsg.getName());
                        break;
                    case 400091:
                        message = mContext.getString(R.string.tk_message_type_invite_failed, currentMsg.getName()) + ", " + mContext.getString(R.string.tk_inivite_error_400091, currentMsg.getName());
                        break;
                    case 40004:
                        message = mContext.getString(R.string.tk_message_type_invite_failed, currentMsg.getName()) + ", " + mContext.getString(R.string.tk_inivite_error_40004, currentMsg.getName());
                        break;
                    case 400092:
                        message = mContext.getString(R.string.tk_message_type_invite_failed, currentMsg.getName()) + ", " + mContext.getString(R.string.tk_inivite_error_400092, currentMsg.getName());
                        break;
                    case 40006:
                        message = mContext.getString(R.string.tk_message_type_invite_failed, currentMsg.getName()) + ", " + mContext.getString(R.string.tk_inivite_error_40006, currentMsg.getName());
                        break;
                    case 400093:
                        message = mContext.getString(R.string.tk_message_type_invite_failed, currentMsg.getName()) + ", " + mContext.getString(R.string.tk_inivite_error_400093, currentMsg.getName());
                        break;
                    case 40007:
                        message = mContext.getString(R.string.tk_message_type_invite_failed, currentMsg.getName()) + ", " + mContext.getString(R.string.tk_inivite_error_timeout, currentMsg.getName());
                        break;
                    default:
                        message = mContext.getString(R.string.tk_message_type_invite_failed, currentMsg.getName());
                }
                break;
            case "invitedToConf":
                message = mContext.getString(R.string.tk_message_type_invited_to_conf, currentMsg.getName());
                break;
            case "lecturerBeCancelled":
                message = mContext.getString(R.string.tk_message_type_lecturer_cancel);
                break;
            case "setAsLecturer":
                message = mContext.getString(R.string.tk_message_type_set_as_lecturer);
                break;
            case "setAsGuest":
                message = mContext.getString(R.string.tk_message_type_set_as_guest);
                break;
        }
        viewHolder.message.setText(message);
    }

    /**
     * Holds the row's child views so each recycled row is bound without repeating findViewById.
     */
    private static class ViewHolder {
        TextView dot;
        TextView time;
        TextView message;
        View upline;
        View downline;
    }
}
