/*
 * Shows the privacy policy page in a WebView with JavaScript turned on. It sets the shared menu
 * and title the same way the other screens do.
 */
package playlist.player.free.music.freemusicplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import playlist.player.free.music.freemusicplayer.MainActivity;
import playlist.player.free.music.freemusicplayer.R;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;

public class PrivacyFragment extends Fragment {


    // -------------------------------------------------------------------------------------------
    private void loadPrivacyPolicy(View rootView){

        MainActivity.setMenuVisible( true );
        MediaLibrary.updateScreenViewCount( true );

        MainActivity.setTitleText( getActivity().getResources().getString( R.string.privacy_policy ) );


        WebView webView = (WebView)rootView.findViewById(R.id.help_webview);

        webView.getSettings().setJavaScriptEnabled(true);

        // A client is set just after this call. Any link followed from this page goes through that
        // client.
        webView.loadUrl("https://policy.example/privacy/");

        webView.setWebViewClient( new PrivacyWebViewClient() );

    }


 
    public class PrivacyWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each requested URL into this same WebView and returns true, so links stay on
            // this screen.
            view.loadUrl( url );
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_privacy, container, false);

        loadPrivacyPolicy(rootView);

        return rootView;
    }
}
