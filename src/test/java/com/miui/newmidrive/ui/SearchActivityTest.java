package com.miui.newmidrive.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import testsupport.DriveHost;
import testsupport.Screens;

/** Search finds the files and folders whose names hold the typed text, in any folder. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void findsMatchingNamesInAnyFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        NetworkChecker checker = NetworkChecker.create(app);
        String trips = FileApi.createFolder(checker, "0", "Trips");
        FileApi.createFolder(checker, trips, "Holiday 2024");
        FileApi.createFolder(checker, "0", "Work");

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = activity.getWindow().getDecorView().findViewById(android.R.id.input);
        input.setText("holiday");
        DriveHost.settle();

        List<String> texts = Screens.texts(activity);
        assertTrue(texts.toString(), texts.contains("Holiday 2024"));
        assertFalse(texts.toString(), texts.contains("Work"));
    }
}
