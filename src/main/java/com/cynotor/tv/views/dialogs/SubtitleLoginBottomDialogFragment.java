/*
 * A bottom-sheet dialog with a back icon and a sign-up/login button, reporting clicks, cancels and
 * dismissals to caller-supplied callbacks. The layout is inflated in onCreateView, which then
 * wires both clicks. onCreateDialog makes the sheet open fully expanded whenever it is shown. Each
 * callback is held in one field that a setter replaces, and is invoked only when it is non-null.
 */
package com.cynotor.tv.views.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynotor.tv.R;

public class SubtitleLoginBottomDialogFragment extends BottomSheetDialogFragment {

    private ImageView ivBack;
    private RelativeLayout btnSignUpLogin;

    /**
     * Each field holds at most one callback, and a later setter call replaces the earlier one. A
     * callback left null is skipped, so an unset callback makes that event do nothing beyond the
     * default dialog behaviour.
     */
    private OnSignUpLoginClickListener signupLoginClickListener;
    private OnCancelListener cancelListener;
    private OnDismissListener dismissListener;

    public static SubtitleLoginBottomDialogFragment newInstance(){
        return new SubtitleLoginBottomDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_subtitle_login, container, false);
        initView(dialogView);
        return dialogView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog. On show,
        // the sheet's container view is looked up by the design library's id and its behaviour is
        // forced to STATE_EXPANDED, so the sheet opens at full height instead of stopping at the
        // collapsed peek height.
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

    private void initView(View view){
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        btnSignUpLogin = (RelativeLayout) view.findViewById(R.id.btn_login_signup);

        // The back icon only dismisses the fragment, which leads to onDismiss below and so to any
        // dismiss callback. The cancel callback is not called on this path.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnSignUpLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(signupLoginClickListener != null){
                    signupLoginClickListener.onItemClick(v);
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // super runs first so the fragment's own cancel handling finishes before the caller hears
        // of it. Cancelling, for example by the back key or a touch outside the sheet, is reported
        // here separately from the dismissal that follows it.
        super.onCancel(dialog);
        if(cancelListener != null){
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dismissListener != null){
            dismissListener.onDismiss(dialog);
        }
    }

    public void setOnSignUpLoginClickListener(OnSignUpLoginClickListener signUpLoginClickListener){
        this.signupLoginClickListener = signUpLoginClickListener;
    }

    public void setOnCancelListener(OnCancelListener cancelListener){
        this.cancelListener = cancelListener;
    }

    public void setOnDismissListener(OnDismissListener dismissListener){
        this.dismissListener = dismissListener;
    }

    public interface OnSignUpLoginClickListener{
        void onItemClick(View v);
    }

    public interface OnCancelListener{
        void onCancel(DialogInterface dialog);
    }

    public interface OnDismissListener{
        void onDismiss(DialogInterface dialog);
    }

}
