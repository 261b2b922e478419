/*
 * Thin static wrappers over Glide.get and Glide.with, one for each kind of lifecycle owner, and
 * each one casts the returned manager to GlideRequestManager.
 */
package app.glide2;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideFactory {

    public static Glide getGlide(Context context) {
        return Glide.get(context);
    }

    public static GlideRequestManager withActivity(Activity activity) {
        // The cast succeeds only when Glide was built with a GlideRequestManager factory, as
        // configureGlide in GlideImageLoader sets up; otherwise it throws ClassCastException.
        return (GlideRequestManager)Glide.with(activity);
    }

    @Deprecated
    public static GlideRequestManager withFragment(Fragment fragment) {
        // Takes the platform android.app.Fragment, unlike withSupportFragment, which takes the
        // androidx type.
        return (GlideRequestManager)Glide.with(fragment);
    }

    public static GlideRequestManager withContext(Context context) {
        return (GlideRequestManager)Glide.with(context);
    }

    public static GlideRequestManager withView(View view) {
        return (GlideRequestManager)Glide.with(view);
    }

    public static GlideRequestManager withSupportFragment(androidx.fragment.app.Fragment fragment) {
        return (GlideRequestManager)Glide.with(fragment);
    }

    public static GlideRequestManager withFragmentActivity(FragmentActivity activity) {
        return (GlideRequestManager)Glide.with(activity);
    }
}
