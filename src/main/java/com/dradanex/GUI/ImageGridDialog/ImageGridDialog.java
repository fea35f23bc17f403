/*
 * Builds, but does not show, a titled AlertDialog that holds a grid of the given image resources
 * and a Cancel button. A tap on a cell passes the cell's position to the listener. The click
 * handler does not close the dialog, so the caller or Cancel must dismiss it.
 */
package com.dradanex.GUI.ImageGridDialog;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dradanex.R;

public class ImageGridDialog {

    public static AlertDialog initChooseDialog(
            Activity activity,
            Integer[] imageArray,
            ImageGridDialog.ImageGridDialogListener listener,
            String title
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_grid_view, null);

        GridView gridCoords = dialogView.findViewById(R.id.gridCoords);
        gridCoords.setAdapter(new ImageAdapter(activity, imageArray));

        gridCoords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // The listener is captured when the dialog is built. A null listener only fails at
                // the first tap.
                listener.onItemClick(position);
            }
        });

        builder.setView(dialogView);

        builder.setNegativeButton(" Cancel ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Returned without show(), so the caller decides when to display the dialog and keeps the
        // reference needed to dismiss it.
        return builder.create();
    }

    public interface ImageGridDialogListener {
        /**
         * Called when an image in the grid has been clicked.
         * @param position index of the clicked image
         */
        void onItemClick(int position);
    }
}
