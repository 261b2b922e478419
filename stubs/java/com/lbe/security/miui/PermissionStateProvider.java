// Stand-in for the OS vendor's security center permission-state provider
// (content://com.lbe.security.miui.autostartmgr, package com.lbe.security.miui with the meta-data
// miui.supportGetPermissionState): it reports the state of one of the app's permissions from the
// system's own grants. The host registers it (Robolectric's setupContentProvider) and installs the
// package as the system would.
package com.lbe.security.miui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;

public class PermissionStateProvider extends ContentProvider {
    public static final String AUTHORITY = "com.lbe.security.miui.autostartmgr";
    public static final String PACKAGE = "com.lbe.security.miui";

    /** Not granted: the app may ask for it. */
    public static final int FLAG_DENIED = 1;
    /** Granted. */
    public static final int FLAG_ALLOWED = 3;
    /** A permission the app does not declare. */
    public static final int FLAG_UNKNOWN = -1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** "getPermissionState" with extras "permissionName": a bundle with "flag". */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"getPermissionState".equals(method) || extras == null) {
            return null;
        }
        String permission = extras.getString("permissionName");
        Bundle result = new Bundle();
        result.putInt("flag", !isDeclared(permission) ? FLAG_UNKNOWN
                : getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                ? FLAG_ALLOWED : FLAG_DENIED);
        return result;
    }

    private boolean isDeclared(String permission) {
        try {
            PackageInfo info = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
