package app.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.miui.newmidrive.ui.AboutMiDriveActivity;
import com.miui.newmidrive.ui.LicenseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import app.permission.PermissionHelper;
import testsupport.DriveHost;
import testsupport.Screens;

/** The about screen's two entries open the user agreement (type 0) and the privacy policy (1). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LicenseTest {

    @Test
    public void opensTheAgreementAndThePolicyPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        AboutMiDriveActivity about = Robolectric.buildActivity(AboutMiDriveActivity.class).setup().get();
        DriveHost.settle();

        assertTrue(Screens.texts(about).toString(), Screens.click(about, "User Agreement"));
        LicenseActivity agreement = open(about);
        assertEquals(PermissionHelper.getUserAgreementUrl(), loadedUrl(agreement));
        assertTrue(Screens.texts(agreement).contains("User Agreement"));
        Screens.save("license-agreement", agreement);

        assertTrue(Screens.click(about, "Privacy Policy"));
        LicenseActivity policy = open(about);
        assertEquals(PermissionHelper.getPrivacyPolicyUrl(), loadedUrl(policy));
        assertTrue(Screens.texts(policy).contains("Privacy Policy"));
    }

    private static LicenseActivity open(AboutMiDriveActivity about) {
        Intent intent = shadowOf(about).getNextStartedActivity();
        return Robolectric.buildActivity(LicenseActivity.class, intent).setup().get();
    }

    private static String loadedUrl(LicenseActivity activity) {
        WebView webView = ReflectionHelpers.getField(activity, "webView");
        return shadowOf(webView).getLastLoadedUrl();
    }
}
