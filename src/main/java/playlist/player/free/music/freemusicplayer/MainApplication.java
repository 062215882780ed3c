package playlist.player.free.music.freemusicplayer;

import android.app.Application;
import android.content.Context;
import android.view.ViewConfiguration;

import com.b.a.a.a.b.c;
import com.b.a.b.a.g;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;

import java.lang.reflect.Field;

/**
 * The resumed flag follows MainActivity: set in onResume, cleared in onPause and onDestroy.
 */
public class MainApplication extends Application 
{
	private static MainApplication instance;
	private static Context	  appContext;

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
		c_2 options = new c_2.a()
				.a(R.drawable.default_album_identify) // resource or drawable
				.b(R.drawable.default_album_identify) // resource or drawable
				.b()
				.a()
				.c();
		e_2.a config = new e_2
				.a(getApplicationContext());

		config.a(3);
		config.a();
		config.a(options);
		config.a(new c());
		// 50 * 1024 * 1024 = 52,428,800 bytes.
		config.b(50 * 1024 * 1024);
		config.a(g.LIFO);
		d_2.a().a(config.b());
		appContext = this;
		instance = this;

		/* Remove menu button from devices. */
		try 
		{
			ViewConfiguration config2 = ViewConfiguration.get(this);

			Field menukeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

			if (menukeyField != null) {
				menukeyField.setAccessible(true);
				menukeyField.setBoolean(config2, false);
			}
			// Loading AsyncTask here initialises the class on the main thread, which its internal
			// callback handler depends on.
			Class.forName("android.os.AsyncTask");
		} catch (Exception ex) 
		{

		}
	}

}
