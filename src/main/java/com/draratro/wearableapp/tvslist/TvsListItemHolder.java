/*
 * Holds the name text and icon image views of one TV row. Both are looked up once, when the row
 * view is created, so each later bind reuses them.
 */
package com.draratro.wearableapp.tvslist;

import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.tvsideview.phone.R;

public class TvsListItemHolder extends WearableListView.ViewHolder {
    TextView nameView;
    ImageView imageView;

    public TvsListItemHolder(View itemView) {
        super(itemView);
        this.nameView = (TextView) itemView.findViewById(R.id.name);
        this.imageView = (ImageView) itemView.findViewById(R.id.image);
    }
}
