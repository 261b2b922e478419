/*
 * Turns a storage quota snapshot into a display model. The model holds used and total bytes
 * clamped at zero, plus at most four items sorted by size, each with a title, color, share of the
 * total and byte count. A title comes from a content provider's label first, then a string
 * resource, then the item's own name; colors fall back to a default. Three static maps keyed by
 * item type drive these lookups and are filled once in the static initializer.
 */
package app.filebrowser;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;
import android.util.Log;

import com.miui.newmidrive.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.CloudStatus;
import model.CloudStatus.StorageQuotaInfo;

public class QuotaInfoHelper {
    /**
     * Item type to color resource; unknown types use the default storage color.
     */
    private static final Map<String, Integer> colorMap;
    /**
     * Item type to a content-provider authority whose label becomes the item's title.
     */
    private static final Map<String, String> authorityMap;
    /**
     * Item type to a string resource, used when no provider label is found.
     */
    private static final Map<String, Integer> titleMap;

    public static QuotaInfo createQuotaInfo(Context context, StorageQuotaInfo storageQuota) {
        // Null input yields null rather than an empty model.
        if (storageQuota == null) {
            return null;
        }

        // Negative used or total values are clamped to 0 in the summary; item building reads the
        // raw values.
        long usedBytes = Math.max(0L, storageQuota.getUsed());
        long totalBytes = Math.max(0L, storageQuota.getTotal());
        List<QuotaInfo.QuotaItem> items = buildQuotaItems(context, storageQuota);
        return new QuotaInfo(usedBytes, totalBytes, items);
    }

    private static int getItemColor(Context context, CloudStatus.QuotaItem item) {
        String key = item.getType();
        Integer colorRes = colorMap.get(key);
        if (colorRes == null) {
            colorRes = R.color.storage_color_default;
        }

        // Resolves the resource to a packed ARGB int through Context.getColor.
        return context.getColor(colorRes);
    }

    private static String getItemTitle(Context context, CloudStatus.QuotaItem item) {
        String key = item.getType();
        String title = "";
        // Precedence is provider label, then string resource, then item name. "Recorder" is in
        // both maps, so its resource title is used only when the provider label comes back empty.
        String authority = authorityMap.get(key);
        if (authority != null) {
            title = getProviderLabel(context, authority);
            if (!TextUtils.isEmpty(title)) {
                return title;
            }
        }

        Integer titleRes = titleMap.get(key);
        if (titleRes != null) {
            return context.getString(titleRes);
        }

        return item.getName();
    }

    private static String getProviderLabel(Context context, String authority) {
        PackageManager pm = context.getPackageManager();
        // Returns null when no provider is registered for the authority; that case is logged and
        // mapped to "".
        ProviderInfo providerInfo = pm.resolveContentProvider(authority, 0);
        if (providerInfo == null) {
            Log.w("UIQuotaInfoHelper", "no provider info for authority:" + authority);
            return "";
        } else {
            CharSequence label = providerInfo.loadLabel(pm);
            if (TextUtils.isEmpty(label)) {
                Log.e("UIQuotaInfoHelper", "Provider needs a label for authority \'" + authority + "\'");
                return "";
            } else {
                return label.toString();
            }
        }
    }

    /**
     * Sorts a copy and leaves the input list untouched. Order is descending by size, and equal
     * sizes keep their input order because Collections.sort is stable.
     */
    private static List<CloudStatus.QuotaItem> sortByUsage(ArrayList<CloudStatus.QuotaItem> items) {
        List<CloudStatus.QuotaItem> sortedItems = new ArrayList<>();
        sortedItems.addAll(items);
        // Explicit comparisons keep two long sizes from being subtracted into an overflowing int
        // result.
        Collections.sort(sortedItems, new Comparator<CloudStatus.QuotaItem>() {
            @Override
            public int compare(CloudStatus.QuotaItem lhs, CloudStatus.QuotaItem rhs) {
                if (lhs.getSize() > rhs.getSize()) {
                    return -1;
                } else {
                    return lhs.getSize() < rhs.getSize() ? 1 : 0;
                }
            }
        });
        return sortedItems;
    }

