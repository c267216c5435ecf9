/*
 * Presents a bottom sheet with two setting rows, video quality and subtitles, each labelled with
 * the currently stored choice. onCreateView loads the player preference file, then initView labels
 * the rows from it and wires their taps to host-supplied listeners. The fragment changes no
 * setting itself: the host reacts to a row tap and calls setVideoQuality or setSubtitle to refresh
 * a label afterwards. Dismiss and cancel events are forwarded to optional host listeners after the
 * framework has handled them.
 */
package com.cynotor.tv.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynotor.tv.R;
import com.cynotor.tv.utils.UtilSessionPlayer;

public class SettingBottomDialogFragment extends BottomSheetDialogFragment {
    private SharedPreferences prefPlayer;

    private RelativeLayout relVideoQuality;
    private RelativeLayout relSubtitle;
    private OnVideoQualityClickListener videoQualityClickListener;
    private OnSubtitleClickListener subtitleClickListener;
    private OnDismissListener dismissListener;
    private OnCancelListener cancelListener;
    private TextView tvVideoDetail;
    private TextView tvSubtitleDetail;

    public SettingBottomDialogFragment() {
        // empty constructor required for DialogFragment
    }

    /**
     * Takes no arguments; the host configures the instance through the listener setters.
     */
    public static SettingBottomDialogFragment newInstance() {
        return new SettingBottomDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_setting, container, false);

        // The same "com.cynotor.tv.player" preference file is read by SubtitleBottomDialogFragment.
        // It has to be loaded before initView, which reads from it.
        prefPlayer=getActivity().getSharedPreferences("com.cynotor.tv.player",Context.MODE_PRIVATE);
        initView(view);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base class creates a BottomSheetDialog, so this cast holds for this fragment.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shownDialog) {
                // On show, the design_bottom_sheet container is forced to the expanded state, so
                // the sheet opens at full height instead of stopping at its peek height.
                BottomSheetDialog sheetDialog = (BottomSheetDialog) shownDialog;
                FrameLayout bottomSheet = (FrameLayout) sheetDialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    private void initView(View view){
        relVideoQuality=(RelativeLayout)view.findViewById(R.id.rel_video_quality);
        relSubtitle=(RelativeLayout)view.findViewById(R.id.rel_subtitle);

        tvVideoDetail=(TextView)view.findViewById(R.id.tv_video_quality_detail);
        tvSubtitleDetail=(TextView)view.findViewById(R.id.tv_subtitle_detail);

        // Defaults first: a stored value matching none of the branches below leaves the rows
        // reading automatic and off.
        tvVideoDetail.setText(getResources().getString(R.string.text_automatic));
        tvSubtitleDetail.setText(getResources().getString(R.string.text_off));

        String videoQuality = UtilSessionPlayer.getVideoQuality(prefPlayer);
        String subtitle = UtilSessionPlayer.getSubtitle(prefPlayer);

        // Maps stored keys to labels, for example "high" shows text_high; setVideoQuality repeats
        // this mapping and must be kept in step with it.
        if(videoQuality.equals("auto")){
            tvVideoDetail.setText(getContext().getResources().getString(R.string.text_automatic));
        }else if(videoQuality.equals("low")){
            tvVideoDetail.setText(getContext().getResources().getString(R.string.text_low));
        }else if(videoQuality.equals("basic")){
            tvVideoDetail.setText(getContext().getResources().getString(R.string.text_basic));
        }else if(videoQuality.equals("high")){
            tvVideoDetail.setText(getContext().getResources().getString(R.string.text_high));
        }else if(videoQuality.equals("ultra")){
            tvVideoDetail.setText(getContext().getResources().getString(R.string.text_ultra));
        }

        // Subtitle keys are the case-sensitive codes "off", "EN" and "ID"; a lowercase "en" would
        // fall through and keep the off default.
        if(subtitle.equals("off")){
            tvSubtitleDetail.setText(getContext().getResources().getString(R.string.text_off));
        }else if(subtitle.equals("EN")){
            tvSubtitleDetail.setText(getContext().getResources().getString(R.string.text_english));
        }else if(subtitle.equals("ID")){
            tvSubtitleDetail.setText(getContext().getResources().getString(R.string.text_bahasa_indonesia));
        }

        relVideoQuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listeners are read at tap time, so a setter called after the view exists still
                // takes effect; with none set the tap does nothing.
                if(videoQualityClickListener!=null){
                    videoQualityClickListener.onItemClick(view);
                }
            }
        });

        relSubtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(subtitleClickListener!=null){
                    subtitleClickListener.onItemClick(view);
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first so the framework finishes its own dismissal before the host hears of
        // it.
        super.onDismiss(dialog);
        if(dismissListener!=null){
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog also dismisses it, so a host with both listeners set receives both
        // callbacks for one back press or outside touch.
        super.onCancel(dialog);
        if(cancelListener!=null){
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * Refreshes the quality label after the host changes the setting. It uses tvVideoDetail,
     * assigned in onCreateView, so it may only be called once the view exists; an unknown key
     * leaves the label unchanged.
     */
    public void setVideoQuality(String videoQuality){
        if(videoQuality.equals("auto")){
            tvVideoDetail.setText(getContext().getResources().getString(R.string.text_automatic));
        }else if(videoQuality.equals("low")){
            tvVideoDetail.setText(getContext().getResources().getString(R.string.text_low));
        }else if(videoQuality.equals("basic")){
            tvVideoDetail.setText(getContext().getResources().getString(R.string.text_basic));
        }else if(videoQuality.equals("high")){
            tvVideoDetail.setText(getContext().getResources().getString(R.string.text_high));
        }else if(videoQuality.equals("ultra")){
            tvVideoDetail.setText(getContext().getResources().getString(R.string.text_ultra));
        }
    }

    /**
     * Same mapping and precondition as setVideoQuality, applied to the subtitle label.
     */
    public void setSubtitle(String subtitle){
        if(subtitle.equals("off")){
            tvSubtitleDetail.setText(getContext().getResources().getString(R.string.text_off));
        }else if(subtitle.equals("EN")){
            tvSubtitleDetail.setText(getContext().getResources().getString(R.string.text_english));
        }else if(subtitle.equals("ID")){
            tvSubtitleDetail.setText(getContext().getResources().getString(R.string.text_bahasa_indonesia));
        }
    }

    public void setOnVideoQualityClickListener(OnVideoQualityClickListener videoQualityClickListener) {
        this.videoQualityClickListener = videoQualityClickListener;
    }

    public void setOnSubtitleClickListener(OnSubtitleClickListener subtitleClickListener) {
        this.subtitleClickListener = subtitleClickListener;
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setOnCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Each row has its own interface so a host can attach handlers independently; each receives
     * the tapped row view.
     */
    public interface OnVideoQualityClickListener{
        void onItemClick(View view);
    }

    public interface OnSubtitleClickListener{
        void onItemClick(View view);
    }

    /**
     * Host-facing counterparts of the DialogInterface callbacks, invoked from onDismiss and
     * onCancel above.
     */
    public interface OnDismissListener{
        void onDismiss(DialogInterface dialogInterface);
    }

    public interface OnCancelListener{
        void onCancel(DialogInterface dialogInterface);
    }
}
