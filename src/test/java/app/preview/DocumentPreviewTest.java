/*
 * Runs the tap-to-preview path for a PDF under a Chinese locale, where the common preview forwards
 * to the online document page. The test uploads the PDF and clicks it in the file tab. It then
 * follows two recorded start intents, building each activity, and inspects the web view's loaded
 * address and the page's texts.
 */
package app.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.miui.newmidrive.ui.CommonPreviewActivity;
import com.miui.newmidrive.ui.DocumentPreviewActivity;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import app.retry.NetworkChecker;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * In the online preview's region, a tap on a PDF in the file tab opens the common preview, which
 * passes it to the document preview: a web page that shows the file by its id and kind.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class DocumentPreviewTest {

    @Test
    public void opensThePdfsOnlinePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        // The body begins with a PDF header and is named .pdf. The returned id must appear in the
        // page address.
        String id = DriveFiles.upload(NetworkChecker.create(app), "0", "report.pdf", "%PDF-1.4 report".getBytes());

        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);
        assertTrue(Screens.click(main, "report.pdf"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonPreviewActivity.class.getName(), intent.getComponent().getClassName());
        CommonPreviewActivity common = Robolectric.buildActivity(CommonPreviewActivity.class, intent).setup().get();
        // No settle is needed here: the common preview starts the document page as soon as it is
        // set up.
        Intent online = shadowOf(common).getNextStartedActivity();
        assertEquals(DocumentPreviewActivity.class.getName(), online.getComponent().getClassName());

        DocumentPreviewActivity page = Robolectric.buildActivity(DocumentPreviewActivity.class, online).setup().get();
        DriveHost.settle();
        // The web view is read through its private field named webView.
        WebView webView = ReflectionHelpers.getField(page, "webView");
        String url = shadowOf(webView).getLastLoadedUrl();
        // The address must carry both the uploaded file's id and pdf as its type.
        assertTrue(url, url.contains("viewFile?id=" + id + "&type=pdf"));
        // The page shows the file's name as one of its visible texts.
        assertTrue(Screens.texts(page).toString(), Screens.texts(page).contains("report.pdf"));
        Screens.save("document-preview", page);
    }
}
