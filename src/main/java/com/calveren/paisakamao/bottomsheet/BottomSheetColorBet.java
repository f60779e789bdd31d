/*
 * Shows a bottom sheet where the user predicts red or green for a contest and reports the choice
 * through a local broadcast. The constructor's arguments are read back in onCreate. onCreateView
 * then binds the views, attaches the click handlers and sets the starting card state, in that
 * order, because the listeners and bindData both use the bound views. The remark argument picks
 * the mode: when it equals the upcoming string, taps set the first participant's color; otherwise
 * the caller fixes the first color and taps set the second participant's color. Confirm sends one
 * intent under BOTTOM_SHEET_ACTION that carries the chosen codes and the contest values.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.helper.AppConstant;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.MessageFormat;

public class BottomSheetColorBet extends BottomSheetDialogFragment {
    /**
     * Action string of the local broadcast sent on confirm; a receiver must register for this
     * exact value to get it.
     */
    public static final String BOTTOM_SHEET_ACTION = "BOTTOM_SHEET_ACTION";
    public CardView greenCv,redCv;
    public TextView redTv,greenTv;
    /**
     * First participant's id, read from the arguments in onCreate and forwarded, with the name and
     * picture string below, only by the broadcast for the non-upcoming mode.
     */
    public int fPartiId;
    public String fPartiName,fPartiPicSt;
    public AppCompatButton closeBt,confirmBt;
    private ImageView closeIv;
    private Activity activity;
    /**
     * Color codes: 0 means nothing chosen, 1 is red, 2 is green. onCreate overwrites this with the
     * caller's value.
     */
    private int fPartiColorCode = 0;
    /**
     * Second participant's color, using the same codes; it is never read from the arguments, so it
     * starts at 0 and is set either by bindData, as the opposite of the first color, or by a tap
     * outside upcoming mode.
     */
    private int sPartiColorCode = 0;
    private String remark,fee,prize;
    private int id;

    public TextView titleTv,bidTv,winTv,contestIdTv,dateTv,statusTv,resultTv;
    private ImageView predictedColorIv;
    private RelativeLayout prevResultLl,statusLyt;


    /** Used by the system to re-create the sheet, which then reads its arguments again. */
    public BottomSheetColorBet() {
    }

    /** The values go into the arguments, so a re-created sheet gets them back. */
    public BottomSheetColorBet(String remark, int id, String fee, String prize,int parti1ColorCode,int fPartiId, String fPartiName, String fPartiPicSt) {
        Bundle args = new Bundle();
        args.putString("remark", remark);
        args.putInt("id", id);
        args.putString("fee", fee);
        args.putString("prize", prize);
        args.putInt("parti1ColorCode", parti1ColorCode);
        args.putInt("fPartiId", fPartiId);
        args.putString("fPartiName", fPartiName);
        args.putString("fPartiPicSt", fPartiPicSt);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stays null when the context is not an Activity; the later color lookups and toasts use
        // this field.
        activity = (context instanceof Activity) ? (Activity) context : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so the custom bottom sheet
        // theme applies.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        // requireArguments throws if the sheet was built with the empty constructor and no
        // arguments were ever set.
        Bundle args = requireArguments();
        remark = args.getString("remark");
        id = args.getInt("id");
        fee = args.getString("fee");
        prize = args.getString("prize");
        // The caller's first color code replaces the default 0; in upcoming mode a value of 0
        // means the user has not chosen yet.
        fPartiColorCode = args.getInt("parti1ColorCode");
        fPartiId = args.getInt("fPartiId");
        fPartiName = args.getString("fPartiName");
        fPartiPicSt = args.getString("fPartiPicSt");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_color_bid, container, false);
        initViews(view);
        initListener();
        bindData();

        return view;
    }



    private void initViews(View v) {
        titleTv = v.findViewById(R.id.titleTv);
        bidTv = v.findViewById(R.id.bidTv);
        winTv = v.findViewById(R.id.winTv);
        redCv = v.findViewById(R.id.redCv);
        greenCv = v.findViewById(R.id.greenCv);
        redTv = v.findViewById(R.id.redTv);
        greenTv = v.findViewById(R.id.greenTv);
        closeIv = v.findViewById(R.id.closeIv);
        closeBt = v.findViewById(R.id.closeBt);
        confirmBt = v.findViewById(R.id.confirmBt);
        contestIdTv = v.findViewById(R.id.contestIdTv);
        dateTv = v.findViewById(R.id.dateTv);
        statusTv = v.findViewById(R.id.statusTv);
        resultTv = v.findViewById(R.id.resultTv);
        predictedColorIv = v.findViewById(R.id.predictedColorIv);
        prevResultLl = v.findViewById(R.id.prevResultLl);
        statusLyt = v.findViewById(R.id.statusLyt);
    }
    private void initListener(){
        // In upcoming mode a red tap records red as the first participant's pick; otherwise it
        // records red for the second participant, and the text marks green as the opponent's.
        // Either way the red card turns full red and the green card turns light.
        redCv.setOnClickListener(v -> {
            if(remark.equals(getString(R.string.upcoming))){
                fPartiColorCode = 1;
                redTv.setText(getString(R.string.predicted_red));
                greenTv.setText(getString(R.string.select_green));
            }else{
                sPartiColorCode = 1;
                redTv.setText(getString(R.string.predicted_red));
                greenTv.setText(getString(R.string.opp_predicted_green));
            }
            redCv.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorRed));
            greenCv.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorGreenLight));
        });
        // Mirrors the red tap with code 2, leaving the green card full and the red card light in
        // both modes.
        greenCv.setOnClickListener(v -> {
            if(remark.equals(getString(R.string.upcoming))){
                fPartiColorCode = 2;
                redTv.setText(getString(R.string.select_red));
                greenTv.setText(getString(R.string.predicted_green));
                redCv.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorRedLight));
                greenCv.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorGreen));
            }else{
                sPartiColorCode = 2;
                redTv.setText(getString(R.string.opp_predicted_red));
                greenTv.setText(getString(R.string.predicted_green));
                redCv.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorRedLight));
                greenCv.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorGreen));
            }

        });
        // Both close controls dismiss the sheet without broadcasting anything.
        closeIv.setOnClickListener(view -> dismiss());
        closeBt.setOnClickListener(view -> dismiss());
        confirmBt.setOnClickListener(view -> {
            // Confirm is refused only when neither code is set. When the first code is 1 or 2,
            // bindData has already set the second one, so confirm passes without any tap.
            if(fPartiColorCode == 0 && sPartiColorCode == 0){
                Toast.makeText(activity,getString(R.string.not_predict_color),Toast.LENGTH_SHORT).show();
            }else{
                dismiss();
                Intent intent = new Intent(BOTTOM_SHEET_ACTION);
                // Upcoming mode sends only the contest values and the first color, while the other
                // branch also sends the first participant's id, name, picture and the second
                // color. Example: remark not upcoming, first code 1, no tap; bindData set the
                // second code to 2, so the intent carries PARTI1_COLOR_CODE 1 and
                // PARTI2_COLOR_CODE 2.
                if(remark.equals(getString(R.string.upcoming))){
                    intent.putExtra("IS_SHOW", remark);
                    intent.putExtra("ID_KEY", id);
                    intent.putExtra("FEE_KEY", fee);
                    intent.putExtra("PRIZE_KEY", prize);
                    intent.putExtra("PARTI1_COLOR_CODE", fPartiColorCode);
                    LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent);
                }else{
                    intent.putExtra("IS_SHOW", remark);
                    intent.putExtra("ID_KEY", id);
                    intent.putExtra("FEE_KEY", fee);
                    intent.putExtra("PRIZE_KEY", prize);
                    intent.putExtra("PARTI1_COLOR_CODE", fPartiColorCode);
                    intent.putExtra("PARTI1_ID_KEY", fPartiId);
                    intent.putExtra("PARTI1_NAME_KEY", fPartiName);
                    intent.putExtra("PARTI1_PIC_KEY", fPartiPicSt);
                    intent.putExtra("PARTI2_COLOR_CODE", sPartiColorCode);
                    LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent);
                }
            }

        });
    }

    private void bindData() {
        // Builds the label, a colon and a space, then the currency sign directly followed by the
        // fee. The prize line below is formatted the same way.
        bidTv.setText(MessageFormat.format("{0}: {1}{2}", getString(R.string.your_bid_amount_is), AppConstant.Config.CURRENCY_SIGN, fee));
        winTv.setText(MessageFormat.format("{0}: {1}{2}", getString(R.string.you_can_win), AppConstant.Config.CURRENCY_SIGN, prize));
        // Picks the starting card state from the codes. With nothing chosen, both cards stay
        // enabled and in full color. A first pick of red or green gives the second participant the
        // other color and dims and disables the card of the first pick. Any other combination dims
        // and disables both cards.
        if (fPartiColorCode == 0 && sPartiColorCode == 0){
            redTv.setText(getString(R.string.select_red));
            greenTv.setText(getString(R.string.select_green));
            redCv.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorRed));
            greenCv.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorGreen));
            redCv.setEnabled(true);
            greenCv.setEnabled(true);
        }else if(fPartiColorCode == 1 && sPartiColorCode == 0){
            // Example: a first code of 1 (red) sets the second code to 2 (green) before any tap,
            // and that value is what the confirm check and the broadcast then see.
            sPartiColorCode = 2;
            redTv.setText(getString(R.string.opp_predicted_red));
            greenTv.setText(getString(R.string.predicted_green));
            redCv.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorRedLight));
            greenCv.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorGreen));
            redCv.setEnabled(false);
            greenCv.setEnabled(true);
        }else if(fPartiColorCode == 2 && sPartiColorCode == 0){
            sPartiColorCode = 1;
            redTv.setText(getString(R.string.predicted_red));
            greenTv.setText(getString(R.string.opp_predicted_green));
            redCv.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorRed));
            greenCv.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorGreenLight));
            redCv.setEnabled(true);
            greenCv.setEnabled(false);
        }else{
            redTv.setText(getString(R.string.predicted_red));
            greenTv.setText(getString(R.string.predicted_green));
            redCv.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorRedLight));
            greenCv.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorGreenLight));
            redCv.setEnabled(false);
            greenCv.setEnabled(false);
        }



    }






}
