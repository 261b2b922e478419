// Stand-in for the OS vendor's cloud id provider (content://com.xiaomi.cloud.cloudidprovider), which
// gives the device an id of its own when the IMEI and the advertising id can't be read: a random
// id made once and kept in the provider's preferences. The host registers it (Robolectric's
// setupContentProvider) as the system would.
package com.xiaomi.cloud;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.UUID;

public class CloudIdProvider extends ContentProvider {
    public static final String AUTHORITY = "com.xiaomi.cloud.cloudidprovider";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"getCloudId".equals(method)) {
            return null;
        }
        SharedPreferences prefs = getContext().getSharedPreferences("cloud_id", 0);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        Bundle result = new Bundle();
        result.putString("result_id", id);
        return result;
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
