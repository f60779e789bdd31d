/*
 * Home screen hub that, once its layout is inflated, wires a share action and three buttons, each
 * of which opens its own game screen. The share action reads the stored username at tap time and
 * passes it with the activity to the share helper.
 */
package com.calveren.paisakamao.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.activity.BreakEggActivity;
import com.calveren.paisakamao.activity.SkillColorActivity;
import com.calveren.paisakamao.activity.TapWinActivity;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;

public class HomeFragment extends Fragment {

    /**
     * Set in onAttach only when the context is an Activity; initListener relies on it.
     */
    private Activity activity;
    private static final String TAG = HomeFragment.class.getSimpleName();
    private View view;
    private LinearLayout referLyt;
    private TextView skillColorTv, breakEggTv, tapWinTv;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        } else {
            Log.e(TAG, "Context is not an Activity!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        initView();
        initListener();
        return view;
    }

    private void initView() {
        referLyt = view.findViewById(R.id.referLyt);
        skillColorTv = view.findViewById(R.id.skillColorTv);
        breakEggTv = view.findViewById(R.id.breakEggTv);
        tapWinTv = view.findViewById(R.id.tapWinTv);
    }

    private void initListener() {
        // With no Activity none of the four listeners are attached, so every control on the screen
        // stays inert.
        if (activity == null) {
            return;
        }

        referLyt.setOnClickListener(v->{
            // Read on each tap, so a username saved after the view was built is still picked up.
            String username = Preferences.getInstance(activity).getString("KEY_USERNAME");
            Function.shareApp(activity,username);
        });

        skillColorTv.setOnClickListener(v->{
            // Each game button starts its screen from this fragment with a plain explicit intent
            // carrying no extras.
            Intent intent = new Intent(activity, SkillColorActivity.class);
            startActivity(intent);
        });

        breakEggTv.setOnClickListener(v->{
            Intent intent = new Intent(activity, BreakEggActivity.class);
            startActivity(intent);
        });

        tapWinTv.setOnClickListener(v->{
            Intent intent = new Intent(activity, TapWinActivity.class);
            startActivity(intent);
        });
    }
}
