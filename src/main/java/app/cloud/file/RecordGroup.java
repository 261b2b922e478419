package app.cloud.file;

import java.util.List;

/**
 * Immutable holder for a named, timestamped group of image records; the constructor stores the
 * list reference as given.
 */
public class RecordGroup {
    public final String id;
    public final String name;
    public final String time;
    public final List<ImageRecord> records;

    public RecordGroup(String id, String name, String time, List<ImageRecord> records) {
        this.id = id;
        this.name = name;
        this.time = time;
        this.records = records;
    }
}
