/*
 * Presents a bottom sheet for choosing subtitles: off, Bahasa Indonesia or English. initView hides
 * the language rows that the player preferences report as unavailable, then marks the stored
 * choice with a bold label and a check icon. subtitleState holds the current selection; a tap on a
 * different row moves the highlight and notifies that row's host listener, while a tap on the
 * selected row does nothing. A choice leaves the fragment only through those listeners, and
 * dismiss and cancel are forwarded to optional host listeners.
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

public class SubtitleBottomDialogFragment extends BottomSheetDialogFragment {
    private SharedPreferences prefPlayer;

    private Typeface typefaceBold;
    private Typeface typefaceRegular;

    private RelativeLayout relOff;
    private RelativeLayout relBahasa;
    private RelativeLayout relEnglish;
    private TextView tvOff;
    private TextView tvBahasa;
    private TextView tvEnglish;
    private ImageView ivCheckOff;
    private ImageView ivCheckBahasa;
    private ImageView ivCheckEnglish;

    /**
     * Current selection, one of the three constants below; starts at SUBTITLE_OFF to match the
     * default highlight set in initView.
     */
    private int subtitleState=0;

    private OnOffClickListener offClickListener;
    private OnBahasaClickListener bahasaClickListener;
    private OnEnglishClickListener englishClickListener;
    private OnDismissListener dismissListener;
    private OnCancelListener cancelListener;

    /**
     * Selection codes used only for subtitleState; the preferences hold the strings "off", "EN"
     * and "ID" instead.
     */
    private static int SUBTITLE_OFF=0;
    private static int SUBTITLE_BAHASA=1;
    private static int SUBTITLE_ENGLISH=2;

    public SubtitleBottomDialogFragment() {
        // empty constructor required for DialogFragment
    }

    public static SubtitleBottomDialogFragment newInstance() {
        return new SubtitleBottomDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_subtitle, container, false);

        // Loaded before initView, which reads subtitle availability and the stored choice from it.
        prefPlayer=getActivity().getSharedPreferences("com.cynotor.tv.player",Context.MODE_PRIVATE);
        initView(view);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shownDialog) {
                BottomSheetDialog sheetDialog = (BottomSheetDialog) shownDialog;
                // Forces the sheet fully expanded when shown instead of stopping at its peek
                // height.
                FrameLayout bottomSheet = (FrameLayout) sheetDialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    private void initView(View view){
        relOff=(RelativeLayout)view.findViewById(R.id.rel_off);
        relBahasa=(RelativeLayout)view.findViewById(R.id.rel_bahasa);
        relEnglish=(RelativeLayout)view.findViewById(R.id.rel_english);

        tvOff=(TextView)view.findViewById(R.id.tv_off);
        tvBahasa=(TextView)view.findViewById(R.id.tv_bahasa);
        tvEnglish=(TextView)view.findViewById(R.id.tv_english);

        ivCheckOff=(ImageView)view.findViewById(R.id.iv_check_off);
        ivCheckBahasa=(ImageView)view.findViewById(R.id.iv_check_bahasa);
        ivCheckEnglish=(ImageView)view.findViewById(R.id.iv_check_english);

        // Both fonts are loaded once and swapped between rows to mark the selection: semibold for
        // the selected row, regular for the rest.
        typefaceBold= ResourcesCompat.getFont(getContext(),R.font.nunito_semibold);
        typefaceRegular=ResourcesCompat.getFont(getContext(),R.font.nunito_regular);

        // Default look is off selected; it stays in place when the stored value is none of the
        // known codes.
        tvOff.setTypeface(typefaceBold);
        tvBahasa.setTypeface(typefaceRegular);
        tvEnglish.setTypeface(typefaceRegular);

        ivCheckOff.setVisibility(View.VISIBLE);
        ivCheckBahasa.setVisibility(View.INVISIBLE);
        ivCheckEnglish.setVisibility(View.INVISIBLE);

        // Unavailable language rows get GONE rather than INVISIBLE, so they are removed from the
        // layout and leave no gap.
        if(UtilSessionPlayer.hasSubtitleEn(prefPlayer)){
            relEnglish.setVisibility(View.VISIBLE);
        }else {
            relEnglish.setVisibility(View.GONE);
        }
        if(UtilSessionPlayer.hasSubtitleId(prefPlayer)){
            relBahasa.setVisibility(View.VISIBLE);
        }else {
            relBahasa.setVisibility(View.GONE);
        }

        // Example: stored "ID" sets state SUBTITLE_BAHASA (1), bolds the Bahasa label and shows
        // only its check. The codes and state numbers run in different orders: "EN" maps to 2 and
        // "ID" to 1.
        String subtitle = UtilSessionPlayer.getSubtitle(prefPlayer);
        if(subtitle.equals("off")){
            subtitleState=SUBTITLE_OFF;

            tvOff.setTypeface(typefaceBold);
            tvBahasa.setTypeface(typefaceRegular);
            tvEnglish.setTypeface(typefaceRegular);

            ivCheckOff.setVisibility(View.VISIBLE);
            ivCheckBahasa.setVisibility(View.INVISIBLE);
            ivCheckEnglish.setVisibility(View.INVISIBLE);
        }else if(subtitle.equals("EN")){
            subtitleState=SUBTITLE_ENGLISH;

            tvOff.setTypeface(typefaceRegular);
            tvBahasa.setTypeface(typefaceRegular);
            tvEnglish.setTypeface(typefaceBold);

            ivCheckOff.setVisibility(View.INVISIBLE);
            ivCheckBahasa.setVisibility(View.INVISIBLE);
            ivCheckEnglish.setVisibility(View.VISIBLE);
        }else if(subtitle.equals("ID")){
            subtitleState=SUBTITLE_BAHASA;

            tvOff.setTypeface(typefaceRegular);
            tvBahasa.setTypeface(typefaceBold);
            tvEnglish.setTypeface(typefaceRegular);

            ivCheckOff.setVisibility(View.INVISIBLE);
            ivCheckBahasa.setVisibility(View.VISIBLE);
            ivCheckEnglish.setVisibility(View.INVISIBLE);
        }

        relOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without this guard, tapping the already selected row would notify the host again
                // for an unchanged choice.
                if(subtitleState!=SUBTITLE_OFF){
                    subtitleState=SUBTITLE_OFF;

                    // Every handler sets all three fonts and all three checks, so exactly one row
                    // looks selected whatever the previous state was.
                    tvOff.setTypeface(typefaceBold);
                    tvBahasa.setTypeface(typefaceRegular);
                    tvEnglish.setTypeface(typefaceRegular);

                    ivCheckOff.setVisibility(View.VISIBLE);
                    ivCheckBahasa.setVisibility(View.INVISIBLE);
                    ivCheckEnglish.setVisibility(View.INVISIBLE);

                    // The host is told only after the highlight has moved, and only through this
                    // row's listener.
                    if(offClickListener!=null){
                        offClickListener.onItemClick(view);
                    }
                }
            }
        });

        relBahasa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(subtitleState!=SUBTITLE_BAHASA){
                    subtitleState=SUBTITLE_BAHASA;

                    tvOff.setTypeface(typefaceRegular);
                    tvBahasa.setTypeface(typefaceBold);
                    tvEnglish.setTypeface(typefaceRegular);

                    ivCheckOff.setVisibility(View.INVISIBLE);
                    ivCheckBahasa.setVisibility(View.VISIBLE);
                    ivCheckEnglish.setVisibility(View.INVISIBLE);

                    // Same rule as the off row: only a change of selection reaches
                    // bahasaClickListener.
                    if(bahasaClickListener!=null){
                        bahasaClickListener.onItemClick(view);
                    }
                }
            }
        });

        relEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(subtitleState!=SUBTITLE_ENGLISH){
                    subtitleState=SUBTITLE_ENGLISH;

                    tvOff.setTypeface(typefaceRegular);
                    tvBahasa.setTypeface(typefaceRegular);
                    tvEnglish.setTypeface(typefaceBold);

                    ivCheckOff.setVisibility(View.INVISIBLE);
                    ivCheckBahasa.setVisibility(View.INVISIBLE);
                    ivCheckEnglish.setVisibility(View.VISIBLE);

                    // Same rule again: englishClickListener fires only when English was not
                    // already selected.
                    if(englishClickListener!=null){
                        englishClickListener.onItemClick(view);
                    }
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Framework dismissal completes before the host listener runs.
        super.onDismiss(dialog);
        if(dismissListener!=null){
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog also dismisses it, so onDismiss follows for the same event.
        super.onCancel(dialog);
        if(cancelListener!=null){
            cancelListener.onCancel(dialog);
        }
    }

    public void setOnOffClickListener(OnOffClickListener offClickListener) {
        this.offClickListener = offClickListener;
    }

    public void setOnBahasaClickListener(OnBahasaClickListener bahasaClickListener) {
        this.bahasaClickListener = bahasaClickListener;
    }

    public void setOnEnglishClickListener(OnEnglishClickListener englishClickListener) {
        this.englishClickListener = englishClickListener;
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setOnCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Lets the host override the visibility initView derived from preferences; takes a View
     * visibility constant and needs the view to exist, since relBahasa is assigned in initView.
     */
    public void setBahasaVisibility(int visibility){
        relBahasa.setVisibility(visibility);
    }

    /**
     * English counterpart of setBahasaVisibility, with the same precondition.
     */
    public void setEnglishVisibility(int visibility){
        relEnglish.setVisibility(visibility);
    }

    /**
     * One interface per row, so the host learns which choice was made from which listener fires
     * rather than from the view argument.
     */
    public interface OnOffClickListener{
        void onItemClick(View view);
    }

    public interface OnBahasaClickListener{
        void onItemClick(View view);
    }

    public interface OnEnglishClickListener{
        void onItemClick(View view);
    }

    public interface OnDismissListener{
        void onDismiss(DialogInterface dialogInterface);
    }

    public interface OnCancelListener{
        void onCancel(DialogInterface dialogInterface);
    }
}
