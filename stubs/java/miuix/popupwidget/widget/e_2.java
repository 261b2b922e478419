// Stand-in for the vendor UI library miuix (not served): a drop-down single-choice list shown
// under an anchor view, on the framework ListPopupWindow.
package miuix.popupwidget.widget;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class e_2 {
    /** Told when the list shows, when an item is picked, and when the list goes away. */
    public interface e_3 {
        void a();

        void b(e_2 popup, int position);

        void onDismiss();
    }

    private final Context context;
    private final ListPopupWindow popup;
    private final List<String> items = new ArrayList<>();
    private e_3 listener;
    private int selected = -1;

    public e_2(Context context) {
        this.context = context;
        this.popup = new ListPopupWindow(context);
        this.popup.setModal(true);
        this.popup.setOnItemClickListener((parent, view, position, id) -> {
            selected = position;
            if (listener != null) {
                listener.b(this, position);
            }
            popup.dismiss();
        });
        this.popup.setOnDismissListener(() -> {
            if (listener != null) {
                listener.onDismiss();
            }
        });
    }

    /** The view the list drops down from. */
    public void k(View anchor) {
        popup.setAnchorView(anchor);
    }

    /** The items. */
    public void l(String[] items) {
        this.items.clear();
        this.items.addAll(Arrays.asList(items));
        popup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, this.items));
    }

    public void m(e_3 listener) {
        this.listener = listener;
    }

    /** Marks the item at position as the chosen one. */
    public void n(int position) {
        selected = position;
        ListView list = popup.getListView();
        if (list != null && position >= 0) {
            list.setItemChecked(position, true);
        }
    }

    public List<String> h() {
        return items;
    }

    public void o() {
        popup.show();
        ListView list = popup.getListView();
        if (list != null) {
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (selected >= 0) {
                list.setItemChecked(selected, true);
            }
        }
        if (listener != null) {
            listener.a();
        }
    }

    public void g() {
        popup.dismiss();
    }
}
