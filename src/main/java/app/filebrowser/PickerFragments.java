/*
 * Creates picker fragments for a category code and maps category objects to picker title strings.
 * createFragmentForType picks a concrete fragment class by integer code and attaches the account
 * and the two page arrays as arguments under fixed keys. getPickerTitle chooses a title through an
 * ordered chain of instanceof checks.
 */
package app.filebrowser;

import android.accounts.Account;
import android.os.Bundle;

import com.miui.newmidrive.R;

import app.category.BaseFilePickerFragment;
import app.category.DocPickerFragment;
import app.category.FilePickerFragment;
import app.category.ImagePickerFragment;
import app.category.MusicPickerFragment;
import app.category.VideoPickerFragment;

import app.filelist.EmptyFilter;
import app.filelist.FileException;
import app.filelist.NetworkException;
import app.filelist.ParseException2;
import app.filelist.QuotaException;

public class PickerFragments {
    /**
     * These keys must match the ones the fragments use to read their arguments back.
     */
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PAGE_ID_LIST = "page_id_list";
    private static final String KEY_PAGE_NAME_LIST = "page_name_list";

    public static BaseFilePickerFragment createFragmentForType(int cate, String[] pageIdList, String[] pageNameList,
            Account account) {
        BaseFilePickerFragment fragment;

        // Codes 0 to 4 map to the image, doc, video, music and file pickers. Any other code
        // returns null before a Bundle is built, so callers must handle null.
        switch (cate) {
            case 0:
                fragment = new ImagePickerFragment();
                break;
            case 1:
                fragment = new DocPickerFragment();
                break;
            case 2:
                fragment = new VideoPickerFragment();
                break;
            case 3:
                fragment = new MusicPickerFragment();
                break;
            case 4:
                fragment = new FilePickerFragment();
                break;
            default:
                return null;
        }

        Bundle args = new Bundle();
        // The account and arrays are stored as given; the Bundle accepts null values.
        args.putParcelable(KEY_ACCOUNT, account);
        args.putStringArray(KEY_PAGE_ID_LIST, pageIdList);
        args.putStringArray(KEY_PAGE_NAME_LIST, pageNameList);
        fragment.setArguments(args);
        return fragment;
    }

    public static int getPickerTitle(FileException e) {
        // Order matters: an object that matches several checks gets the first matching title.
        // Anything unmatched, null included, gets the file picker title.
        if (e instanceof EmptyFilter) {
            return R.string.image_picker_title;
        } else if (e instanceof NetworkException) {
            return R.string.doc_picker_title;
        } else if (e instanceof QuotaException) {
            return R.string.video_picker_title;
        } else if (e instanceof ParseException2) {
            return R.string.music_picker_title;
        } else {
            return R.string.file_picker_title;
        }
    }
}
