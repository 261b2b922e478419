package testsupport;

import android.system.ErrnoException;
import android.system.OsConstants;
import android.system.StructStat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.File;

/**
 * Os.stat as a device answers it: ENOENT for a path that does not exist (Robolectric's own stat
 * never fails, so FileUtils.isPathMissing would never see a missing folder).
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class ShadowStat extends ShadowLinux {
    @Override
    @Implementation
    public StructStat stat(String path) throws ErrnoException {
        if (!new File(path).exists()) {
            throw new ErrnoException("stat", OsConstants.ENOENT);
        }
        return super.stat(path);
    }
}
