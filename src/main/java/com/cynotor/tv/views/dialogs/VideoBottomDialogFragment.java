/*
 * A bottom-sheet picker for video quality with five rows (auto, low, basic, high, ultra), each
 * with a label and a check mark. On view creation it opens the "com.cynotor.tv.player" shared
 * preferences, shows only as many rows as UtilSessionPlayer.getQualityLength reports, and marks
 * the row matching UtilSessionPlayer.getVideoQuality. The selected row is kept in qualityState and
 * drawn as a bold label with a visible check mark, while every other row gets a regular label and
 * an invisible check. A tap on an unselected row moves the selection and notifies that row's
 * listener. Saving the choice is left to the listener.
 */
package com.cynotor.tv.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynotor.tv.R;
import com.cynotor.tv.utils.UtilSessionPlayer;

public class VideoBottomDialogFragment extends BottomSheetDialogFragment {

    /**
     * Codes for the five rows, stored in qualityState. Each code is compared only for equality, so
     * its number carries no meaning beyond telling the rows apart.
     */
    private static int QUALITY_AUTO = 0;
    private static int QUALITY_LOW = 1;
    private static int QUALITY_BASIC = 2;
    private static int QUALITY_HIGH = 3;
    private static int QUALITY_ULTRA = 4;

    private RelativeLayout relAuto;
    private RelativeLayout relLow;
    private RelativeLayout relBasic;
    private RelativeLayout relHigh;
    private RelativeLayout relUltra;

    private TextView tvAuto;
    private TextView tvLow;
    private TextView tvBasic;
    private TextView tvHigh;
    private TextView tvUltra;

    private ImageView ivCheckAuto;
    private ImageView ivCheckLow;
    private ImageView ivCheckBasic;
    private ImageView ivCheckHigh;
    private ImageView ivCheckUltra;

    /**
     * Starts at 0, which equals QUALITY_AUTO, so auto counts as selected until initView reads the
     * saved value. Each click handler compares against this field to ignore taps on the row that
     * is already selected.
     */
    private int qualityState = 0;

    private Typeface typefaceBold;
    private Typeface typefaceRegular;

    /**
     * Opened in onCreateView before initView runs, because initView reads both the number of rows
     * and the saved quality from it.
     */
    private SharedPreferences prefPlayer;

    private OnAutomaticClickListener automaticClickListener;
    private OnLowClickListener lowClickListener;
    private OnBasicClickListener basicClickListener;
    private OnHighClickListener highClickListener;
    private OnUltraClickListener ultraClickListener;

    private OnDismissListener dismissListener;
    private OnCancelListener cancelListener;

    public static VideoBottomDialogFragment newInstance(){
        return new VideoBottomDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_videoquality, container, false);
        // getActivity() is used here, so the fragment must be attached to an activity when its
        // view is created.
        prefPlayer = getActivity().getSharedPreferences("com.cynotor.tv.player", Context.MODE_PRIVATE);
        initView(dialogView);
        return dialogView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Same as the login sheet: when the dialog is shown, the design library's bottom-sheet
        // container is found and set to STATE_EXPANDED, so all visible quality rows appear at once
        // without dragging the sheet up.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog bsd = (BottomSheetDialog) dialog;

