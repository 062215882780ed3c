// Stand-in for the support library's FragmentTransaction, wrapping the framework's.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        transaction.setCustomAnimations(enter, exit);
        return this;
    }

    /**
     * replace(containerViewId, fragment, tag).
     */
    public FragmentTransaction a(int containerViewId, Fragment fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    /**
     * addToBackStack(name).
     */
    public FragmentTransaction a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /**
     * commit.
     */
    public int a() {
        return transaction.commit();
    }
}
