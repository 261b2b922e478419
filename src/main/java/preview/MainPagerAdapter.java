package preview;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import miuix.appcompat.app.x_2;

/**
 * The main screen's pages, a fixed array of fragments in page order.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private final x_2[] fragments;

    public MainPagerAdapter(FragmentManager fragmentManager, x_2[] fragments) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    /**
     * A page the fragment manager restored replaces the new one, so this returns the fragment the
     * pager shows.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        fragments[position] = (x_2) super.instantiateItem(container, position);
        return fragments[position];
    }

    public x_2 getFragment(int position) {
        return fragments[position];
    }
}
