/*
 * Static helpers that put a fragment into a container view with a fresh FragmentTransaction, and
 * each one commits before it returns. They find an existing fragment in different ways: by a tag
 * built from the class name, or by whatever occupies the container id. Only addOrReplaceFragment
 * uses plain commit, so only it can fail once the manager's state is saved; the other two commit
 * allowing state loss.
 */
package app.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentHelper {
    /**
     * The fully qualified class name is the tag, so adding a fragment whose class is already
     * present uses replace, which clears every fragment in the container first. The tag lookup
     * covers the whole manager, so a match held in a different container still selects replace
     * here.
     */
    public static void addOrReplaceFragment(FragmentManager fragmentManager, int layoutResId, Fragment fragment) {
        String name = fragment.getClass().getName();
        Fragment fragmentFindFragmentByTag = fragmentManager.findFragmentByTag(name);
        FragmentTransaction fragmentTransactionBeginTransaction = fragmentManager.beginTransaction();
        if (fragmentFindFragmentByTag != null) {
            fragmentTransactionBeginTransaction.replace(layoutResId, fragment, name);
        } else {
            fragmentTransactionBeginTransaction.add(layoutResId, fragment, name);
        }
        fragmentTransactionBeginTransaction.commit();
    }

    /**
     * The fragment is tagged with its simple class name, not the qualified name that
     * addOrReplaceFragment looks up, so neither helper finds the other's fragments by tag. The
     * transition is set before replace, so the swap is animated.
     */
    public static void replaceFragmentWithFade(FragmentManager fragmentManager, int layoutResId, Fragment fragment) {
        FragmentTransaction fragmentTransactionBeginTransaction = fragmentManager.beginTransaction();
        fragmentTransactionBeginTransaction.setTransition(4099);
        fragmentTransactionBeginTransaction.replace(layoutResId, fragment, fragment.getClass().getSimpleName());
        fragmentTransactionBeginTransaction.commitAllowingStateLoss();
    }

    /**
     * Removes only the fragment that findFragmentById returns for the container, if there is one,
     * then adds the new fragment without a tag in the same transaction.
     */
    public static void replaceFragment(FragmentManager fragmentManager, int layoutResId, Fragment fragment) {
        Fragment fragmentFindFragmentById = fragmentManager.findFragmentById(layoutResId);
        FragmentTransaction fragmentTransactionBeginTransaction = fragmentManager.beginTransaction();
        if (fragmentFindFragmentById != null) {
            fragmentTransactionBeginTransaction.remove(fragmentFindFragmentById);
        }
        fragmentTransactionBeginTransaction.add(layoutResId, fragment);
        fragmentTransactionBeginTransaction.commitAllowingStateLoss();
    }
}
