/*
 * Builds the home screen: a grid of tiles that lead to the other library screens, with item counts
 * on most of them. setupViews registers the fragment as the click listener on all nine tiles and
 * keeps the six count labels in fields. onResume rewrites those labels from MediaLibrary's
 * collections each time the screen returns to the foreground. onClick maps the tapped tile's view
 * id to a new fragment, which it hands to MainActivity.showFragment with a tag. The one exception
 * is the rate tile, which opens the app's store page.
 */
package playlist.player.free.music.freemusicplayer.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import playlist.player.free.music.freemusicplayer.MainActivity;
import playlist.player.free.music.freemusicplayer.R;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;

public class MainFragment extends Fragment implements View.OnClickListener {


    /**
     * The home screen hides both the menu and its icon, whereas the list screens turn the menu
     * back on when they load.
     */
    private void setupViews(View rootView) {
        MainActivity.setMenuVisible(false);
        MainActivity.setMenuIconVisible(false);
        MediaLibrary.updateScreenViewCount(true);
        MainActivity.setTitleText(getActivity().getResources().getString(R.string.home));
        LinearLayout allsongsLinearLayout = (LinearLayout) rootView.findViewById(R.id.all_song_linearlayout);
        // Every tile shares this fragment as its listener, and onClick tells them apart by view
        // id. A new tile needs both a registration here and a case in onClick.
        allsongsLinearLayout.setOnClickListener(this);
        LinearLayout playlistLinearLayout = (LinearLayout) rootView.findViewById(R.id.playlist_linearlayout);
        playlistLinearLayout.setOnClickListener(this);
        LinearLayout favoriteLinearLayout = (LinearLayout) rootView.findViewById(R.id.favorite_linearlayout);
        favoriteLinearLayout.setOnClickListener(this);
        LinearLayout artistLinearLayout = (LinearLayout) rootView.findViewById(R.id.artist_linearlayout);
        artistLinearLayout.setOnClickListener(this);
        LinearLayout albumLinearLayout = (LinearLayout) rootView.findViewById(R.id.album_linearlayout);
        albumLinearLayout.setOnClickListener(this);
        LinearLayout recentPlayLinearLayout = (LinearLayout) rootView.findViewById(R.id.recent_play_linearlayout);
        recentPlayLinearLayout.setOnClickListener(this);
        LinearLayout settingLinearLayout = (LinearLayout) rootView.findViewById(R.id.setting_linearlayout);
        settingLinearLayout.setOnClickListener(this);
        LinearLayout rateLinearLayout = (LinearLayout) rootView.findViewById(R.id.rate_app_linearlayout);
        rateLinearLayout.setOnClickListener(this);
        LinearLayout folderLinearLayout = (LinearLayout) rootView.findViewById(R.id.folder_linearlayout);
        folderLinearLayout.setOnClickListener(this);

        // Only the six labels that show counts are kept in fields, because onResume rewrites them
        // later. The playlist, setting and rate labels are styled once here and never change.
        allSongTextView = (TextView) rootView.findViewById(R.id.all_song_textview);
        favoriteTextView = (TextView) rootView.findViewById(R.id.favorite_song_textview);
        artistTextView = (TextView) rootView.findViewById(R.id.artist_song_textview);
        albumTextView = (TextView) rootView.findViewById(R.id.album_song_textview);
        recentPlayTextView = (TextView) rootView.findViewById(R.id.recent_play_song_textview);
        TextView playlistTextView = (TextView) rootView.findViewById(R.id.playlist_song_textview);
        folderTextView = (TextView) rootView.findViewById(R.id.folder_textview);
        TextView settingTextView = (TextView) rootView.findViewById(R.id.setting_textview);
        TextView rateTextView = (TextView) rootView.findViewById(R.id.rate_textview);
        // The playlist, setting and rate labels get the library's shared typeface in bold here.
        // The count labels get the same styling in onResume.
        Typeface typeface = MediaLibrary.getTypeface();
        playlistTextView.setTypeface(typeface, Typeface.BOLD);
        settingTextView.setTypeface(typeface, Typeface.BOLD);
        rateTextView.setTypeface(typeface, Typeface.BOLD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_layout, container, false);
        setupViews(rootView);
        return rootView;
    }


    /**
     * Assigned in setupViews during onCreateView. The fragment lifecycle runs onCreateView before
     * onResume, so they are set by the time onResume uses them.
     */
    private TextView artistTextView;
    private TextView folderTextView;
    private TextView recentPlayTextView;
    private TextView allSongTextView;
    private TextView favoriteTextView;
    private TextView albumTextView;

