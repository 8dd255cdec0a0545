/*
 * RecyclerView holder base that logs the concrete subclass name each time a holder is created, for
 * example once per inflated suggestion card.
 */
package com.rallefen.app.english.kid.adapter;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BaseRecycleViewHolder extends RecyclerView.ViewHolder {

    public BaseRecycleViewHolder(@NonNull View itemView) {
        super(itemView);
        Log.i("RALLEFEN_RECYCLEVIEW_INFO", this.getClass().getCanonicalName());
    }
}
