package com.lanvilio.callscreen.sheet;

import android.content.res.Resources;

import com.lanvilio.callscreen.R;
import com.lanvilio.common.CallManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The talking screen's "more" menu. Its items follow the call: the keypad in a plain call, the
 * member list and the message list in a meeting, the layout control for a meeting's presenter or
 * creator, and minimize always. Tags: 0 keypad, 1 minimize, 2 members, 4 layout control, 5 messages.
 */
public class MoreMenuSheet extends PopMenuSheet {
    public static MoreMenuSheet newInstance(int columns, Resources resources) {
        MoreMenuSheet sheet = new MoreMenuSheet();
        sheet.mColumns = columns;
        return sheet;
    }

    @Override
    protected List<MenuItem> getMenuItems() {
        Resources resources = getResources();
        CallManager callManager = CallManager.getInstance();
        List<MenuItem> items = new ArrayList<>();
        if (!callManager.isMeeting()) {
            items.add(new MenuItem(0, resources.getString(R.string.tk_more_dtmf)));
        }
        items.add(new MenuItem(1, resources.getString(R.string.tk_more_minimize)));
        if (callManager.isMeeting()) {
            items.add(new MenuItem(2, resources.getString(R.string.tk_more_members)));
            items.add(new MenuItem(5, resources.getString(R.string.tk_more_messages)));
            if (callManager.isPresenter() || callManager.isMeetCreator()) {
                items.add(new MenuItem(4, resources.getString(R.string.tk_more_layer_control)));
            }
        }
        return items;
    }
}
