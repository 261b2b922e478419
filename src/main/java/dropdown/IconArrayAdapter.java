/*
 * A drop-down adapter that shows each position as an optional icon, title and summary taken from
 * three parallel arrays. The count and getItem follow primaryTexts alone, and a shorter or null
 * icon or summary array just leaves those parts hidden. getDropDownView inflates a row once, keeps
 * its child views in a ViewHolder under a view tag, and on reuse only rebinds. In
 * iconDescriptionMode both texts are hidden and the title becomes the icon's content description.
 */
package dropdown;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import res.LayoutIds;
import res.ViewIds;

/**
 * 用于显示列表时显示图标。
 */
public class IconArrayAdapter extends ArrayAdapter {

    /**
     * The row's ViewHolder is stored under this key, which lets getDropDownView tell its own rows
     * from other recycled views.
     */
    private static final int viewTagKey = ViewIds.itemHolderTag;
    protected CharSequence[] primaryTexts;
    protected CharSequence[] secondaryTexts;
    protected Drawable[] icons;

    private LayoutInflater inflater;
    /**
     * When true, rows show icons only and the titles move into content descriptions; see
     * getDropDownView.
     */
    protected boolean iconDescriptionMode = false;

    protected IconArrayAdapter(Context context, int resource) {
        super(context, resource);
        inflater = LayoutInflater.from(context);
    }

    /**
     * A missing array or a position past its end yields null, which getDropDownView treats as
     * empty and hides, as with the two getters below.
     */
    private CharSequence getPrimaryText(int position) {
        if (primaryTexts == null || position >= primaryTexts.length) {
            return null;
        }
        return primaryTexts[position];
    }

    private Drawable getIcon(int position) {
        if (icons == null || position >= icons.length) {
            return null;
        }
        return icons[position];
    }

    private CharSequence getSecondaryText(int position) {
        if (secondaryTexts == null || position >= secondaryTexts.length) {
            return null;
        }
        return secondaryTexts[position];
    }

    public CharSequence[] getPrimaryTexts() {
        return primaryTexts;
    }

    public Drawable[] getIcons() {
        return icons;
    }

    public boolean isIconDescriptionMode() {
        return iconDescriptionMode;
    }

    public void setIconResIds(int[] resIds) {
        if (resIds == null) {
            setIcons(null);
        } else {
            Drawable[] drawables = new Drawable[resIds.length];
            Resources resources = getContext().getResources();

            for (int i = 0; i < resIds.length; i++) {
                // Ids of zero or less become null entries, so those rows show no icon while the
                // indices stay aligned with the texts.
                if (resIds[i] > 0) {
                    drawables[i] = resources.getDrawable(resIds[i]);
                } else {
                    drawables[i] = null;
                }

            }
            setIcons(drawables);
        }
    }

    @Override
    public int getCount() {
        // Only primaryTexts sets the row count, so icons or summaries past its length are never
        // shown.
        return primaryTexts == null ? 0 : primaryTexts.length;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A view without the tag, such as one from another adapter, is replaced by a fresh
        // inflation instead of being rebound.
        if (convertView == null || convertView.getTag(viewTagKey) == null) {

            convertView = inflater.inflate(LayoutIds.dropDownItem, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.icon = convertView.findViewById(android.R.id.icon);
            viewHolder.title = convertView.findViewById(android.R.id.title);
            viewHolder.summary = convertView.findViewById(android.R.id.summary);
            convertView.setTag(viewTagKey, viewHolder);
        }

        CharSequence primaryText = getPrimaryText(position);
        CharSequence secondaryText = getSecondaryText(position);
        Drawable icon = getIcon(position);

        Object viewTagObj = convertView.getTag(viewTagKey);
        if (viewTagObj != null) {
            ViewHolder viewHolder = (ViewHolder) viewTagObj;

            // An empty title is hidden rather than left blank, so a row with no text shrinks to
            // its icon.
            if (TextUtils.isEmpty(primaryText) || iconDescriptionMode) {
                viewHolder.title.setVisibility(View.GONE);
            } else {
                viewHolder.title.setText(primaryText);
                viewHolder.title.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(secondaryText) || iconDescriptionMode) {
                viewHolder.summary.setVisibility(View.GONE);
            } else {
                viewHolder.summary.setText(secondaryText);
                viewHolder.summary.setVisibility(View.VISIBLE);
            }

            if(icon == null) {
                viewHolder.icon.setVisibility(View.GONE);
            } else {
                viewHolder.icon.setImageDrawable(icon);
                viewHolder.icon.setVisibility(View.VISIBLE);
                // The description is set only when icon mode has a title to read; with the mode
                // on, a title "Share" gives an icon described as Share.
                if (!TextUtils.isEmpty(primaryText) && iconDescriptionMode) {
                    viewHolder.icon.setContentDescription(primaryText);
                }
            }
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return primaryTexts == null || position < 0 || position >= primaryTexts.length ? null
                : primaryTexts[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so row 3 has id 3, and hasStableIds below reports them as stable.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setIcons(Drawable[] icons) {
        this.icons = icons;
    }


    /**
     * Holds the icon, title and summary views found by their android.R.id values, so rebinding
     * skips findViewById.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView summary;
    }
}
