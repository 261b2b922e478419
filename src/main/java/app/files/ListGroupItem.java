/*
 * Base type for grouped-list rows, tagging each with a GroupType that distinguishes headers,
 * content and dividers.
 */
package app.files;

public class ListGroupItem {
    public final GroupType type;

    public ListGroupItem(GroupType type) {
        this.type = type;
    }

    public enum GroupType {
        GROUP_HEADER, GROUP_GRID_CONTENT, GROUP_LIST_CONTENT, GROUP_DIVIDER
    }
}
