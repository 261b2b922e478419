/*
 * Hosts two child lists in one container and switches between them by hiding one and showing the
 * other. A switch comes from the title row's selection or from a call to setSelectedIndex.
 * selectedIndex is the shared state: it indexes TAGS, is first read from the arguments, picks the
 * visible list and routes the back key to it. showList needs the view, so a call made before
 * onViewCreated only stores the index.
 */
package category;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.widget.TitleNavigationLayout;

import app.category.BaseFragment;
import app.category.DownloadFragment;
import app.category.UploadFragment;

/**
 * The transfer tab of the main screen: the download list (index 0) and the upload list (index 1)
 * under a row of two titles. The "default_select_index" argument picks the list shown first; both
 * lists get this fragment's arguments, the account among them.
 */
public class TransportFragment extends BaseFragment
        implements BackPressHandler, TitleNavigationLayout.OnNavigationItemListener {

    /**
     * Child fragment tags; a list's position here is its index, and it matches the title order
     * added in onViewCreated.
     */
    private static final String[] TAGS = {"download", "upload"};

    private int selectedIndex;
    private TitleNavigationLayout titleBar;

    @Override
    protected Integer getLayoutRes() {
        return R.layout.fragment_transport;
    }

    @Override
    public Integer getTitleRes() {
        return R.string.navigation_transport;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here; when the key is missing, the download list is shown.
        selectedIndex = getArguments().getInt("default_select_index", 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = view.findViewById(R.id.transport_title_bar);
        titleBar.addItems(new Integer[] {R.string.transport_download_list, R.string.transport_upload_list});
        titleBar.setOnNavigationItemListener(this);
        FragmentManager fragmentManager = getChildFragmentManager();
        // After recreation the child manager restores both children by tag, so new ones are added
        // only when the download tag is absent; otherwise duplicates would stack in the container.
        if (fragmentManager.findFragmentByTag(TAGS[0]) == null) {
            DownloadFragment downloadFragment = new DownloadFragment();
            downloadFragment.setArguments(getArguments());
            UploadFragment uploadFragment = new UploadFragment();
            uploadFragment.setArguments(getArguments());
            // commitNow makes both children findable by tag before showList looks them up below.
            fragmentManager.beginTransaction()
                    .add(R.id.transport_container, downloadFragment, TAGS[0])
                    .add(R.id.transport_container, uploadFragment, TAGS[1])
                    .commitNow();
        }
        showList(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Shows the download (0) or upload (1) list; the list that is hidden leaves selection mode.
     * Before the view exists the index is kept and shown when the view is created.
     */
    public void setSelectedIndex(int index) {
        if (titleBar != null && index != selectedIndex) {
            // Uses the old selectedIndex, before it is overwritten, to find the list that is about
            // to be hidden.
            Fragment hidden = getChildFragmentManager().findFragmentByTag(TAGS[selectedIndex]);
            if (hidden instanceof DownloadFragment && ((DownloadFragment) hidden).isEditMode()) {
                ((DownloadFragment) hidden).stopEditMode();
            } else if (hidden instanceof UploadFragment && ((UploadFragment) hidden).isEditMode()) {
                ((UploadFragment) hidden).stopEditMode();
            }
        }
        selectedIndex = index;
        if (titleBar != null) {
            showList(index);
        }
    }

    private void showList(int index) {
        titleBar.setSelectedIndex(index);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Each tag gets either show or hide, so for index 1 the download list is hidden and the
        // upload list shown.
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAGS[i]);
            if (i == index) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        transaction.commitNow();
    }

    @Override
    public void onItemSelected(int index) {
        setSelectedIndex(index);
    }

    @Override
    public boolean onBackPressed() {
        // Only the visible list gets the press; if it does not handle back, or declines, false
        // lets the caller go on.
        Fragment shown = getChildFragmentManager().findFragmentByTag(TAGS[selectedIndex]);
        return shown instanceof BackPressHandler && ((BackPressHandler) shown).onBackPressed();
    }
}
