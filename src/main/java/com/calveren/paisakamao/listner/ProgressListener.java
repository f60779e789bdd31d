package com.calveren.paisakamao.listner;

/**
 * Interface to handle showing and hiding the progress dialog.
 */
public interface ProgressListener {
    /**
     * Callers may call show and hide repeatedly, as ProgressDialogManager tolerates both.
     */
    void showProgressDialog();
    void hideProgressDialog();
}
