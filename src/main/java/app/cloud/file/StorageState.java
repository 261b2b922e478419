/*
 * Mutable description of one storage volume. Path, description and state come through the
 * constructor; the remaining flags and the uuid come through setters.
 */
package app.cloud.file;

public class StorageState {
    /**
     * The boolean flags start false and stay false until their setters are called.
     */
    private boolean removable;
    //模拟存储
    private boolean emulated;
    private boolean primary;
    private String description;
    private String path;
    private String state;// 指定当前存储的状态
    private String uuid;//该存储设备对应的uuid
    private boolean encrypted;//该存储是否加密

    public StorageState(String path, String description, String state) {
        this.path = path;
        this.description = description;
        this.state = state;
    }

    /**
     * A null description, like a null path in getPath, is returned as an empty string, so callers
     * need no null check.
     */
    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getPath() {
        return path==null?"":path;
    }

    public boolean isMounted() {
        // True only when state equals "mounted" exactly; a null state or any other value reads as
        // not mounted.
        return "mounted".equals(state);
    }

    public boolean isRemovable() {

        return removable;
    }

    public boolean isEmulated() {
        return emulated;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public void setEmulated(boolean emulated) {
        this.emulated = emulated;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }
}
