/*
 * Seeds the server with two root folders and one nested folder through FileApi, then walks the
 * file tab. The root must show both root folders, a tap on Alpha must show only its child, and
 * back must return to the root. "0" is passed as the parent of the root folders, and the id that
 * createFolder returns for Alpha is the parent of Inner.
 */
package com.miui.newmidrive.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * The file tab browses the drive: the root lists the server's folders, a tap enters a folder, and
 * back returns to the root.
 */
@RunWith(RobolectricTestRunner.class)
public class FileFragmentTest {

    @Test
    public void browsesIntoAFolderAndBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        NetworkChecker checker = NetworkChecker.create(app);
        // The returned id is Alpha's and is needed as Inner's parent; Beta's id is not needed, so
        // it is dropped.
        String alpha = FileApi.createFolder(checker, "0", "Alpha");
        FileApi.createFolder(checker, "0", "Beta");
        FileApi.createFolder(checker, alpha, "Inner");

        MiDriveFamilyActivity activity = DriveHost.openMainScreen(app);
        List<String> root = Screens.texts(activity);
        assertTrue(root.toString(), root.contains("Alpha") && root.contains("Beta"));

        assertTrue(Screens.click(activity, "Alpha"));
        DriveHost.settle();
        List<String> inside = Screens.texts(activity);
        assertTrue(inside.toString(), inside.contains("Inner"));
        // Beta being gone shows that the list was replaced by the folder's contents, not appended
        // to.
        assertFalse(inside.toString(), inside.contains("Beta"));

        activity.onBackPressed();
        DriveHost.settle();
        assertTrue(Screens.texts(activity).contains("Beta"));
    }
}
