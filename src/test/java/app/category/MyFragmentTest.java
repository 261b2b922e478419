/*
 * Checks the account page of the main screen against what the server reports. Each test signs in
 * first, then turns the main screen's pager to the account page and waits for its loads. The tests
 * check the account name, quota and membership texts, the update row's toast, and the
 * slides-to-PDF row's web page. Two tests run on a taller screen and reach their rows by text.
 */
package app.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.ViewPager;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.LocalPPTTOPDFActivity;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import testsupport.DriveHost;
import testsupport.Screens;

/** The "my" tab shows the signed-in account, its quota and membership as the drive server reports them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFragmentTest {

    private Application app;
    /**
     * The signed-in account's name, which the page is expected to show as one of its texts.
     */
    private String user;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user = DriveHost.signIn(app).name;
    }

    /**
     * Turns the pager to its third page, index 2, and settles so that the page's server requests
     * have answered before texts are read.
     */
    private MiDriveFamilyActivity openMyTab() throws Exception {
        MiDriveFamilyActivity activity = DriveHost.openMainScreen(app);
        ViewPager pager = activity.findViewById(R.id.file_view_pager);
        pager.setCurrentItem(2);
        DriveHost.settle();
        return activity;
    }

    @Test
    public void showsTheAccountAndTheServersQuotaAndMembership() throws Exception {
        MiDriveFamilyActivity activity = openMyTab();

        List<String> texts = Screens.texts(activity);
        Screens.save("my-tab", activity);
        assertTrue(texts.toString(), texts.contains(user));
        // This is the exact text the page builds from the server's quota for the fresh account:
        // nothing used out of 5.00 GB.
        assertTrue(texts.toString(), texts.contains("0 MB of 5.00 GB used"));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.member_menu_vipname_free)));
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void checksForAnUpdate() throws Exception {
        MiDriveFamilyActivity activity = openMyTab();
        // Release builds offer the check; this host is a test build, where the row starts hidden.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyFragment) {
                ((PreferenceFragmentCompat) fragment.getChildFragmentManager().findFragmentById(R.id.my_pfs_container))
                        .findPreference("update").setVisible(true);
            }
        }
        DriveHost.settle();

        // Screens.click finds the row by its visible text. The message dumps every text so that a
        // missing row can be diagnosed.
        assertTrue(Screens.texts(activity).toString(), Screens.click(activity, app.getString(R.string.pref_update)));
        DriveHost.settle();

        // The check's result is shown only as a toast, so the latest toast text is the observable
        // outcome.
        assertEquals(app.getString(R.string.update_no_update), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void theSlidesToPdfRowOpensThePageWithTheLiteToken() throws Exception {
        MiDriveFamilyActivity activity = openMyTab();

        assertTrue(Screens.texts(activity).toString(), Screens.click(activity, app.getString(R.string.ppt_to_pdf)));
        // The click starts the PDF page by explicit component, and the test builds that activity
        // itself from the recorded intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalPPTTOPDFActivity.class.getName(), intent.getComponent().getClassName());
        LocalPPTTOPDFActivity page = Robolectric.buildActivity(LocalPPTTOPDFActivity.class, intent).setup().get();
        DriveHost.settle();

        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The loaded address must begin with the server, the upload path and a locale parameter,
        // and must carry a lite token parameter.
        assertTrue(url, url.startsWith(DriveHost.server() + "/h5/manualUpload?_locale=") && url.contains("&micloudWebLiteToken="));
    }
}
