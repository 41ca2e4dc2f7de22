/*
 * Stand-in for the common module's notch-aware dialog base: sizes its window from onStart, full
 * screen unless a subclass's setupDialogSize says otherwise.
 */
package com.tds.common.widgets.dialog;

import android.app.Dialog;
import android.view.ViewGroup;

public class FitsNotchScreenDialogFragment extends SafeDialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        setupDialogSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    protected void setupDialogSize(int width, int height) {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(width, height);
        }
    }
}
