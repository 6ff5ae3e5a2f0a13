/*
 * Wraps a SimpleDialog.Builder in a DialogFragment. newInstance stores the builder, onCreateDialog
 * asks it to build the dialog for the current activity, and showDialog adds the fragment.
 */
package com.torvovex.helper.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Shows a dialog made by a SimpleDialog.Builder as a DialogFragment. The builder (often an
 * anonymous subclass holding callbacks) is not saved, so a fragment restored by the system
 * closes itself.
 */
public class DialogHelper extends DialogFragment {

    private SimpleDialog.Builder builder;

    public static DialogHelper newInstance(SimpleDialog.Builder builder) {
        DialogHelper helper = new DialogHelper();
        // Set directly rather than through arguments, so a system-recreated instance arrives with
        // builder null.
        helper.builder = builder;
        return helper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (builder == null) {
            // Turning showsDialog off stops onCreateDialog from being called, which would
            // otherwise dereference the null builder. Dismissing with state loss works even after
            // state was saved.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        // Passes this fragment so the built dialog can interact with it.
        return builder.build(getActivity(), this);
    }

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
