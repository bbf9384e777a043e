/*
 * The apply button opens the system page for this app's overlay permission and reports button 0 to
 * the sheet's listener. It then closes the sheet as a choice. Cancel closes it as a cancel, which
 * the listener hears through onDismiss.
 */
package com.lanvilio.callscreen.sheet;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilio.callscreen.R;

/**
 * Asks for the permission to draw over other apps, which the floating window of a minimized call
 * needs, and opens its settings page.
 */
public class PopPermissionApplySheet extends BaseSheet {

    @Override
    protected View onCreatePanel(LayoutInflater inflater, ViewGroup parent) {
        View panel = inflater.inflate(R.layout.tk_sheet_permission, parent, false);
        panel.findViewById(R.id.tk_permission_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package URI opens the settings page for this app in particular.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                startActivity(intent);
                // onOtherButtonClick comes before dismiss, so the listener hears the choice first
                // and then onDismiss with isCancel false.
                if (getActionSheetListener() != null) {
                    getActionSheetListener().onOtherButtonClick(PopPermissionApplySheet.this, 0);
                }
                dismiss(false);
            }
        });
        panel.findViewById(R.id.tk_permission_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts like a tap beside the panel: the listener gets onDismiss with isCancel
                // true.
                dismiss(true);
            }
        });
        return panel;
    }
}
