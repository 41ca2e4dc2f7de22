/*
 * Stand-in for the common module's dialog base: shows even after the host saved its state.
 */
package com.tds.common.widgets.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;

public class SafeDialogFragment extends DialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager.isStateSaved()) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } else {
            super.show(manager, tag);
        }
    }
}
