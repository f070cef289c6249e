/*
 * Stops the text-selection action mode for an InputEditText: onCreateActionMode returns false, so
 * the mode never starts and no copy or paste bar is shown.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

final class EmptyActionModeCallback implements ActionMode.Callback {

    private InputEditText owner;

    EmptyActionModeCallback(InputEditText widget) {
        this.owner = widget;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menu) {
        // False reports the menu item click as not handled.
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

}
