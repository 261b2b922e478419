/*
 * Seeds Alpha and then Beta and checks that the default list shows the newer Beta first. It then
 * picks item 1 of the sort drop-down and checks the name label and the alphabetical order. Finally
 * it toggles the view and checks that the RecyclerView now uses a GridLayoutManager while the
 * folders are still shown.
 */
package com.miui.newmidrive.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.widget.ListContainerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.List;

import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * The file tab's sort bar: a sort picked from its drop-down reorders the list from the server, and
 * the view toggle switches the list to a grid.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTabSortTest {

    @Test
    public void sortAndGridSwitchTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        NetworkChecker checker = NetworkChecker.create(app);
        FileApi.createFolder(checker, "0", "Alpha");
        // The short sleep gives the two folders different creation times, so the time order in the
        // first check does not depend on a tie.
        Thread.sleep(5);
        FileApi.createFolder(checker, "0", "Beta");
        MiDriveFamilyActivity activity = DriveHost.openMainScreen(app);
        List<String> byTime = Screens.texts(activity);
        assertTrue(byTime.toString(), byTime.indexOf("Beta") < byTime.indexOf("Alpha"));

        activity.findViewById(R.id.sort_container).performClick();
        // Position 1 of the drop-down is expected to be the name sort, which the label check below
        // confirms.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        DriveHost.settle();
        List<String> byName = Screens.texts(activity);
        assertTrue(byName.toString(), byName.contains(app.getString(R.string.file_sort_name)));
        assertTrue(byName.toString(), byName.indexOf("Alpha") < byName.indexOf("Beta"));

        activity.findViewById(R.id.view_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The RecyclerView is read through ListContainerView's getter, because that container owns
        // the list whose layout manager is swapped.
        RecyclerView list = ((ListContainerView) activity.findViewById(R.id.list_container_view)).getListView();
        // Only the grid mode is checked for; the name-sorted contents must still be shown
        // afterwards.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(Screens.texts(activity).contains("Alpha"));
    }
}