    @Override
    public void onResume() {
        MediaLibrary.logDebug("MainFragment onResume Called");
        super.onResume();
        Typeface typeface = MediaLibrary.getTypeface();
        // Each count is guarded by its own null check. When a collection is null, its label keeps
        // the text from the layout and its default typeface.
        if (MediaLibrary.getSongs() != null) {
            int count = MediaLibrary.getSongs().size();
            // The count is formatted into the string resource. For example, 42 songs produce the
            // all_song text with 42 in place of its placeholder.
            String songText = getResources().getString(R.string.all_song, count);
            allSongTextView.setText(songText);
            allSongTextView.setTypeface(typeface, Typeface.BOLD);
        }
        if (MediaLibrary.getFavoriteSongs() != null) {
            int count = MediaLibrary.getFavoriteSongs().size();
            String songText = getResources().getString(R.string.favorite, count);
            favoriteTextView.setText(songText);
            favoriteTextView.setTypeface(typeface, Typeface.BOLD);
        }
        if (MediaLibrary.getSongsByArtist() != null) {
            int count = MediaLibrary.getSongsByArtist().size();
            String songText = getResources().getString(R.string.artist, count);
            artistTextView.setText(songText);
            artistTextView.setTypeface(typeface, Typeface.BOLD);
        }
        if (MediaLibrary.getSongsByAlbum() != null) {
            int count = MediaLibrary.getSongsByAlbum().size();
            String songText = getResources().getString(R.string.album, count);
            albumTextView.setText(songText);
            albumTextView.setTypeface(typeface, Typeface.BOLD);
        }
        if (MediaLibrary.getRecentSongs() != null) {
            int count = MediaLibrary.getRecentSongs().size();
            String songText = getResources().getString(R.string.recent_play, count);
            recentPlayTextView.setText(songText);
            recentPlayTextView.setTypeface(typeface, Typeface.BOLD);
        }
        if (MediaLibrary.getSongsByFolder() != null) {
            // This is the number of folder keys in the map, which is the same count FolderFragment
            // puts in its title, empty folders included.
            int count = MediaLibrary.getSongsByFolder().size();
            String songText = getResources().getString(R.string.folder, count);
            folderTextView.setText(songText);
            folderTextView.setTypeface(typeface, Typeface.BOLD);
        }
    }

    @Override
    public void onClick(View v) {
        // Every navigation case builds a fresh fragment and passes true plus a tag to
        // showFragment. The tags "AllSongFragment" and "FavoriteSongFragment" differ from their
        // class names, which matters to any code that finds fragments by tag.
        switch (v.getId()) {
            case R.id.artist_linearlayout:
                // Declared here in the first case and reassigned in the later ones, because all
                // cases of a switch share one scope.
                Fragment fragment = new ArtistFragment();
                ((MainActivity) getActivity()).showFragment(fragment, true, "ArtistFragment");
                break;
            case R.id.album_linearlayout:
                fragment = new AlbumFragment();
                ((MainActivity) getActivity()).showFragment(fragment, true, "AlbumFragment");
                break;
            case R.id.all_song_linearlayout:
                fragment = new AllSongsFragment();
                ((MainActivity) getActivity()).showFragment(fragment, true, "AllSongFragment");
                break;
            case R.id.folder_linearlayout:
                fragment = new FolderFragment();
                ((MainActivity) getActivity()).showFragment(fragment, true, "FolderFragment");
                break;
            case R.id.favorite_linearlayout:
                fragment = new FavoritesFragment();
                ((MainActivity) getActivity()).showFragment(fragment, true, "FavoriteSongFragment");
                break;
            case R.id.recent_play_linearlayout:
                fragment = new RecentSongFragment();
                ((MainActivity) getActivity()).showFragment(fragment, true, "RecentSongFragment");
                break;
            case R.id.playlist_linearlayout:
                fragment = new PlaylistFragment();
                ((MainActivity) getActivity()).showFragment(fragment, true, "PlaylistFragment");
                break;
            case R.id.setting_linearlayout:
                fragment = new SettingFragment();
                ((MainActivity) getActivity()).showFragment(fragment, true, "SettingFragment");
                break;
            case R.id.rate_app_linearlayout:
                // Checks the network first. Without a connection it only shows the
                // internet_message alert and opens nothing.
                if (MediaLibrary.isNetworkAvailable(getActivity().getApplicationContext())) {
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                    // The running app's package name becomes the store id, so the page opened is
                    // the one for this installed app.
                    final String appPackageName = getActivity().getPackageName();
                    // Open the store app, falling back to the web page when it is missing
                    try {
                        // The market scheme is handled by the store app, and the hl=en parameter
                        // asks for the English page.
                        rateIntent.setData(Uri.parse("market://details?id=" + appPackageName +
                                "&hl=en"));
                        startActivity(rateIntent);
                    } catch (ActivityNotFoundException e) {
                        // ActivityNotFoundException means nothing on the device handles the market
                        // scheme, so the same intent is retried with the https store address,
                        // which a browser can open.
                        rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                                + appPackageName + "&hl=en"));
                        startActivity(rateIntent);
                    }
                } else {
                    MediaLibrary.showAlertDialog(getActivity(), getResources().getString(R.string.internet_message));
                }
                // Any other view id matches no case and is ignored.
                break;
        }
    }
}
