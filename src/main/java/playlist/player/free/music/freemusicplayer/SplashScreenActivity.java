/*
 * Launch screen that asks for storage and phone-state permissions on Android 6.0 and newer, then
 * loads the music library in the background before opening MainActivity. LoadSongTask scans songs,
 * including a file passed with a VIEW intent, loads favorites, playlists, playlist songs and
 * recent songs, restores the saved queue and position, and starts or restarts AudioService.
 * onCreate sets MediaLibrary.firstInterstitialPending, which MainActivity.onUserInteraction reads
 * for its first ad threshold.
 */
package playlist.player.free.music.freemusicplayer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import playlist.player.free.music.freemusicplayer.model.Song;
import playlist.player.free.music.freemusicplayer.util.PlayerState;
import playlist.player.free.music.freemusicplayer.util.MediaLibrary;
import playlist.player.free.music.freemusicplayer.service.AudioService;
import playlist.player.free.music.freemusicplayer.service.RemoveDataService;

public class SplashScreenActivity extends Activity 
{
	/**
	 * Also the case label in onRequestPermissionsResult.
	 */
	private final int permissionRequestCode = 124;

	
	/* check activity permission	 */
	private void checkPermissions(){ 

		// permissionList collects each missing permission so all of them go out in one request;
		// with none missing the library loads directly.
		List<String> permissionNeeded = new ArrayList<>(); 
		List<String> permissionList = new ArrayList<>(); 

		if (!checkPermission(permissionList,Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
			permissionNeeded.add("Write Storage"); 

        if(!checkPermission(permissionList,Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionNeeded.add("Read Storate");
 
        if(!checkPermission(permissionList,Manifest.permission.READ_PHONE_STATE))
                permissionNeeded.add("Read Phone State");

	 
		if (permissionList.size() > 0) 
		{
            // Below Android 6.0 checkPermission adds nothing, so this branch is only reached on
            // 6.0 and newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                requestPermissions(permissionList.toArray(new String[permissionList.size()]),permissionRequestCode);
            }
		}
		else
		{
			new LoadSongTask().execute();
		}
	}

	 
	/**
	 * Adds the permission to the list whenever it is not granted; the return value is false only
	 * when it is also not granted and no rationale is due, and below Android 6.0 it is always
	 * true.
	 */
	@TargetApi(23)
	private boolean checkPermission(List<String> permissionList,String permission){
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
         {
 				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) 
 				{
 					permissionList.add(permission); 
 		            if (!shouldShowRequestPermissionRationale(permission))
 		                    return false; 
 				}
 		}

		return true; 
	}

	 
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        // Set before MainActivity starts, so its first interstitial can load once the counter
        // passes 9.
        MediaLibrary.firstInterstitialPending=true;
        startService(new Intent(getApplicationContext(), RemoveDataService.class));
		MediaLibrary.overrideFont(getApplicationContext(), "SERIF", "Verdana.ttf");
		MediaLibrary.loadTypeface(SplashScreenActivity.this);
		setContentView(R.layout.activity_splash);

 
		// Older versions grant permissions at install time, so loading starts at once.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			checkPermissions(); 
		else
		{
			new LoadSongTask().execute();
		}

	}

	 
	@Override
	public void onRequestPermissionsResult(int requestCode, final String permissions[],
			final int[] grantResults){
		Map<String, Integer> perms= new HashMap<>();
		switch (requestCode){ 
		case permissionRequestCode: 

			 
			// All three start as granted and the loop overwrites only those in this request, so a
			// permission granted earlier and not requested again still counts as granted.
			perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE,PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_PHONE_STATE,PackageManager.PERMISSION_GRANTED);

            for (int index = 0; index < permissions.length; index ++)
            {
				perms.put(permissions[index], grantResults[index]);
            }

			// A single denial, for example READ_PHONE_STATE alone, shows the toast and closes the
			// screen without loading the library.
			if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

					&& perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

                    && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)

            {
				new LoadSongTask().execute();  

			}else 
			{
				 
				Toast.makeText(this,"You have to allowed all permission for use this application",Toast.LENGTH_SHORT).show();
				finish();
			}
			break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	class LoadSongTask extends AsyncTask<Void, Void, Boolean> 
	{
		/**
		 * Runs off the main thread; filePath stays empty unless the launching intent is
		 * ACTION_VIEW with a data URI that has a path.
		 */
		@Override
        protected Boolean doInBackground(Void... params)
		{
			String filePath = "";
			if (SplashScreenActivity.this.getIntent() != null) 
			{
				final String action = SplashScreenActivity.this.getIntent().getAction();
				if (action != null)
				{
					if (Intent.ACTION_VIEW.equals(action))
					{
						final Intent intent = SplashScreenActivity.this.getIntent();
						if (intent != null && intent.getData() != null) 
						{
							final String pathSong =intent.getData().getPath();
							if (pathSong != null) 
							{
								filePath = pathSong;
								MediaLibrary.logDebug("Song Path : " + filePath);
							}

						}
					}
				}

			}
			// The scan result decides whether onPostExecute restores the queue and touches
			// AudioService.
			boolean result = MediaLibrary.scanSongs(SplashScreenActivity.this,
					filePath);

			// These loads run whatever the scan result.
			MediaLibrary.loadFavorites(getApplicationContext());
			MediaLibrary.loadPlaylists(getApplicationContext());
			MediaLibrary.loadPlaylistSongs(getApplicationContext());
			MediaLibrary.loadRecentSongs(getApplicationContext());

			return result;
		}
		/**
		 * Runs on the main thread; MainActivity is opened and this screen finished whether the
		 * task succeeded, failed or was cancelled.
		 */
		@Override
		protected void onPostExecute(Boolean result) 
		{
			if (!isCancelled()) 
			{
				if (result) 
				{

					// Positions at or past the list size fall back to 0.
					List<Song> list = MediaLibrary
							.loadSelectedList(getApplicationContext());
					if (list != null) 
					{
						PlayerState.songList = list;
						int lastSelectedNo = MediaLibrary
								.getSelectedPosition(getApplicationContext());
						MediaLibrary.logDebug("last Selected No : "
								+ lastSelectedNo);
						// Same bound as MainActivity.onStart: for example 5 or 7 in a 5-song
						// list becomes 0.
						PlayerState.songPosition = (lastSelectedNo >= PlayerState.songList
								.size()) ? 0 : lastSelectedNo;
						PlayerState.paused = true;

					}

					boolean isServiceRunning = MediaLibrary.isServiceRunning(
							AudioService.class.getName(),
							getApplicationContext());
					MediaLibrary.logDebug("Is Service Running: "
							+ isServiceRunning);
					// A running service without songChangeHandler is stopped and started again;
					// with a handler it is sent an empty message instead.
					if (!isServiceRunning) 
					{
						Intent intent = new Intent(getApplicationContext(),
								AudioService.class);
						getApplicationContext().startService(intent);

					} else 
					{

						if (PlayerState.songChangeHandler == null) 
						{
							Intent intent = new Intent(getApplicationContext(),
									AudioService.class);
							stopService(intent);
							startService(intent);
						} else 
						{
							if (PlayerState.songChangeHandler.obtainMessage() != null) 
							{
								Message msg = PlayerState.songChangeHandler
										.obtainMessage();
								PlayerState.songChangeHandler.sendMessage(msg);
							} else 
							{
								Intent intent = new Intent(
										getApplicationContext(),
										AudioService.class);
								stopService(intent);
								startService(intent);
							}
						}

					}
					// Overrides the true set during the restore, so after a successful load
					// MainActivity shows the pause button.
					PlayerState.paused = false;
				}
			}
			
			Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
			startActivity(i);
			SplashScreenActivity.this.finish();

		}
	}

}
