/*
 * Checks how QuotaInfoHelper turns a storage quota into display rows. quota builds the input from
 * the used bytes, total bytes and per-service items. createQuotaInfo returns rows with a title,
 * key, bytes and ratio, with the largest services first.
 */
package app.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.miui.newmidrive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import model.CloudStatus;

/** The storage rows: the largest services first, the rest folded into "other". */
@RunWith(RobolectricTestRunner.class)
public class QuotaInfoHelperTest {

    /**
     * Copies the varargs into a mutable list before handing it to the quota info.
     */
    private static CloudStatus.StorageQuotaInfo quota(long used, long total, CloudStatus.QuotaItem... items) {
        return new CloudStatus.StorageQuotaInfo(used, total, new ArrayList<>(Arrays.asList(items)));
    }

    @Test
    public void foldsAllButTheThreeLargestIntoOther() {
        Context context = RuntimeEnvironment.getApplication();
        // Five services are used: 8, 50, 5, 10 and 20 bytes, out of 100 used and 1000 total.
        QuotaInfoHelper.QuotaInfo info = QuotaInfoHelper.createQuotaInfo(context, quota(100, 1000,
                new CloudStatus.QuotaItem("Family", "", 8),
                new CloudStatus.QuotaItem("Drive", "", 50),
                new CloudStatus.QuotaItem("PDC", "", 5),
                new CloudStatus.QuotaItem("Duokan", "", 10),
                new CloudStatus.QuotaItem("AppList", "", 20)));

        assertEquals(4, info.items.size());
        // The largest item's title comes from a string resource, not from the raw "Drive" key.
        assertEquals(context.getString(R.string.cloud_storage_info_type_drive), info.items.get(0).title);
        assertEquals(50, info.items.get(0).bytes);
        assertEquals(20, info.items.get(1).bytes);
        assertEquals(10, info.items.get(2).bytes);
        assertEquals("other", info.items.get(3).key);
        // "other" holds 20, which is the 100 used minus the 80 in the three listed rows. It is not
        // the 8 + 5 = 13 of the two folded services.
        assertEquals(20, info.items.get(3).bytes);
        // The ratio is bytes over total: 20 / 1000 = 0.02.
        assertEquals(0.02f, info.items.get(3).ratio, 1e-6);

        // Four services are all listed; with no total there is nothing to show.
        assertEquals(4, QuotaInfoHelper.createQuotaInfo(context, quota(88, 1000,
                new CloudStatus.QuotaItem("Drive", "", 50), new CloudStatus.QuotaItem("PDC", "", 5),
                new CloudStatus.QuotaItem("Duokan", "", 10), new CloudStatus.QuotaItem("Other", "Notes", 23))).items.size());
        assertTrue(QuotaInfoHelper.createQuotaInfo(context, quota(0, 0, new CloudStatus.QuotaItem("Drive", "", 0))).items.isEmpty());
    }
}
