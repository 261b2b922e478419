package app.category;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.viewpager.widget.ViewPager;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testsupport.DriveHost;
import testsupport.Screens;

/** The "my" tab shows the signed-in account and its quota as the drive server reports it. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @Test
    public void showsTheAccountAndTheServersQuota() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String user = DriveHost.signIn(app).name;
        MiDriveFamilyActivity activity = DriveHost.openMainScreen(app);
        ViewPager pager = activity.findViewById(R.id.file_view_pager);
        pager.setCurrentItem(2);
        DriveHost.settle();

        List<String> texts = Screens.texts(activity);
        assertTrue(texts.toString(), texts.contains(user));
        assertTrue(texts.toString(), texts.contains("0 MB of 5.00 GB used"));
    }
}
