/*
 * Base for input dialogs anchored to the bottom of the screen. A subclass supplies the layout, the
 * validation rule, the error text and a submit type, and this class wires the submit button to
 * check the text in ed_pass. Valid input goes to the host's AuthSubmitListener together with the
 * submit type, and invalid input shows the subclass's error in a toast. The host is picked up in
 * onAttach only if it implements the listener; without it, valid submissions go nowhere.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.alsavo.bitmarket.R;

public abstract class BaseAuthDialogFragment extends DialogFragment {

    /**
     * Set in onCreateView from ed_pass, so every subclass layout must contain that id.
     * onViewClicked reads it.
     */
    EditText passwordInput;
    /**
     * Stays null when the hosting context does not implement AuthSubmitListener.
     */
    private AuthSubmitListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AuthSubmitListener) {
            listener = (AuthSubmitListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the dialog window only. DialogFragment later installs the view returned by
        // onCreateView as the content, replacing the fragment_safe_auth layout set here.
        Dialog dialog = new Dialog(requireActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_safe_auth);
        dialog.setCanceledOnTouchOutside(true);

        // Bottom gravity with MATCH_PARENT width stretches the dialog across the bottom edge of
        // the screen.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Both ed_pass and btn_submit must exist in the subclass layout. A missing btn_submit
        // makes findViewById return null, and the setOnClickListener call then throws.
        passwordInput = view.findViewById(R.id.ed_pass);

        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseAuthDialogFragment.this.onViewClicked();
            }
        });
        // The hook runs after the shared views are wired, so subclasses can already use
        // passwordInput.
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    public void initViews(View view) {
    }

    /**
     * These abstract methods are package-private, so only subclasses in this package can implement
     * them.
     */
    abstract int getLayoutId();


    public void onViewClicked() {
        // The raw, untrimmed text is both validated and sent, so leading and trailing spaces reach
        // the validator and the listener.
        if (validateInput(passwordInput.getText().toString())) {
            if (listener != null) {
                listener.onSubmit(getSubmitType(), passwordInput.getText().toString());
            }
        } else {
            Toast.makeText(getContext(), getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    abstract boolean validateInput(String input);

    abstract String getErrorMessage();

    abstract int getSubmitType();

    public interface AuthSubmitListener {
        void onSubmit(int type, String input);
    }
}
