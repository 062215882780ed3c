// Stand-in for the support library's FragmentActivity; its fragments run on the framework's.
package android.support.v4.app;

public class FragmentActivity extends i {

    /**
     * The fragment manager of this activity (getSupportFragmentManager).
     */
    public FragmentManager f() {
        return new FragmentManager(getFragmentManager());
    }
}
