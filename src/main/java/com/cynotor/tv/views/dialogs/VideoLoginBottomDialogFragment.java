/*
 * A bottom sheet built from the dialog_videoquality_login layout that opens fully when shown,
 * closes from a back icon, and passes clicks on its sign-up/login button to a listener the host
 * supplies. Its code matches VideoControlLoginBottomDialogFragment except for the layout it
 * inflates. The host calls newInstance, sets whichever of the three optional listeners it needs,
 * and shows the sheet. Cancel and dismiss reach the fragment's overrides, which run the framework
 * handling before telling the listener, and a null listener is skipped.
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

public class VideoLoginBottomDialogFragment extends BottomSheetDialogFragment {
    private ImageView ivBack;
    private RelativeLayout btnSignUpLogin;

    /**
     * Stay null until the setters run, and are lost on recreation because nothing saves them.
     */
    private OnCancelListener cancelListener;
    private OnDismissListener dismissListener;
    private OnSignUpLoginClickListener signupLoginClickListener;

    /**
     * Adds no arguments, so the fragment holds no state that survives being recreated.
     */
    public static VideoLoginBottomDialogFragment newInstance() {
        return new VideoLoginBottomDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to container, and the dialog fragment places the view in its
        // dialog itself.
        View v = inflater.inflate(R.layout.dialog_videoquality_login, container, false);

        // Until this runs the two view fields are null, because they are found only inside
        // initView.
        initView(v);

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The superclass returns a BottomSheetDialog, which makes this cast hold.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The same dialog as the outer variable, reached through the listener's own
                // parameter.
                BottomSheetDialog sheetDialog = (BottomSheetDialog) dialog;

                FrameLayout bottomSheet = (FrameLayout) sheetDialog.findViewById(R.id.design_bottom_sheet);
                // Forces the expanded state on every show so the whole layout is visible at once
                // rather than at peek height.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return dialog;
    }

    private void initView(View view) {
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        btnSignUpLogin = (RelativeLayout) view.findViewById(R.id.btn_login_signup);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here triggers onDismiss and so dismissListener, while the sign-up
                // listener is left uncalled.
                dismiss();
            }
        });

        btnSignUpLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is forwarded and the sheet is not dismissed, so the listener
                // decides whether to close it.
                if (signupLoginClickListener != null) signupLoginClickListener.onItemClick(v);
            }
        });

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel is followed by a dismiss, so with both listeners set the host hears once from
        // each.
        super.onCancel(dialog);
        if (cancelListener != null) cancelListener.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) dismissListener.onDismiss(dialog);
    }

    /**
     * Read when the button is clicked, so setting it after show still takes effect.
     */
    public void setOnSignUpLoginClickListener(OnSignUpLoginClickListener signupLoginClickListener) {
        this.signupLoginClickListener = signupLoginClickListener;
    }

    public void setOnCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }


    /**
     * Distinct from the same-named interfaces in the other dialog, so a listener class written for
     * one does not fit the other.
     */
    public interface OnSignUpLoginClickListener {
        void onItemClick(View view);
    }

    public interface OnCancelListener {
        void onCancel(DialogInterface dialog);
    }

    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog);
    }
}
