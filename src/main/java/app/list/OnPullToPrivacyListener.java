package app.list;

/**
 * Told by SpringBackHelper when the private-folder indicator is released.
 */
public interface OnPullToPrivacyListener {
    void onPullToPrivacy();
}
