/*
 * Runs the main screen: a fragment container, a mini player bar (song name, album art, elapsed and
 * total time, seek bar, play, pause, next and previous buttons) and banner and interstitial ads.
 * The bar's views sit in static fields, so static methods such as updateUI, updateButtons and
 * refreshAll can redraw it from other classes using the shared PlayerState queue, position and
 * paused flag. onCreate sets appContext before setupViews, which reads it. onStart restores a
 * saved queue before onResume reloads missing library data and installs PlayerState.uiHandler for
 * progress updates; taps go to MusicController and AudioService.
 */
package playlist.player.free.music.freemusicplayer;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

import playlist.player.free.music.freemusicplayer.model.Song;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;
import playlist.player.free.music.freemusicplayer.util.PlayerState;
import playlist.player.free.music.freemusicplayer.util.ResourceCleaner;
import playlist.player.free.music.freemusicplayer.controller.MusicController;
import playlist.player.free.music.freemusicplayer.fragment.ArtistSongsFragment;
import playlist.player.free.music.freemusicplayer.fragment.FavoritesFragment;
import playlist.player.free.music.freemusicplayer.fragment.FolderSongFragment;
import playlist.player.free.music.freemusicplayer.fragment.PlaylistSongFragment;
import playlist.player.free.music.freemusicplayer.fragment.RecentSongFragment;
import playlist.player.free.music.freemusicplayer.fragment.SettingFragment;
import playlist.player.free.music.freemusicplayer.fragment.AllSongsFragment;
import playlist.player.free.music.freemusicplayer.fragment.AlbumSongsFragment;
import playlist.player.free.music.freemusicplayer.fragment.MainFragment;
import playlist.player.free.music.freemusicplayer.service.AudioService;

public class MainActivity extends FragmentActivity implements OnClickListener {
	/**
	 * Static so the static update methods can reach the views; all stay null until setupViews
	 * assigns them.
	 */
	private static TextView songNameTextView = null;
	private static TextView currentDurationTextView = null;
	private static TextView totalDurationTextView = null;
	private static TextView titleTextView = null;
	private static ImageView albumImageView = null;
	private static Button pauseButton, playButton;
	private static Button nextButton, previousButton;
	private static Context appContext = null;
	private static SeekBar seekBar = null;
	private static RelativeLayout mainLayout = null;
	private static LinearLayout menuLayout = null;

	/**
	 * Created in setupAds and loaded only from onUserInteraction; its own listener shows it once a
	 * load succeeds.
	 */
	private InterstitialAd interstitialAd = null;

