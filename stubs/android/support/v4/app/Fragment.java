// Stand-in for the support library's Fragment. The activity's framework fragment manager runs it
// through a framework fragment, its Host, which hands the view, the resume and the rest on.
package android.support.v4.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    /**
     * Each Fragment runs inside a framework android.app.Fragment and is found through the
     * framework's manager, unlike the support library's own Fragment class and manager.
     */
    Host host = new Host();

    public Fragment() {
        host.fragment = this;
    }

    public FragmentActivity getActivity() {
        return (FragmentActivity) host.getActivity();
    }

    public final Resources getResources() {
        return host.getResources();
    }

    public final Bundle getArguments() {
        return host.getArguments();
    }

    public void setArguments(Bundle args) {
        host.setArguments(args);
    }

    public View getView() {
        return host.getView();
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Empty and unchecked: a subclass that skips super.onResume passes here, whereas the support
     * library throws SuperNotCalledException.
     */
    public void onResume() {
    }

    /**
     * The framework fragment that runs a Fragment. One that the framework restores after the
     * activity was recreated makes a new Fragment of the class it saved.
     */
    public static class Host extends android.app.Fragment {
        private static final String FRAGMENT_CLASS = "android.support.v4.app.Fragment";

        Fragment fragment;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (fragment == null) {
                try {
                    fragment = (Fragment) Class.forName(savedInstanceState.getString(FRAGMENT_CLASS))
                            .getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                fragment.host = this;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return fragment.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
            fragment.onResume();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString(FRAGMENT_CLASS, fragment.getClass().getName());
        }
    }
}
