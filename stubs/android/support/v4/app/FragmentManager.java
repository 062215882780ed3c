// Stand-in for the support library's FragmentManager, wrapping the framework's.
package android.support.v4.app;

public class FragmentManager {
    public static final int POP_BACK_STACK_INCLUSIVE = android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE;

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment fragment = manager.findFragmentByTag(tag);
        // Framework fragments not wrapped by Fragment.Host give null here; the real library tracks
        // its own fragments.
        if (fragment instanceof Fragment.Host) {
            return ((Fragment.Host) fragment).fragment;
        }
        return null;
    }

    public void popBackStack(String name, int flags) {
        manager.popBackStack(name, flags);
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
