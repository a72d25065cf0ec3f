/*
 * Supplies the rows of the TV list. Each row holder is built from the same layout, and each row is
 * filled from the TvDevice at its position: the name always, and the icon only when present,
 * decoded from Base64 into a bitmap.
 */
package com.draratro.wearableapp.tvslist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.wearable.view.WearableListView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.draratro.remote.model.TvDevice;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;

public class TvsListAdapter extends WearableListView.Adapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Untyped list: every element is cast to TvDevice when a row is bound.
     */
    private ArrayList items;

    public TvsListAdapter(Context context, ArrayList morphs) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The caller's list is stored without copying, so the adapter reads it directly.
        this.items = morphs;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder v, int i) {
        TvsListItemHolder h = (TvsListItemHolder) v;
        h.nameView.setText(((TvDevice) items.get(i)).name);
        // Without an icon, the image view is left untouched.
        if (((TvDevice) items.get(i)).icon != null) {
            byte[] decodedString = Base64.decode(((TvDevice) items.get(i)).icon, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            h.imageView.setImageBitmap(decodedByte);
        }
        // Tags the row with its position, so code that handles the row can read it.
        v.itemView.setTag(i);
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // The view-type argument i is not used, so every row gets the same layout.
        TvsListItemHolder holder = new TvsListItemHolder(inflater.inflate(R.layout.tvs_item, null));
        return holder;
    }
}