    private static List<QuotaInfo.QuotaItem> buildQuotaItems(Context context, StorageQuotaInfo storageQuota) {
        List<QuotaInfo.QuotaItem> items = new ArrayList<>();
        long totalUsed = 0L;
        List<CloudStatus.QuotaItem> sorted = sortByUsage(storageQuota.getItems());
        // Kept as float so the ratios below are fractions. A zero total returns an empty list,
        // avoiding division by zero.
        float totalBytes = storageQuota.getTotal() * 1.0F;
        if (totalBytes == 0.0F) {
            return items;
        }

        // the three largest items are listed, everything beyond them is grouped as "other"
        for (int i = 0; i < sorted.size(); ++i) {
            CloudStatus.QuotaItem item = sorted.get(i);
            // Index 3 stays an ordinary item only when there are four or fewer items; with five or
            // more it becomes the "other" bucket. Example: sizes 50, 30, 10, 5, 5 with used 100
            // and total 200 give three items plus other = 100 − 90 = 10 bytes at ratio 0.05.
            if (i != 3 || sorted.size() <= 4) {
                // Item bytes are capped at the used total and floored at 0; the ratio is clamped
                // to the range 0 to 1.
                long bytes = Math.max(0L, Math.min(storageQuota.getUsed(), item.getSize()));
                float ratio = Math.max(Math.min((float) item.getSize() / totalBytes, 1.0F), 0.0F);
                items.add(new QuotaInfo.QuotaItem(item.getType(), getItemTitle(context, item), getItemColor(context, item), ratio, bytes));
            } else {
                // The remainder of used bytes not covered by the three largest items, so it also
                // absorbs used space that no item reports.
                long bytes = Math.max(0L, storageQuota.getUsed() - totalUsed);
                float ratio = Math.max(Math.min((float) (storageQuota.getUsed() - totalUsed) / totalBytes, 1.0F), 0.0F);
                items.add(new QuotaInfo.QuotaItem("other", context.getString(R.string.cloud_storage_info_type_others), context.getColor(R.color.storage_color_other), ratio, bytes));
            }

            // Running sum of the items already shown; it feeds the remainder computed at index 3.
            totalUsed += Math.max(0L, item.getSize());
            // Stops after index 3, so at most four entries are returned whichever branch ran.
            if (i == 3) {
                break;
            }
        }

        return items;
    }

    static {
        colorMap = new HashMap<>();
        colorMap.put("Duokan", R.color.storage_color_duokan);
        colorMap.put("Recorder", R.color.storage_color_recorder);
        colorMap.put("GalleryImage", R.color.storage_color_gallery_image);
        colorMap.put("Creation", R.color.storage_color_creation);
        colorMap.put("Drive", R.color.storage_color_drive);
        colorMap.put("AppList", R.color.storage_color_applist);
        colorMap.put("Music", R.color.storage_color_music);
        colorMap.put("PDC", R.color.storage_color_pdc);
        colorMap.put("Family", R.color.storage_color_family);
        authorityMap = new HashMap<>();
        authorityMap.put("Recorder", "records");
        authorityMap.put("GalleryImage", "com.miui.gallery.cloud.provider");
        authorityMap.put("Music", "com.miui.player");
        titleMap = new HashMap<>();
        titleMap.put("Duokan", R.string.cloud_storage_info_type_duokan);
        titleMap.put("Drive", R.string.cloud_storage_info_type_drive);
        titleMap.put("AppList", R.string.cloud_storage_info_type_backup);
        titleMap.put("PDC", R.string.cloud_storage_info_type_pdc);
        titleMap.put("Family", R.string.cloud_storage_info_type_family);
        titleMap.put("Recorder", R.string.micloud_space_soundrecorder_title);
        titleMap.put("Creation", R.string.cloud_storage_info_type_creation);
    }

    /**
     * Holder for the built model with final fields; the items list is stored as passed.
     */
    public static class QuotaInfo {
        public final long usedBytes;
        public final long totalBytes;
        public final List<QuotaItem> items;

        public static class QuotaItem {
            public final String key;
            public final String title;
            public final int color;
            /**
             * Share of the total quota, between 0 and 1.
             */
            public final float ratio;
            public final long bytes;

            public QuotaItem(String key, String title, int color, float ratio, long bytes) {
                this.key = key;
                this.title = title;
                this.color = color;
                this.ratio = ratio;
                this.bytes = bytes;
            }
        }

        public QuotaInfo(long usedBytes, long totalBytes, List<QuotaItem> items) {
            this.usedBytes = usedBytes;
            this.totalBytes = totalBytes;
            this.items = items;
        }
    }
}