                FrameLayout bottomSheet = (FrameLayout) bsd.findViewById(android.support.design.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    /**
     * The steps run in order: bind views, load fonts, draw auto as the default selection, hide
     * rows beyond the available count, override the selection from the saved quality, then attach
     * click handlers. The handlers are attached last, so none of the setup steps triggers a
     * listener.
     */
    private void initView(View view){
        relAuto = (RelativeLayout) view.findViewById(R.id.rel_automatic);
        relLow = (RelativeLayout) view.findViewById(R.id.rel_low);
        relBasic = (RelativeLayout) view.findViewById(R.id.rel_basic);
        relHigh = (RelativeLayout) view.findViewById(R.id.rel_high);
        relUltra = (RelativeLayout) view.findViewById(R.id.rel_ultra);

        tvAuto = (TextView) view.findViewById(R.id.tv_automatic);
        tvLow = (TextView) view.findViewById(R.id.tv_low);
        tvBasic = (TextView) view.findViewById(R.id.tv_basic);
        tvHigh = (TextView) view.findViewById(R.id.tv_high);
        tvUltra = (TextView) view.findViewById(R.id.tv_ultra);

        ivCheckAuto = (ImageView) view.findViewById(R.id.iv_check_automatic);
        ivCheckLow = (ImageView) view.findViewById(R.id.iv_check_low);
        ivCheckBasic = (ImageView) view.findViewById(R.id.iv_check_basic);
        ivCheckHigh = (ImageView) view.findViewById(R.id.iv_check_high);
        ivCheckUltra = (ImageView) view.findViewById(R.id.iv_check_ultra);

        // Both fonts come from app resources through ResourcesCompat, which also works on API
        // levels without native font resources. They are loaded once here and shared by the setup
        // code and all five click handlers.
        typefaceBold = ResourcesCompat.getFont(this.getContext(), R.font.nunito_semibold);
        typefaceRegular = ResourcesCompat.getFont(this.getContext(), R.font.nunito_regular);

        // Default look with auto selected. It stays in place if the saved quality string matches
        // none of the five names below.
        tvAuto.setTypeface(typefaceBold);
        tvLow.setTypeface(typefaceRegular);
        tvBasic.setTypeface(typefaceRegular);
        tvHigh.setTypeface(typefaceRegular);
        tvUltra.setTypeface(typefaceRegular);

        ivCheckAuto.setVisibility(View.VISIBLE);
        ivCheckLow.setVisibility(View.INVISIBLE);
        ivCheckBasic.setVisibility(View.INVISIBLE);
        ivCheckHigh.setVisibility(View.INVISIBLE);
        ivCheckUltra.setVisibility(View.INVISIBLE);

        // Rows are shown from the top, so a smaller count hides the higher qualities first. For
        // example, a count of 3 shows auto, low and basic and sets high and ultra to GONE, so they
        // take no space in the sheet. A count above 5 shows all five rows.
        int qualityLength = UtilSessionPlayer.getQualityLength(prefPlayer);

        if(qualityLength > 5){
            relAuto.setVisibility(View.VISIBLE);
            relLow.setVisibility(View.VISIBLE);
            relBasic.setVisibility(View.VISIBLE);
            relHigh.setVisibility(View.VISIBLE);
            relUltra.setVisibility(View.VISIBLE);
        } else if(qualityLength == 4){
            relAuto.setVisibility(View.VISIBLE);
            relLow.setVisibility(View.VISIBLE);
            relBasic.setVisibility(View.VISIBLE);
            relHigh.setVisibility(View.VISIBLE);
            relUltra.setVisibility(View.GONE);
        } else if(qualityLength == 3){
            relAuto.setVisibility(View.VISIBLE);
            relLow.setVisibility(View.VISIBLE);
            relBasic.setVisibility(View.VISIBLE);
            relHigh.setVisibility(View.GONE);
            relUltra.setVisibility(View.GONE);
        } else if(qualityLength == 2){
            relAuto.setVisibility(View.VISIBLE);
            relLow.setVisibility(View.VISIBLE);
            relBasic.setVisibility(View.GONE);
            relHigh.setVisibility(View.GONE);
            relUltra.setVisibility(View.GONE);
        } else if(qualityLength == 1){
            relAuto.setVisibility(View.VISIBLE);
            relLow.setVisibility(View.GONE);
            relBasic.setVisibility(View.GONE);
            relHigh.setVisibility(View.GONE);
            relUltra.setVisibility(View.GONE);
        }

        // The saved string is compared case-sensitively with "auto", "low", "basic", "high" and
        // "ultra". A match sets qualityState and redraws the fonts and check marks for that row.
        // No listener is called here, so reopening the sheet does not report a change.
        String qualityType = UtilSessionPlayer.getVideoQuality(prefPlayer);

        // Selection is not checked against row visibility, so a saved quality whose row was just
        // set to GONE still becomes qualityState.
        if(qualityType.equals("auto")){
            qualityState = QUALITY_AUTO;
            tvAuto.setTypeface(typefaceBold);
            tvLow.setTypeface(typefaceRegular);
            tvBasic.setTypeface(typefaceRegular);
            tvHigh.setTypeface(typefaceRegular);
            tvUltra.setTypeface(typefaceRegular);

            ivCheckAuto.setVisibility(View.VISIBLE);
            ivCheckLow.setVisibility(View.INVISIBLE);
            ivCheckBasic.setVisibility(View.INVISIBLE);
            ivCheckHigh.setVisibility(View.INVISIBLE);
            ivCheckUltra.setVisibility(View.INVISIBLE);
        } else if(qualityType.equals("low")){
            qualityState = QUALITY_LOW;
            tvAuto.setTypeface(typefaceRegular);
            tvLow.setTypeface(typefaceBold);
            tvBasic.setTypeface(typefaceRegular);
            tvHigh.setTypeface(typefaceRegular);
            tvUltra.setTypeface(typefaceRegular);

            ivCheckAuto.setVisibility(View.INVISIBLE);
            ivCheckLow.setVisibility(View.VISIBLE);
            ivCheckBasic.setVisibility(View.INVISIBLE);
            ivCheckHigh.setVisibility(View.INVISIBLE);
            ivCheckUltra.setVisibility(View.INVISIBLE);
        } else if(qualityType.equals("basic")){
            qualityState = QUALITY_BASIC;
            tvAuto.setTypeface(typefaceRegular);
            tvLow.setTypeface(typefaceRegular);
            tvBasic.setTypeface(typefaceBold);
            tvHigh.setTypeface(typefaceRegular);
            tvUltra.setTypeface(typefaceRegular);

            ivCheckAuto.setVisibility(View.INVISIBLE);
            ivCheckLow.setVisibility(View.INVISIBLE);
            ivCheckBasic.setVisibility(View.VISIBLE);
            ivCheckHigh.setVisibility(View.INVISIBLE);
            ivCheckUltra.setVisibility(View.INVISIBLE);
        } else if(qualityType.equals("high")){
            qualityState = QUALITY_HIGH;
            tvAuto.setTypeface(typefaceRegular);
            tvLow.setTypeface(typefaceRegular);
            tvBasic.setTypeface(typefaceRegular);
            tvHigh.setTypeface(typefaceBold);
            tvUltra.setTypeface(typefaceRegular);

            ivCheckAuto.setVisibility(View.INVISIBLE);
            ivCheckLow.setVisibility(View.INVISIBLE);
            ivCheckBasic.setVisibility(View.INVISIBLE);
            ivCheckHigh.setVisibility(View.VISIBLE);
            ivCheckUltra.setVisibility(View.INVISIBLE);
        } else if(qualityType.equals("ultra")){
            qualityState = QUALITY_ULTRA;
            tvAuto.setTypeface(typefaceRegular);
            tvLow.setTypeface(typefaceRegular);
            tvBasic.setTypeface(typefaceRegular);
            tvHigh.setTypeface(typefaceRegular);
            tvUltra.setTypeface(typefaceBold);

            ivCheckAuto.setVisibility(View.INVISIBLE);
            ivCheckLow.setVisibility(View.INVISIBLE);
            ivCheckBasic.setVisibility(View.INVISIBLE);
            ivCheckHigh.setVisibility(View.INVISIBLE);
            ivCheckUltra.setVisibility(View.VISIBLE);
        }

        // Tapping auto while it is already selected does nothing at all, so the listener fires
        // only on a real change. Otherwise the selection is redrawn with auto bold and checked and
        // the other four rows plain and unchecked, then the auto listener is told. Example: with
        // qualityState at QUALITY_HIGH, a tap sets it to QUALITY_AUTO, swaps the fonts and check
        // marks, and calls automaticClickListener.
        relAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(qualityState != QUALITY_AUTO){
                    qualityState = QUALITY_AUTO;
                    tvAuto.setTypeface(typefaceBold);
                    tvLow.setTypeface(typefaceRegular);
                    tvBasic.setTypeface(typefaceRegular);
                    tvHigh.setTypeface(typefaceRegular);
                    tvUltra.setTypeface(typefaceRegular);

                    ivCheckAuto.setVisibility(View.VISIBLE);
                    ivCheckLow.setVisibility(View.INVISIBLE);
                    ivCheckBasic.setVisibility(View.INVISIBLE);
                    ivCheckHigh.setVisibility(View.INVISIBLE);
                    ivCheckUltra.setVisibility(View.INVISIBLE);

                    // The state and display change before the listener is called, so the listener
                    // sees the new selection even when none is set. The sheet is not dismissed
                    // here.
                    if(automaticClickListener != null) {
                        automaticClickListener.onItemClick(v);
                    }
                }
            }
        });

        // Same pattern for low: no effect if low is already selected, otherwise select low,
        // redraw, then notify lowClickListener if set.
        relLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(qualityState != QUALITY_LOW){
                    qualityState = QUALITY_LOW;
                    tvAuto.setTypeface(typefaceRegular);
                    tvLow.setTypeface(typefaceBold);
                    tvBasic.setTypeface(typefaceRegular);
                    tvHigh.setTypeface(typefaceRegular);
                    tvUltra.setTypeface(typefaceRegular);

                    ivCheckAuto.setVisibility(View.INVISIBLE);
                    ivCheckLow.setVisibility(View.VISIBLE);
                    ivCheckBasic.setVisibility(View.INVISIBLE);
                    ivCheckHigh.setVisibility(View.INVISIBLE);
                    ivCheckUltra.setVisibility(View.INVISIBLE);

                    if(lowClickListener != null) {
                        lowClickListener.onItemClick(v);
                    }
                }
            }
        });

        // Same pattern for basic, notifying basicClickListener only when the selection actually
        // moves to basic.
        relBasic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(qualityState != QUALITY_BASIC){
                    qualityState = QUALITY_BASIC;
                    tvAuto.setTypeface(typefaceRegular);
                    tvLow.setTypeface(typefaceRegular);
                    tvBasic.setTypeface(typefaceBold);
                    tvHigh.setTypeface(typefaceRegular);
                    tvUltra.setTypeface(typefaceRegular);

                    ivCheckAuto.setVisibility(View.INVISIBLE);
                    ivCheckLow.setVisibility(View.INVISIBLE);
                    ivCheckBasic.setVisibility(View.VISIBLE);
                    ivCheckHigh.setVisibility(View.INVISIBLE);
                    ivCheckUltra.setVisibility(View.INVISIBLE);

                    if(basicClickListener != null) {
                        basicClickListener.onItemClick(v);
                    }
                }
            }
        });

        // Same pattern for high, notifying highClickListener only when the selection actually
        // moves to high.
        relHigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(qualityState != QUALITY_HIGH){
                    qualityState = QUALITY_HIGH;
                    tvAuto.setTypeface(typefaceRegular);
                    tvLow.setTypeface(typefaceRegular);
                    tvBasic.setTypeface(typefaceRegular);
                    tvHigh.setTypeface(typefaceBold);
                    tvUltra.setTypeface(typefaceRegular);

                    ivCheckAuto.setVisibility(View.INVISIBLE);
                    ivCheckLow.setVisibility(View.INVISIBLE);
                    ivCheckBasic.setVisibility(View.INVISIBLE);
                    ivCheckHigh.setVisibility(View.VISIBLE);
                    ivCheckUltra.setVisibility(View.INVISIBLE);

                    if(highClickListener != null) {
                        highClickListener.onItemClick(v);
                    }
                }
            }
        });

        // Same pattern for ultra, notifying ultraClickListener only when the selection actually
        // moves to ultra.
        relUltra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(qualityState != QUALITY_ULTRA){
                    qualityState = QUALITY_ULTRA;
                    tvAuto.setTypeface(typefaceRegular);
                    tvLow.setTypeface(typefaceRegular);
                    tvBasic.setTypeface(typefaceRegular);
                    tvHigh.setTypeface(typefaceRegular);
                    tvUltra.setTypeface(typefaceBold);

                    ivCheckAuto.setVisibility(View.INVISIBLE);
                    ivCheckLow.setVisibility(View.INVISIBLE);
                    ivCheckBasic.setVisibility(View.INVISIBLE);
                    ivCheckHigh.setVisibility(View.INVISIBLE);
                    ivCheckUltra.setVisibility(View.VISIBLE);

                    if(ultraClickListener != null) {
                        ultraClickListener.onItemClick(v);
                    }
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first so the fragment finishes its own dismissal before the caller's callback
        // runs. This is reached both after a cancel and after a programmatic dismiss.
        super.onDismiss(dialog);
        if(dismissListener != null){
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reported separately from dismissal so a caller can tell a user cancel apart from any
        // other close. onDismiss still follows and fires its own callback.
        super.onCancel(dialog);
        if(cancelListener != null){
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * Each setter replaces one callback. Click listeners are read only when a tap happens, so they
     * may be set before or after the view exists. Passing null turns off notification for that
     * row.
     */
    public void setOnAutomaticClickListener(OnAutomaticClickListener automaticClickListener){
        this.automaticClickListener = automaticClickListener;
    }

    public void setOnLowClickListener(OnLowClickListener lowClickListener){
        this.lowClickListener = lowClickListener;
    }

    public void setOnBasicClickListener(OnBasicClickListener basicClickListener){
        this.basicClickListener = basicClickListener;
    }

    public void setOnHighClickListener(OnHighClickListener highClickListener){
        this.highClickListener = highClickListener;
    }

    public void setOnUltraClickListener(OnUltraClickListener ultraClickListener){
        this.ultraClickListener = ultraClickListener;
    }

    public void setOnDismissListener(OnDismissListener dismissListener){
        this.dismissListener = dismissListener;
    }

    public void setOnCancelListener(OnCancelListener cancelListener){
        this.cancelListener = cancelListener;
    }

    /**
     * These write straight to the row views bound in initView. Before onCreateView has run, those
     * fields are null and the call throws NullPointerException. A call made after initView
     * overrides the visibility chosen from the quality count.
     */
    public void setAutoVisibility(int visibility){
        relAuto.setVisibility(visibility);
    }

    public void setLowVisibility(int visibility){
        relLow.setVisibility(visibility);
    }

    public void setBasicVisibility(int visibility){
        relBasic.setVisibility(visibility);
    }

    public void setHighVisibility(int visibility){
        relHigh.setVisibility(visibility);
    }

    public void setUltraVisibility(int visibility){
        relUltra.setVisibility(visibility);
    }

    /**
     * Five single-method interfaces share the same shape, one per row, so each row's tap can go to
     * a different handler. The View passed in is the tapped row.
     */
    public interface OnAutomaticClickListener{
        void onItemClick(View v);
    }

    public interface OnLowClickListener{
        void onItemClick(View v);
    }

    public interface OnBasicClickListener{
        void onItemClick(View v);
    }

    public interface OnHighClickListener{
        void onItemClick(View v);
    }

    public interface OnUltraClickListener{
        void onItemClick(View v);
    }

    /**
     * Carry the dialog through from onDismiss and onCancel.
     */
    public interface OnDismissListener{
        void onDismiss(DialogInterface dialog);
    }

    public interface OnCancelListener{
        void onCancel(DialogInterface dialog);
    }

}
