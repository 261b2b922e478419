/*
 * Keeps one process-wide view of the device's storage volumes. getInstance builds the singleton
 * lazily with double-checked locking on a volatile field. loadVolumes filters the platform list
 * and caches it in volumes. getPrimaryVolume picks the first filtered volume whose path starts
 * with the external storage root that getRootPath returns.
 */
package app.file;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.cloud.file.StorageState;
import app.util.FeatureFlagUtils;
import app.util.StorageUtils;

public class StorageVolumes {
    private static volatile StorageVolumes instance;
    private Context context;
    private ArrayList<StorageState> volumes;
    private String rootPath;

    private StorageVolumes(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the caller's
        // Activity. The context passed on later getInstance calls is ignored.
        this.context = context.getApplicationContext();
    }

    public static StorageVolumes getInstance(Context context) {
        if (instance == null) {
            synchronized (StorageVolumes.class) {
                if (instance == null) {
                    instance = new StorageVolumes(context);
                }
            }
        }
        return instance;
    }

    private boolean isRestricted(StorageState volume) {
        // Emulated volumes are hidden only while the feature flag is off; a null volume is never
        // restricted.
        return !FeatureFlagUtils.isFeatureEnabled() && volume != null && volume.isEmulated();
    }

    public String getRootPath() {
        // Once found, the root path is cached. While the platform returns null it stays unset and
        // is looked up again on the next call.
        if (!TextUtils.isEmpty(rootPath)) {
            return rootPath;
        }
        File directory = Environment.getExternalStorageDirectory();
        if (directory != null) {
            rootPath = directory.getAbsolutePath();
        }
        return rootPath;
    }

    public ArrayList<StorageState> getVolumes() {
        return loadVolumes(false);
    }

    public ArrayList<StorageState> loadVolumes(boolean removableOnly) {
        List<StorageState> rawList = StorageUtils.getStorageVolumes(context);
        ArrayList<StorageState> volumes = new ArrayList<StorageState>();
        if (rawList != null) {
            for (StorageState volume : rawList) {
                // A volume is kept if it is mounted, not restricted, and either removable or
                // requested with removableOnly false. Example: a mounted non-removable volume is
                // kept by getVolumes but dropped by loadVolumes(true).
                if (volume.isMounted() && (volume.isRemovable() || !removableOnly) &&
                        !isRestricted(volume)) {
                    volumes.add(volume);
                }
            }
        }
        // Each call replaces the cached list with a freshly built one.
        this.volumes = volumes;
        return volumes;
    }

    public StorageState getPrimaryVolume() {
        ArrayList<StorageState> volumes = getVolumes();
        int count = volumes.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if (belongsToRoot(volumes.get(i))) {
                    return volumes.get(i);
                }
            }
        }
        return null;
    }

    public boolean belongsToRoot(StorageState volume) {
        return volume != null && volume.getPath().startsWith(getRootPath());
    }
}
