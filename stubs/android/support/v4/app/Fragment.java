// Stand-in for the support library's Fragment, built on the framework's android.app.Fragment.
package android.support.v4.app;

import android.content.res.Resources;
import android.os.Bundle;

public class Fragment extends android.app.Fragment {

    /**
     * The hosting activity (getActivity).
     */
    public FragmentActivity c() {
        return (FragmentActivity) getActivity();
    }

    /**
     * getResources.
     */
    public Resources d() {
        return getResources();
    }

    /**
     * getArguments.
     */
    public Bundle b() {
        return getArguments();
    }

    /**
     * setArguments.
     */
    public void b(Bundle args) {
        setArguments(args);
    }

    @Override
    public void onResume() {
        super.onResume();
        k();
    }

    /**
     * Resume hook, called on every resume.
     */
    public void k() {
    }
}
