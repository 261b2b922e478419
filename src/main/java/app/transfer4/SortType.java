/*
 * Sort orders, each with a key string; two keys differ from their constant names.
 */
package app.transfer4;

public enum SortType {
    LOCAL_TIME("LOCAL_TIME"),
    MODIFY_TIME("SERVICE_TIME"),
    SIZE_DESC("SIZE"),
    SIZE_ASC("SIZE_ASC"),
    NAME("NAME");

    public String key;
    SortType(String s) {
        this.key = s;
    }
}