	/**
	 * Passes every received intent to SettingFragment.updateSleepTimerText; onStop unregisters it
	 * inside a try that ignores failures.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SettingFragment.updateSleepTimerText(intent);
		}
	};

	/**
	 * Called once from onCreate after setContentView, so findViewById finds the layout's views;
	 * appContext must already be set because the background resource ids are looked up with it.
	 */
	private void setupViews(Bundle savedInstanceState) {

		setupAds();
		int backgoundID = MediaLibrary.getBackgroundResId(appContext);
		mainLayout = (RelativeLayout) findViewById(R.id.main_relativelayout);
		mainLayout.setBackgroundResource(backgoundID);

		// The title is hidden and only the custom action bar layout is shown, with its background
		// taken from MediaLibrary.
		ActionBar action = getActionBar();
		action.setDisplayHomeAsUpEnabled(false);
		action.setHomeButtonEnabled(true);
		action.setDisplayShowTitleEnabled(false);
		action.setDisplayShowCustomEnabled(true);
		action.setCustomView(R.layout.custom_actionbar);
		action.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		int actionBarBackroundId = MediaLibrary.getActionBarResId(appContext);
		action.setBackgroundDrawable(getResources().getDrawable(actionBarBackroundId));

		RelativeLayout custom = (RelativeLayout) findViewById(R.id.custom_main_relativelayout);
		custom.setBackgroundColor(getResources().getColor(R.color.action_bar_transparant));
		

		// These views must be assigned before any call to updateUI or updateButtons.
		songNameTextView = (TextView) findViewById(R.id.song_name_textview);
		albumImageView = (ImageView) findViewById(R.id.song_imageview);
		currentDurationTextView = (TextView) findViewById(R.id.song_current_duration_textview);
		totalDurationTextView = (TextView) findViewById(R.id.song_total_duration_textview);
		seekBar = (SeekBar) findViewById(R.id.song_seekbar);
		pauseButton = (Button) findViewById(R.id.pause_button);
		playButton = (Button) findViewById(R.id.play_button);
		nextButton = (Button) findViewById(R.id.next_button);
		previousButton = (Button) findViewById(R.id.previous_button);

		
		// All five views and the menu layout share this activity's onClick, which switches on the
		// view id.
		playButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		albumImageView.setOnClickListener(this);

		menuLayout = (LinearLayout) findViewById(R.id.menu_icon_linearlayout);
		menuLayout.setOnClickListener(this);

		titleTextView = (TextView) findViewById(R.id.title_textview);
		Typeface typeface = MediaLibrary.getTypeface();
		titleTextView.setTypeface(typeface, Typeface.BOLD);

		// Tablets get a larger title text size of 25.
		if (MediaLibrary.isTablet(appContext)) 
		{
			titleTextView.setTextSize(25);
		}
		// Only on a fresh start; after a configuration change the fragment manager restores the
		// existing fragment, so adding another here would stack a duplicate. It is not put on the
		// back stack.
		if (savedInstanceState == null) {
			showFragment(new MainFragment(), false, "MainFragment");
		}

		
		

		// Only onStopTrackingTouch acts, so one seek is issued when the user lifts the thumb
		// rather than one per progress change.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The bar itself is passed along with its progress, so AudioService can work with
				// the same bar.
				int seekPosition = seekBar.getProgress();
				AudioService.seekToProgress(seekPosition, MainActivity.seekBar);
			}
		});

	}

	/**
	 * Needs setupViews to have run; before that titleTextView is null.
	 */
	public static void setTitleText(String title) {
		titleTextView.setText(title);
	}

	/**
	 * VISIBLE shows the menu layout and GONE removes it from layout space; setMenuIconVisible
	 * below acts on the same layout in the same way.
	 */
	public static void setMenuVisible(boolean value) {
		if (value) {
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setVisibility(View.GONE);
		}
	}

	public static void setMenuIconVisible(boolean value) {
		if (value) {
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Update User Interface.
	 *
	 * Updates the song name, durations, seek bar and album art on the UI.
	 */

	public static void updateUI() {
		try {
			Song song = null;

			// A position of -1 is treated as the first song, and PlayerState itself is rewritten
			// to 0, not only the local copy.
			if (PlayerState.songPosition == -1)
				PlayerState.songPosition = 0;
			int songPosition = PlayerState.songPosition;

			// An empty library hides both time labels and shows placeholders; otherwise a song
			// from the queue fills the bar.
			if (MediaLibrary.getSongs().size() > 0) 
			{
				currentDurationTextView.setVisibility(View.VISIBLE);
				totalDurationTextView.setVisibility(View.VISIBLE);

				if (PlayerState.songList.size() > 0) 
				{
						// A position past the end, for example 6 in a 6-song queue, is reset to 0
						// in both PlayerState and the local copy.
						if (PlayerState.songPosition >= PlayerState.songList.size()) 
							songPosition = PlayerState.songPosition = 0;
						
					song = PlayerState.songList.get(songPosition);
					songNameTextView.setText(song.getTitle() + " - " + song.getArtist());

					// The bar starts at 0 and 00:00; later positions arrive through
					// PlayerState.uiHandler set up in onResume.
					seekBar.setProgress(0);
					currentDurationTextView.setText("00:00");
					totalDurationTextView.setText(song.getDuration());

					MediaLibrary.setPlayingSongId(song.getId());

					// setBackground exists from Jelly Bean on, and older versions use
					// setBackgroundDrawable; a null bitmap falls back to the default album
					// drawable in both.
					Bitmap albumBitmap = MediaLibrary.getAlbumArt(appContext, song.getAlbumId());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						if (albumBitmap != null) {
							albumImageView.setBackground(new BitmapDrawable(appContext.getResources(), albumBitmap));
						} else {
							albumImageView.setBackground(appContext.getResources().getDrawable(R.drawable.default_album_identify));
						}
					} else {
						if (albumBitmap != null) {
							albumImageView.setBackgroundDrawable(new BitmapDrawable(appContext.getResources(), albumBitmap));
						} else {
							albumImageView.setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.default_album_identify));
						}

					}
				} else 
				{
					// An empty queue is replaced by the whole library, then the current position
					// is used without a range check; an index past its end throws and the catch
					// below logs it.
					PlayerState.songList = MediaLibrary.getSongs();

					song = PlayerState.songList.get(songPosition);
					songNameTextView.setText(song.getTitle() + " - " + song.getArtist());

					seekBar.setProgress(0);
					currentDurationTextView.setText("00:00");
					totalDurationTextView.setText(song.getDuration());

					MediaLibrary.setPlayingSongId(song.getId());
					Bitmap albumBitmap = MediaLibrary.getAlbumArt(appContext, song.getAlbumId());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						if (albumBitmap != null) {
							albumImageView.setBackground(new BitmapDrawable(appContext.getResources(), albumBitmap));
						} else {
							albumImageView.setBackground(appContext.getResources().getDrawable(R.drawable.default_album_identify));
						}
					} else {
						if (albumBitmap != null) {
							albumImageView.setBackgroundDrawable(new BitmapDrawable(appContext.getResources(), albumBitmap));
						} else {
							albumImageView.setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.default_album_identify));
						}
					}
				}

			} else 
			{
				// No songs in the library: time labels are hidden and the default art and empty
				// text are shown.
				currentDurationTextView.setVisibility(View.GONE);
				totalDurationTextView.setVisibility(View.GONE);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					albumImageView.setBackground(appContext.getResources().getDrawable(R.drawable.default_album_identify));
				} else {
					albumImageView.setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.default_album_identify));
				}
				songNameTextView.setText(appContext.getResources().getString(R.string.empty_text));

				seekBar.setProgress(0);
			}
		} catch (Exception ex) {
			// Exceptions here, such as views not yet assigned or a null queue, are only logged, so
			// callers never receive one.
			MediaLibrary.logDebug("MainActivity.updateUI.Exception : " + ex.getMessage());
		}
	}

	/**
	 * Shows one of pause and play according to PlayerState.paused, skipped while the buttons are
	 * still null, then calls the static refresh method of all seven song-list fragment classes.
	 */
	public static void updateButtons() {
		if (pauseButton != null && playButton != null) {
			if (PlayerState.paused) {
				pauseButton.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
			} else if (!PlayerState.paused) {
				pauseButton.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.GONE);
			}
		}

		AllSongsFragment.refresh();
		AlbumSongsFragment.refresh();
		FavoritesFragment.refresh();
		PlaylistSongFragment.refreshSongs();
		ArtistSongsFragment.refresh();
		RecentSongFragment.refreshSongs();
		FolderSongFragment.refreshSongList();
	}

	/**
	 * updateUI runs first because it can rewrite PlayerState.songPosition and songList, which the
	 * fragment refreshes in updateButtons then read.
	 */
	public static void refreshAll() {
		updateUI();
		updateButtons();
	}

	
	/**
	 * Setup ad.
	 * Here we setup admob.
	 */
	private void setupAds() {
		// The interstitial is only configured here, with the unit id from resources; no load is
		// requested until onUserInteraction.
		interstitialAd = new InterstitialAd(getApplicationContext());
		interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_key));

		AdRequest adRequest = new AdRequest.Builder().addTestDevice("").build();
		// The banner loads at once and becomes visible only when loading succeeds; a failure hides
		// it.
		final AdView adView = (AdView) findViewById(R.id.ad_view);
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				adView.setVisibility(View.GONE);
			}

			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});
		/* For Interstitial Ad */
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			// Each successful interstitial load is shown immediately, so every loadAd call in
			// onUserInteraction that succeeds leads to a display.
			@Override
			public void onAdLoaded() {
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
		});

	}

	/**
	 * Replaces whatever occupies main_fragment_container, with slide animations; fragmentTag
	 * serves as both the fragment tag and the back-stack entry name, which the menu handler's
	 * popBackStack relies on.
	 */
	@SuppressWarnings("deprecation")
	public void showFragment(Fragment fragment,boolean addToBackStack, String fragmentTag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.left_in, R.anim.left_out);
		ft.replace(R.id.main_fragment_container, fragment, fragmentTag);
		if (addToBackStack) {
			ft.addToBackStack(fragmentTag);
		}
		ft.commit();
	}
	
	/**
	 * AudioService's running state is checked once per tap and decides each case below.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		boolean isServiceRunning = MediaLibrary.isServiceRunning(AudioService.class.getName(), appContext);
		switch (v.getId()) {
		// The full player screen opens only while AudioService is running.
		case R.id.song_imageview: {
			if (isServiceRunning) {
				Intent intent = new Intent(this, AudioPlayerActivity.class);
				startActivity(intent);
			}
			break;
		}
		// When AudioService is not running it is started first, then the same control is issued;
		// the next button follows the same pattern.
		case R.id.previous_button: {
			if (isServiceRunning)
			{
				MusicController.previousControl(appContext);
				
			} else 
			{
				Intent intent = new Intent(appContext, AudioService.class);
				appContext.startService(intent);
				MusicController.previousControl(appContext);
			}
			break;
		}
		case R.id.next_button: {
			if (isServiceRunning)
			{
				MusicController.nextControl(appContext);
				
			} else
			{
				Intent intent = new Intent(appContext, AudioService.class);
				appContext.startService(intent);
				MusicController.nextControl(appContext);
			}
			break;
		}
		case R.id.pause_button: {
			if (isServiceRunning) {
				SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(appContext);
				SharedPreferences.Editor editor = prefManager.edit();
				// clear() removes every key in the default preferences file on commit, leaving
				// only from_user set to true here.
				editor.clear();
				editor.putBoolean("from_user", true);
				editor.commit();

				MusicController.pauseControl(appContext);
				AudioService.pauseReason = AudioService.PauseReason.PAUSE_BY_USER;
			}
			break;
		}
		case R.id.play_button: {
			// Play writes from_user as false the same way, wiping the other default preference
			// keys.
			SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(appContext);
			SharedPreferences.Editor editor = prefManager.edit();
			editor.clear();
			editor.putBoolean("from_user", false);
			editor.commit();

			// Playback resumes through MusicController only if the service runs and already has a
			// MediaPlayer; otherwise the service is started with the queue.
			MediaPlayer player = AudioService.getMediaPlayer();

			if (isServiceRunning && player != null) 
			{
				MusicController.playControl(appContext);
				
			} else 
			{
				// With a null or empty queue the tap changes nothing beyond the preference write.
				if ((PlayerState.songList != null) && (PlayerState.songList.size() > 0)) 
				{
					Intent intent = new Intent(appContext, AudioService.class);
					appContext.startService(intent);
					PlayerState.paused = false;
					updateButtons();
					
				}
			}

			break;
		}
		case R.id.menu_icon_linearlayout: 
		{
			// If a MainFragment is present, every back-stack entry down to and including the one
			// named MainFragment is popped before the new one is shown.
			FragmentManager manager = getSupportFragmentManager();
			Fragment fragment = manager.findFragmentByTag("MainFragment");
			if (fragment != null) {
				manager.popBackStack("MainFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			// A fresh MainFragment is always shown, and this one is added to the back stack under its
			// tag, which the pop above matches on the next tap.
			showFragment(new MainFragment(), true, "MainFragment");

			break;
		}
		}
	}

	/**
	 * requestFeature must come before setContentView, and loadTypeface and appContext must be set
	 * before setupViews, which reads both.
	 */
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_home);

		com.c.a.a.a(this);
		MediaLibrary.loadTypeface(MainActivity.this);
		appContext = getApplicationContext();
		setupViews(savedInstanceState);
	}

	/**
	 * Clears the flag read by MainApplication.isResumed and releases resources through
	 * ResourceCleaner.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MediaLibrary.logDebug("onDestroy Called");
		MainApplication.markDestroyed();
		ResourceCleaner.release();
	}

	/**
	 * Clears the foreground flag that MainApplication.isResumed reports.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MainApplication.markPaused();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MainApplication.markResumed();
		// Each MediaLibrary collection still null is loaded again; songs are scanned with a null
		// path, unlike the splash screen's scan.
		MediaLibrary.logDebug("onResume Called");

		// reload data.
		if (MediaLibrary.getSongs() == null) 
		{
			MediaLibrary.scanSongs(MainActivity.this, null);
		}
		if (MediaLibrary.getFavoriteSongs() == null)
			MediaLibrary.loadFavorites(getApplicationContext());

		if (MediaLibrary.getPlaylists() == null) 
		{
			MediaLibrary.loadPlaylists(getApplicationContext());
		}

		if (MediaLibrary.getPlaylistSongs() == null) 
		{
			MediaLibrary.loadPlaylistSongs(getApplicationContext());
		}

		if (MediaLibrary.getRecentSongs() == null) 
		{
			MediaLibrary.loadRecentSongs(getApplicationContext());
		}
		try 
		{
			// The bar is redrawn when the service runs or a queue exists, which onStart may just
			// have restored.
			boolean isServiceRunning = MediaLibrary.isServiceRunning(AudioService.class.getName(), appContext);
			if (isServiceRunning) {
				updateUI();
			} else if (PlayerState.songList != null) 
			{
				updateUI();
			}

			// A no-argument Handler binds to the main thread's looper, so updates sent from the
			// player run on the UI thread; a new one replaces the previous handler on each resume.
			PlayerState.uiHandler = new Handler() 
			{
				@Override
				public void handleMessage(Message msg) {
					// msg.obj must be an Integer array of at least three items: elapsed time,
					// total time and seek bar progress, in that order.
					Integer[] values = (Integer[]) msg.obj;

					currentDurationTextView.setText(MediaLibrary.formatTime(values[0]));
					totalDurationTextView.setText(MediaLibrary.formatTime(values[1]));
					seekBar.setProgress(values[2]);
				}
			};
		} catch (Exception ex) 
		{

		}
		// Runs even if the block above threw, so the buttons and song lists always match
		// PlayerState.paused.
		updateButtons();
		// debug info
		MediaLibrary.logDebug("onResume.MusicPlayerUtils.getSongList() : " + MediaLibrary.getSongs().size());
		MediaLibrary.logDebug("onResume.MusicPlayerUtils.getFavoriteSongList() : " + MediaLibrary.getFavoriteSongs().size());
		MediaLibrary.logDebug("onResume.MusicPlayerUtils.getPlayListNameList() : " + MediaLibrary.getPlaylists().size());
		MediaLibrary.logDebug("onResume.MusicPlayerUtils.getPlayListSongMap() : " + MediaLibrary.getPlaylistSongs().size());
		MediaLibrary.logDebug("onResume.MusicPlayerUtils.getRecentSongList() : " + MediaLibrary.getRecentSongs().size());
	}

	/**
	 * onStart runs before onResume, so a queue restored here is ready for the updateUI call there.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// A saved queue is restored only when PlayerState.songList exists but is empty; a null queue
		// is left as is.
		if (PlayerState.songList != null && PlayerState.songList.size() == 0) 
		{
			List<Song> list = MediaLibrary.loadSelectedList(appContext);
			if (list != null) 
			{
				PlayerState.songList = list;

				int lastSelectedNo = MediaLibrary.getSelectedPosition(appContext);

				// A saved position at or past the list size falls back to 0, for example 5 or 7 in a
				// 5-song list. The restored queue starts paused, so the play button shows.
				PlayerState.songPosition = (lastSelectedNo >= PlayerState.songList.size()) ? 0 : lastSelectedNo;
				PlayerState.paused = true;

			}
		}
	}

	@Override
	public void onStop() {
		
		 // unregisterReceiver throws IllegalArgumentException for a receiver that is not
		 // registered, so the call sits in a try that ignores it.
		 try
		    {
			 unregisterReceiver(receiver);
		    }
		    catch(Exception ex)
		    {

		    }
		super.onStop();
	
	}

	/**
	 * Called for every touch, key or trackball event, so the screen view counter decides how often
	 * interstitials load.
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		int counter = MediaLibrary.getScreenViewCount();
		MediaLibrary.logDebug("Counter : " + counter);

		// The splash screen sets MediaLibrary.firstInterstitialPending, so the first interstitial can
		// load once the counter passes 9. After this branch clears the flag, the counter must pass 14.
		if ((counter > 9) && MediaLibrary.firstInterstitialPending) {
			MediaLibrary.firstInterstitialPending = false;
			MediaLibrary.updateScreenViewCount(false);

			// Both branches call updateScreenViewCount(false) as well, and a successful load is
			// shown by the listener set in setupAds.
			if (interstitialAd != null) {
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}
		} else if (counter > 14) {
			if (interstitialAd != null) {
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}
			MediaLibrary.updateScreenViewCount(false);
		}
	}
}
