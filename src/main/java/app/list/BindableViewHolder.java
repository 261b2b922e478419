/*
 * Abstract view holder that adds an adapter-and-position bind step to the click wiring it inherits
 * from ClickableViewHolder.
 */
package app.list;

import android.view.View;

import app.preview.BaseAdapter2;

public abstract class BindableViewHolder<T> extends ClickableViewHolder {

    public BindableViewHolder(View v) {
        super(v);
    }

    public abstract void bind(BaseAdapter2<T> adapter, int position);

}
