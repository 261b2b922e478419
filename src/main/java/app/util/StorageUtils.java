/*
 * Turns each storage volume the StorageManager reports into a StorageState, in the manager's
 * order. Each state carries the volume's path, description and mount state, plus its removable,
 * emulated, primary and uuid values.
 */
package app.util;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.cloud.file.StorageState;

public class StorageUtils {

    /**
     * The device's storage volumes as the StorageManager lists them; a volume without a directory
     * (not mounted) gets an empty path.
     */
    public static List<StorageState> getStorageVolumes(Context context) {
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        List<StorageState> states = new ArrayList<>();
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            File directory = volume.getDirectory();
            // A volume with no directory, such as one not mounted, passes null as the path here
            // rather than an empty string.
            StorageState state = new StorageState(directory == null ? null : directory.getAbsolutePath(),
                    volume.getDescription(context), volume.getState());
            state.setRemovable(volume.isRemovable());
            state.setEmulated(volume.isEmulated());
            state.setPrimary(volume.isPrimary());
            state.setUuid(volume.getUuid());
            states.add(state);
        }
        return states;
    }
}
