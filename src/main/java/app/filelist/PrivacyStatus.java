/*
 * Privacy filter values; the value string of each one equals its constant name.
 */
package app.filelist;

public enum PrivacyStatus {
    ALL("ALL"),
    PRIVACY("PRIVACY"),
    NORMAL("NORMAL");

    public final String value;

    PrivacyStatus(String value) {
        this.value = value;
    }
}
