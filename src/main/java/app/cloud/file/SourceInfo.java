/*
 * Immutable description of one data source: its id, name, path and SourceType.
 */
package app.cloud.file;

/**
 * 数据来源信息
 */
public class SourceInfo {
    /**
     * ID
     */
    public final String id;
    /**
     * 名称
     */
    public final String name;
    /**
     * 类型
     */
    public final SourceType type;

    /**
     * 路径
     */
    public final String path;

    public SourceInfo(String id, String name, SourceType type, String path) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.path = path;
    }

    /**
     * Each constant's value equals its own name, for example LOCAL holds "LOCAL"; value is public
     * and assignable.
     */
    public enum SourceType {
        CLOUD_DRIVE("CLOUD_DRIVE"),
        LOCAL("LOCAL"),
        CLOUD_GALLERY("CLOUD_GALLERY");

        public String value;

        SourceType(String value) {
            this.value = value;
        }
    }
}
