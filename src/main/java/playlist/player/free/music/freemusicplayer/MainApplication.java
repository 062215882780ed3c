/*
 * Configures the Universal Image Loader singleton once when the process starts and keeps a static
 * flag telling whether MainActivity is in the foreground. MainActivity sets it with markResumed in
 * onResume and clears it with markPaused or markDestroyed; isResumed reads it.
 */
package playlist.player.free.music.freemusicplayer;

import android.app.Application;
import android.content.Context;
import android.view.ViewConfiguration;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.lang.reflect.Field;

public class MainApplication extends Application 
{
	/**
	 * Both are set in onCreate and are not read within this class.
	 */
	private static MainApplication instance;
	private static Context	  appContext;

	/**
	 * False until the first markResumed call.
	 */
	private static boolean resumed = false;

	/**
	 * is resumed.
	 */

	public static boolean isResumed() 
	{
		return resumed;
	}

	/**
	 * Mark resumed.
	 */

	public static void markResumed() 
	{
		resumed = true;
	}

	/**
	 * Mark Paused.
	 */
	public static void markPaused() 
	{
		resumed = false;
	}

	/**
	 * Mark destroyed.
	 */
	public static void markDestroyed() 
	{
		resumed = false;
	}

	/**
	 * OnCreate.
	 * 
	 */

	@Override
	public void onCreate() 
	{
		super.onCreate();
		// The default album drawable shows both while an image loads and when loading fails;
		// images are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_album_identify) // resource or drawable
				.showImageOnFail(R.drawable.default_album_identify) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration
				.Builder(getApplicationContext());

		// Three loader threads serve the newest request first, and only one size of each image is
		// kept in memory.
		config.threadPoolSize(3);
		config.denyCacheImageMultipleSizesInMemory();
		config.defaultDisplayImageOptions(options);
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// 50 * 1024 * 1024 = 52,428,800 bytes of disk cache, with MD5-hashed file names.
		config.diskCacheSize(50 * 1024 * 1024);
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoader.getInstance().init(config.build());
		appContext = this;
		instance = this;

		/* Remove menu button from devices. */
		try 
		{
			ViewConfiguration viewConfiguration = ViewConfiguration.get(this);

			// Setting the private static sHasPermanentMenuKey to false makes the platform treat
			// the device as having no hardware menu key, so the action bar shows its overflow
			// menu; any reflection failure is ignored.
			Field menukeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

			if (menukeyField != null) {
				menukeyField.setAccessible(true);
				menukeyField.setBoolean(viewConfiguration, false);
			}
			// Runs AsyncTask's class initialization on the main thread during application start.
			Class.forName("android.os.AsyncTask");
		} catch (Exception ex) 
		{

		}
	}

}
