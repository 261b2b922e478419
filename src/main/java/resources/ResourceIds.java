/*
 * Holds one generated R view id, assigned once at class load.
 */
package resources;

import com.miui.newmidrive.R;

public final class ResourceIds {


    static {


        resourceId = R.id.progressAreaLayout;
    }

    public static final int resourceId;
}
