/*
 * Holds the tables that map UI keys to tip strings for click, exposure and view events, plus the
 * CN region flag that StatHelper uses to gate network access. The create methods build the three
 * maps once during class initialization, and afterwards only the three getters read them. Each
 * getter throws IllegalStateException for a key missing from its map. Every key that StatHelper
 * passes through trackClickByKey, trackExposeWithPage or trackPageView therefore has to be added
 * to the matching create method, or that tracking call throws.
 */
package app.stats;

import java.util.HashMap;
import java.util.Map;

import miui.os.Build;

public class TrackTips {
    /**
     * Evaluated once through Build.checkRegion when the class loads and never recomputed;
     * StatHelper.isAccessNetworkDisabled reads it.
     */
    public static final boolean isChinaRegion = Build.checkRegion("CN");

    /**
     * Private and read only by getClickTip, so these entries are exactly the keys StatHelper's
     * click methods can send.
     */
    private static final Map<String, String> clickTips = createClickTips();

    private static final Map<String, String> viewTips = createViewTips();

    private static final Map<String, String> exposeTips = createExposeTips();

    /**
     * Checks containsKey before get, so a missing key throws instead of returning null; a null key
     * throws too, since no null key is ever put. Example: "sort_by_name" returns its tip, while
     * "sort_by_date" throws "No click tip for:sort_by_date".
     */
    public static String getClickTip(String k) {
        if (clickTips.containsKey(k)) {
            return clickTips.get(k);
        }
        throw new IllegalStateException("No click tip for:" + k);
    }

    /**
     * Same contract as getClickTip, but for the exposure map.
     */
    public static String getExposeTip(String k) {
        if (exposeTips.containsKey(k)) {
            return exposeTips.get(k);
        }
        throw new IllegalStateException("No expose tip for:" + k);
    }

    /**
     * Same contract as getClickTip, but for the view map.
     */
    public static String getViewTip(String k) {
        if (viewTips.containsKey(k)) {
            return viewTips.get(k);
        }
        throw new IllegalStateException("No view tip for:" + k);
    }

    /**
     * The item, upload, operation, sort and file category entries are the keys that StatHelper's
     * mapping methods produce; a key renamed there must be renamed here.
     */
    private static Map<String, String> createClickTips() {
        Map<String, String> tips = new HashMap<>();
        tips.put("file_search", "69.0.0.0.1933");
        tips.put("file_upload", "69.0.0.0.1934");
        tips.put("file_image", "69.2.0.1.2002");
        tips.put("file_document", "69.2.0.1.2003");
        tips.put("file_video", "69.2.0.1.2004");
        tips.put("file_music", "69.2.0.1.2005");

        // All six item keys share one tip, so the operation_key parameter is the only thing
        // separating them.
        tips.put("image_item", "69.0.0.0.1939");
        tips.put("document_item", "69.0.0.0.1939");
        tips.put("video_item", "69.0.0.0.1939");
        tips.put("music_item", "69.0.0.0.1939");
        tips.put("folder_item", "69.0.0.0.1939");
        tips.put("other_item", "69.0.0.0.1939");

        tips.put("upload_image", "69.2.1.1.1959");
        tips.put("upload_document", "69.2.1.1.1960");
        tips.put("upload_video", "69.2.1.1.1961");
        tips.put("upload_music", "69.2.1.1.1962");
        tips.put("upload_file", "69.2.1.1.1963");
        tips.put("create_folder", "69.2.1.1.1964");

        tips.put("operate_download", "69.0.0.0.1952");
        tips.put("operate_delete", "69.0.0.0.1953");
        tips.put("operate_rename", "69.0.0.0.1956");
        tips.put("operate_move", "69.0.0.0.1957");
        tips.put("operate_copy", "69.0.0.0.1958");

        tips.put("operate_download_img", "69.4.1.1.1967");
        tips.put("operate_delete_img", "69.4.1.1.1968");

        // StatHelper.trackDeleteConfirm sends these two tips as literals without looking them up,
        // so changing them here has no effect on that event.
        tips.put("delete_confirm", "69.0.0.0.1954");
        tips.put("delete_cancel", "69.0.0.0.1955");

        tips.put("preview_original_image", "69.4.1.1.1969");

        tips.put("my_account", "69.6.0.1.1983");
        tips.put("my_vip", "69.6.0.1.1984");
        tips.put("manage_storage", "69.6.0.1.1985");
        tips.put("my_trash", "69.6.0.1.1986");
        tips.put("my_feedback", "69.6.0.1.1987");
        tips.put("my_update", "69.6.0.1.1988");
        tips.put("my_about", "69.6.0.1.1989");
        tips.put("my_setting", "69.6.0.1.1990");
        tips.put("my_download_dir", "69.6.0.1.1991");
        tips.put("my_clear_cache", "69.6.0.1.1992");
        tips.put("pause_all", "69.5.0.1.1997");
        tips.put("resume_all", "69.5.0.1.1998");
        tips.put("pause", "69.5.0.1.1999");
        tips.put("resume", "69.5.0.1.2000");
        tips.put("delete_transfer_item", "69.5.0.1.2001");

        tips.put("storage_full_notice", "69.2.0.1.2022");

        tips.put("upgrade_storage_by_copy", "69.8.0.1.2029");
        tips.put("upgrade_storage_by_upload", "69.7.0.1.2033");

        tips.put("recommend_ptp_dialog_open", "69.2.2.1.5591");
        tips.put("recommend_ptp_dialog_cancel", "69.2.2.1.5592");
        tips.put("recommend_ptp_banner_preview", "69.2.2.1.5594");
        tips.put("recommend_ptp_banner_all", "69.2.2.1.5595");
        tips.put("recommend_ptp_preview_page_save", "69.9.1.1.5596");
        tips.put("recommend_ptp_preview_page_manual", "69.9.1.1.5597");
        tips.put("recommend_ptp_preview_page_back", "69.9.1.1.5598");
        tips.put("recommend_ptp_all_page_preview", "69.10.1.1.5599");
        tips.put("recommend_ptp_all_page_save", "69.10.1.1.5600");
        tips.put("recommend_ptp_all_page_delete", "69.10.1.1.5601");
        tips.put("recommend_ptp_all_page_manual", "69.10.1.1.5618");

        // trackSortOperation produces these keys, and upload-time sorting uses the create-time
        // key.
        tips.put("sort_by_name", "69.0.0.0.5603");
        tips.put("sort_by_size", "69.0.0.0.5604");
        tips.put("sort_by_create_time", "69.0.0.0.5605");
        tips.put("sort_by_modify_time", "69.0.0.0.5606");
        tips.put("operate_detail", "69.0.0.0.5607");

        tips.put("select_privacy", "69.2.3.1.5609");
        return tips;
    }

