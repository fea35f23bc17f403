/*
 * Supplies a GridView with one square, center-cropped image for each drawable resource id in the
 * given array. Items have no object or stable id. Callers map a tapped position back to its
 * resource through getImageResource.
 */
package com.dradanex.GUI.ImageGridDialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Drawable resource ids, indexed by grid position. The array is kept as passed, not copied.
     */
    private Integer[] thumbIds;

    public ImageAdapter(
            Context mContext,
            Integer[] imageArray
    ) {
        this.mContext = mContext;
        this.thumbIds = imageArray;
    }

    @Override
    public int getCount() {
        return thumbIds.length;
    }

    @Override
    public Object getItem(int i) {
        // Every item reports null here and id 0 below, so the position is the only key a click
        // handler gets.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Views are created only when the grid has none to reuse. Reused views already have the
        // cell size and crop, so only their image is replaced.
        if (convertView == null) {
            imageView = new SquareImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = (ImageView) convertView;
        }
        // Unboxing the Integer means a null entry in the array throws here.
        imageView.setImageResource(thumbIds[position]);
        return imageView;
    }

    public Integer getImageResource(int pos) {
        return thumbIds[pos];
    }

}
