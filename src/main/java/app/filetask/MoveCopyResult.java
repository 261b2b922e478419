/*
 * Wraps the server's move or copy answer: Data holds the list of Items, and each Item carries only
 * a file id.
 */
package app.filetask;

import java.util.List;

/**
 * The items a move or copy could not handle, by file id.
 */
public class MoveCopyResult {
    public final Data data;

    public MoveCopyResult(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Item.toString is the bare id, so this prints like items=[a1, b2], or items=null when
        // data is missing.
        return "MoveCopyResult{items=" + (data == null ? null : data.items) + "}";
    }

    public static class Data {
        public final List<Item> items;

        public Data(List<Item> items) {
            this.items = items;
        }
    }

    public static class Item {
        public final String fileId;

        public Item(String fileId) {
            this.fileId = fileId;
        }

        @Override
        public String toString() {
            return fileId;
        }
    }
}
