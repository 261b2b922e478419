package app.preview;

import android.content.Context;
import android.view.ViewGroup;

import com.miui.newmidrive.R;

import app.files.PathItem;
import app.list.BindableViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Path bar adapter: one PathItem per page name, each followed by the arrow unless the arrow is
 * turned off for the last one.
 */
public class PathAdapter extends BaseAdapter2<PathItem> {
    private int textColorRes = R.color.day_black_night_white_50;
    private int arrowRes = R.drawable.ic_picker_right_arrow_opacity_30;
    private boolean arrowVisible = true;

    public PathAdapter(Context context) {
        super(context);
    }

    @Override
    public BindableViewHolder<PathItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return PathItem.createViewHolder(getContext(), parent);
    }

    public void setTextColorRes(int textColorRes) {
        this.textColorRes = textColorRes;
    }

    public void setArrowRes(int arrowRes) {
        this.arrowRes = arrowRes;
    }

    public void setArrowVisible(boolean arrowVisible) {
        this.arrowVisible = arrowVisible;
    }

    /**
     * Takes effect with the next setPaths.
     */
    public void setPaths(List<String> paths) {
        List<PathItem> items = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                items.add(new PathItem(path, textColorRes, arrowRes, arrowVisible));
            }
        }
        setData(items);
    }
}
