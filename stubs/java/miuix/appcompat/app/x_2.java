// Stand-in for the vendor UI library miuix (not served): the base fragment, on the androidx
// Fragment. Subclasses build their view in onInflateView, with the theme set by setThemeRes.
package miuix.appcompat.app;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class x_2 extends Fragment {
    private int themeRes;

    /** The theme the view is inflated with; 0 keeps the activity's. */
    public void setThemeRes(int themeRes) {
        this.themeRes = themeRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (themeRes != 0) {
            inflater = inflater.cloneInContext(new ContextThemeWrapper(requireContext(), themeRes));
        }
        return onInflateView(inflater, container, savedInstanceState);
    }

    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
