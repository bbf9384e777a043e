/*
 * Fills the rows of the member picker, each with a name (plus a suffix for the local user), the
 * first department in localized form, a share-screen marker, a selection tick and a head icon
 * chosen by role and talking state. Selection is single: both select overloads clear the flag on
 * the previous item, mark the new one, remember it in mLastSelectItem and refresh the list.
 */
package com.lanvilio.callscreen.layerctrl;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.base.CommonAdapter;
import com.lanvilio.callscreen.R;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.common.data.MeetMember;
import com.lanvilio.common.data.MeetingSession;

import java.util.List;

public class SelectMemberAdapter extends CommonAdapter<MeetMember> {

    /**
     * Reference to the member last marked selected, null until the first select. Its flag is
     * cleared on the next select.
     */
    private MeetMember mLastSelectItem;

    public SelectMemberAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.tk_layctrl_member_item, parent, false);
            holder = new ChildHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.member_icon);
            holder.name = (TextView) convertView.findViewById(R.id.member_name);
            holder.depart = (TextView) convertView.findViewById(R.id.member_depart);
            holder.select = (ImageView) convertView.findViewById(R.id.member_select);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        MeetMember meetMember = getItem(position);
        // The suffix is appended from a string resource when isMe matches the member against the
        // cached session's own staff id.
        if(isMe(meetMember)) {
            String strMe = mContext.getResources().getString(R.string.tk_layctrl_me);
            holder.name.setText(meetMember.name + strMe);
        } else {
            holder.name.setText(meetMember.name);
        }

        // Only the first department is shown, localized through its i18nKey. When there is none
        // the text is set to empty, which clears whatever a recycled row showed.
        if (meetMember.depart != null && meetMember.depart.size() > 0) {
            String departmentName = ContactManager.localizeDepartName(meetMember.depart.get(0).name,
                    meetMember.depart.get(0).i18nKey);
            holder.depart.setText(departmentName);
        } else {
            holder.depart.setText("");
        }

        // The marker appears only when the member both shares video and sends it. The zeros clear
        // it from recycled rows.
        if (meetMember.shareVideo && meetMember.shareSend){
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tk_item_share_screen, 0);
        } else {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The tick follows the member's own selected flag, which the select methods maintain.
        holder.select.setVisibility(meetMember.isSelected()?View.VISIBLE:View.GONE);

        updateHeadIcon(holder, meetMember);
        return convertView;
    }

    public void select(int position) {
        MeetMember item = getItem(position);
        // A null item changes no selection, but the list is still refreshed.
        if (null != item) {
            if (null != mLastSelectItem) {
                mLastSelectItem.setSelected(false);
            }
            item.setSelected(true);

            mLastSelectItem = item;
        }
        notifyDataSetChanged();
    }

    public void select(MeetMember meetMember) {
        List<MeetMember> itemList = getDataList();

        for (MeetMember item : itemList) {
            // Matches on number, so each item's number must be non-null. The first match wins, and
            // if nothing matches, the previous selection stays.
            if (null != item && item.number.equals(meetMember.number)) {
                if (null != mLastSelectItem) {
                    mLastSelectItem.setSelected(false);
                }
                item.setSelected(true);

                mLastSelectItem = item;
                break;
            }
        }

        notifyDataSetChanged();
    }

    private void updateHeadIcon(ChildHolder holder, MeetMember meetMember) {
        // Presenter or guest, lecturer or not, and talking or not together pick one of eight
        // drawables.
        if(meetMember.isPresenter()) {
            if(meetMember.isTalking) {
                holder.icon.setImageResource(meetMember.lecturer ?
                        R.drawable.tk_member_presenter_lecture_talking_bg : R.drawable.tk_member_presenter_talking_bg);
                ((Animatable) holder.icon.getDrawable()).start();
            } else {
                holder.icon.setImageResource(meetMember.lecturer ?
                        R.drawable.tk_member_presenter_lecture_talking_1 : R.drawable.tk_member_presenter_talking_1);
            }
        } else {
            if(meetMember.isTalking) {
                holder.icon.setImageResource(meetMember.lecturer ?
                        R.drawable.tk_member_guest_lecture_talking_bg : R.drawable.tk_member_guest_talking_bg);
                ((Animatable) holder.icon.getDrawable()).start();
            } else {
                holder.icon.setImageResource(meetMember.lecturer ?
                        R.drawable.tk_member_guest_lecture_talking_1 : R.drawable.tk_member_guest_talking_1);
            }
        }
    }

    private boolean isMe(MeetMember meetMember) {
        CallSession callSession = CallManager.getInstance().getCacheSession();
        boolean isMe = false;
        // With no cached session, no meeting info or no staff id on the member, the member counts
        // as not being the local user.
        if(callSession != null) {
            MeetingSession ysMeetingInfo = callSession.getMeetingInfo();
            if(ysMeetingInfo != null && meetMember.staffId != null) {
                isMe = meetMember.staffId.equals(ysMeetingInfo.mMe.mStaffId);
            }
        }
        return isMe;
    }

    protected class ChildHolder {
        ImageView icon;
        TextView name;
        TextView depart;
        ImageView select;
    }
}
