/*
 * Shows a titled list dialog with two picture sources and reports the tapped label to a registered
 * listener. The listener must be set through setIPicModeSelectListener before the user taps; with
 * none set, a tap only closes the dialog. The listener is a plain field, so a fragment the system
 * recreates starts without one.
 */
package com.calveren.paisakamao.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class PicModeSelectDialogFragment extends DialogFragment {
    private IPicModeSelectListener iPicModeSelectListener;
    private static final String[] PIC_MODES = new String[]{"Camera", "Gallery"};

    public interface IPicModeSelectListener {
        void onPicModeSelected(final String mode);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Select Picture Mode")
                .setItems(PIC_MODES, (dialog, which) -> {
                    if (iPicModeSelectListener != null) {
                        // which is the tapped row index, 0 or 1, so it indexes PIC_MODES directly.
                        iPicModeSelectListener.onPicModeSelected(PIC_MODES[which]);
                    }
                });
        return builder.create();
    }

    public void setIPicModeSelectListener(@NonNull IPicModeSelectListener listener) {
        iPicModeSelectListener = listener;
    }
}
