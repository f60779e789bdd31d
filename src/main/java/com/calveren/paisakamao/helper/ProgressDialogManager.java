package com.calveren.paisakamao.helper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calveren.paisakamao.listner.ProgressListener;

/**
 * Shows at most one progress dialog per FragmentManager, found again by its fixed tag.
 */
public class ProgressDialogManager implements ProgressListener {

    private final FragmentManager fragmentManager;

    public ProgressDialogManager(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    @Override
    public void showProgressDialog() {
        // The tag lookup keeps repeated show calls from stacking a second dialog. showNow adds the
        // dialog at once, so that lookup, and one in a hide right after, already finds it.
        if (fragmentManager.findFragmentByTag("ProgressDialogFragment") == null) {
            ProgressDialogFragment dialog = ProgressDialogFragment.newInstance();
            dialog.showNow(fragmentManager, "ProgressDialogFragment");
        }
    }

    @Override
    public void hideProgressDialog() {
        Fragment fragment = fragmentManager.findFragmentByTag("ProgressDialogFragment");
        // Does nothing when no dialog is found. dismissAllowingStateLoss also works after the host
        // has saved its state.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