    /**
     * The four preview entries are the keys that StatHelper.trackPreviewOpen sends.
     */
    private static Map<String, String> createExposeTips() {
        Map<String, String> tips = new HashMap<>();
        tips.put("storage_full_notice_main_page", "69.2.0.1.2023");
        tips.put("storage_full_notice_by_copy", "69.8.0.1.2028");
        tips.put("storage_full_notice_by_upload", "69.7.0.1.2031");

        tips.put("preview_image_open", "69.4.1.1.2110");
        tips.put("preview_document_open", "69.4.2.1.2111");
        tips.put("preview_video_play", "69.4.4.1.2112");
        tips.put("preview_music_play", "69.4.3.1.2113");

        tips.put("show_recommend_ptp_dialog", "69.2.2.1.5590");
        tips.put("show_recommend_ptp_banner", "69.2.2.1.5593");

        tips.put("enter_privacy", "69.2.3.1.5608");

        return tips;
    }

    /**
     * The category keys are the values StatHelper.getCategoryName returns, and the dir_select keys
     * come from trackDirSelect.
     */
    private static Map<String, String> createViewTips() {
        Map<String, String> tips = new HashMap<>();
        tips.put("main_file", "69.2.0.1.1932");
        tips.put("search_page", "69.0.0.0.1951");
        tips.put("my_page", "69.6.0.1.1982");

        tips.put("image_category", "69.0.0.0.1940");
        tips.put("document_category", "69.0.0.0.1941");
        tips.put("video_category", "69.0.0.0.1942");
        tips.put("music_category", "69.0.0.0.1943");

        tips.put("image_preview", "69.4.1.1.1965");
        tips.put("document_preview", "69.4.2.1.1970");
        tips.put("video_preview", "69.4.4.1.1974");
        tips.put("music_preview", "69.4.3.1.1972");

        tips.put("image_picker", "69.0.0.0.1947");
        tips.put("document_picker", "69.0.0.0.1948");
        tips.put("video_picker", "69.0.0.0.1949");
        tips.put("music_picker", "69.0.0.0.1950");
        tips.put("file_picker", "69.1.0.1.2008");

        tips.put("dir_select_move", "69.0.0.0.1944");
        tips.put("dir_select_copy", "69.0.0.0.1945");
        tips.put("dir_select_upload", "69.0.0.0.1946");

        // Both transfer keys map to the same tip, so the events differ only in page_key.
        tips.put("transfer_upload", "69.5.0.1.1996");
        tips.put("transfer_download", "69.5.0.1.1996");

        tips.put("preview_recommend_ptp", "69.9.0.1.5602");
        return tips;
    }
}
