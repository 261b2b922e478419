/*
 * Callbacks for adding or removing list items and building an item from a filter.
 */
package app.listener;

import item.ListItem;

public interface SelectionListener {
    void onItemAdded(ListItem listItem);

    void onItemRemoved(ListItem listItem);

    ListItem buildItem(ListItem.ListItemFilter listItemFilter);
}
