/*
 * Shows a logout confirmation bottom sheet: the logout button sends a local broadcast, and the two
 * close controls only dismiss the sheet. The broadcast uses the same action string as the color
 * bet sheet, so a receiver tells the two apart by the IS_SHOW extra, which is "Logout" here.
 */
package com.calveren.paisakamao.bottomsheet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calveren.paisakamao.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetLogout extends BottomSheetDialogFragment {
    public static final String BOTTOM_SHEET_ACTION = "BOTTOM_SHEET_ACTION";

    public ImageView closeIv;
    public AppCompatButton closeBt,logoutBt;

    public Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that is not an Activity fails at once instead of leaving activity
        // null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            throw new IllegalStateException("Context must be an Activity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so the custom theme applies.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottomsheet_logout, container, false);
        initViews(view);
        initListener();

        return view;
    }

    private void initViews(View v) {
        closeIv = v.findViewById(R.id.closeIv);
        closeBt = v.findViewById(R.id.closeBt);
        logoutBt = v.findViewById(R.id.logoutBt);
    }

    private void initListener() {
        closeIv.setOnClickListener(view -> dismiss());
        closeBt.setOnClickListener(view -> dismiss());
        logoutBt.setOnClickListener(view -> {
            // The sheet is dismissed only after the broadcast is sent, and nothing here waits for
            // a receiver to handle it.
            Intent intent = new Intent(BOTTOM_SHEET_ACTION);
            intent.putExtra("IS_SHOW", "Logout");
            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent);
            dismiss();
        });
    }

}
