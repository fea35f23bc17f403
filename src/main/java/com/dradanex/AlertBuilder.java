package com.dradanex;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds an androidx AlertDialog. create() and show() both build the dialog, show it and return
 * it, so a helper's last call puts the dialog on screen.
 */
public class AlertBuilder {
    private final AlertDialog.Builder builder;

    public AlertBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setTitle(int titleId) {
        builder.setTitle(titleId);
    }

    public void setTitle(CharSequence title) {
        builder.setTitle(title);
    }

    public void setMessage(int messageId) {
        builder.setMessage(messageId);
    }

    public void setMessage(CharSequence message) {
        builder.setMessage(message);
    }

    public void setView(View view) {
        builder.setView(view);
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
    }

    /**
     * A null listener gives a button that only closes the dialog.
     */
    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
    }

    public void setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNeutralButton(textId, listener);
    }

    /** A single-choice list; checkedItem -1 checks none. */
    public void setChoiceList(String[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        // The listener gets the index of the tapped item. A tap does not close the dialog, so the
        // listener must dismiss it.
        builder.setSingleChoiceItems(items, checkedItem, listener);
    }

    public AlertDialog create() {
        // The dialog comes back already on screen; no unshown dialog can be had from this class.
        return builder.show();
    }

    public AlertDialog show() {
        return builder.show();
    }
}
