/*
 * Items held in TaskQueue, each with a dedup key and a sortable time.
 */
package app.cloud.file;

public interface Downloadable {

    void setTime(long newTime);

    long getTime();

    String getKey();

}
