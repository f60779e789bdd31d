/*
 * A dialog that only shows the progress layout and cannot be cancelled by the user, so only a
 * dismiss call from code removes it. It must be created through newInstance to get that behaviour.
 * A copy that Android re-creates from saved state removes itself straight away.
 */
package com.calveren.paisakamao.helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calveren.paisakamao.R;

/**
 * The progress dialog that ProgressDialogManager shows and dismisses by its tag.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance() {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        // Turns off back presses and outside taps. A plain constructor call would leave the dialog
        // cancellable.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored with a re-created screen, it would wait for a request of the old one and never
        // be hidden, so it goes at once.
        if (savedInstanceState != null) dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Passes false for attachToRoot because the dialog attaches the view itself.
        return inflater.inflate(R.layout.fragment_progress_dialog, container, false);
    }
}
