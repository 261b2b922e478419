/*
 * View holder that sends clicks and long clicks on its whole item view to an ItemClickListener,
 * using the holder's current adapter position.
 */
package app.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ClickableViewHolder extends RecyclerView.ViewHolder {

    protected ItemClickListener listener;

    public ClickableViewHolder(View v) {
        super(v);
    }

    public void bindClickListener(final int position, final ItemClickListener listener) {
        // The field is stored even when null, but with null the earlier view listeners stay
        // attached.
        this.listener = listener;

        if (listener == null) {
            return;
        }

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is read at click time, so inserts or moves since binding are
                // reflected; -1 means the holder has no current adapter position, and the click is
                // dropped.
                int adapterPosition = getAdapterPosition();
                if (adapterPosition != -1) {
                    listener.onItemClick(v, adapterPosition);
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                int adapterPosition = getAdapterPosition();
                if (adapterPosition != -1) {
                    return listener.onItemLongClick(v, adapterPosition);
                }
                // Returning false leaves the long press unconsumed when there is no valid
                // position.
                return false;
            }
        });
    }

}
