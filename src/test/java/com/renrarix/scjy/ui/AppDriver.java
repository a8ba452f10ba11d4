package com.renrarix.scjy.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.downloads.FileDownloadManager;
import com.renrarix.scjy.util.network.downloads.image.ImageManager;
import com.renrarix.scjy.util.network.http.HttpManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/** Drives the app under Robolectric as a user would: starts the screens the app starts, destroys the ones
 *  that finish (as Android does; Robolectric leaves them alive, still receiving the app's broadcasts), and
 *  idles the paused main looper while the app's HTTP threads work. */
public class AppDriver
{
	/**
	 * Controllers of the activities launched and not yet destroyed. They belong to one test's
	 * application and are dropped when a new one appears.
	 */
	private static final List<ActivityController<? extends Activity>> sAlive = new ArrayList<>();
	private static Application sApp;

	/** A test's rule: it starts on the seeded stub server and leaves no HTTP requests or login of its application behind. */
	public static TestRule freshApp()
	{
		return new ExternalResource()
		{
			@Override
			protected void before() throws Exception
			{
				StubServer.fresh();
			}

			@Override
			protected void after()
			{
				HttpManager.destory();
				GlobalManager.destory();
			}
		};
	}

	/** Idles the main looper (clock included) until the condition holds, or fails after timeoutMs. */
	public static void idleUntil(BooleanSupplier done, long timeoutMs)
	{
		// The timeout runs on the wall clock, not the looper's. Each round advances the looper 50
		// ms but takes at least 10 ms of real time, so timeoutMs 10000 can let up to about 50 s of
		// app time pass.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.getAsBoolean())
		{
			// The condition is checked before any idling, so one that already holds returns at
			// once.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (Iterator<ActivityController<? extends Activity>> i = sAlive.iterator(); i.hasNext();)
			{
				ActivityController<? extends Activity> controller = i.next();
				if (controller.get().isFinishing())
				{
					// Walked through the normal lifecycle order so the activity's own pause, stop
					// and destroy code runs.
					controller.pause().stop().destroy();
					// Removed through the iterator; removing from the list directly inside this
					// loop would throw ConcurrentModificationException.
					i.remove();
				}
			}
			// The real sleep gives the app's HTTP threads time to post their results. An interrupt
			// only cuts the sleep short, and the loop goes on.
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		}
	}

	/** Creates, starts and resumes the activity the intent names. */
	public static Activity launch(Intent intent) throws ClassNotFoundException
	{
		// The intent must name a component; one carrying only an action fails here with a
		// NullPointerException.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Robolectric makes a new application for each test, so an identity change marks the first
		// launch of a new test.
		if (sApp != RuntimeEnvironment.getApplication())
		{
			sAlive.clear();
			// a new test: the image and file loaders still belong to the application of the test before
			resetImageManager();
			FileDownloadManager.destory();
			forgetClicks();
		}
		sApp = RuntimeEnvironment.getApplication();
		// setup() runs create, start, post-create, resume and makes the window visible.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		sAlive.add(controller);
		return controller.get();
	}

	/** The app's image loader is one per process and keeps the receiver of the test application it was made in:
	 *  drops it (Robolectric has dropped that receiver already when a new test began). */
	public static void resetImageManager()
	{
		try
		{
			ImageManager.destory();
		}
		catch (IllegalArgumentException e)
		{
			try
			{
				// forget the gone receiver, then stop its image threads as destory does
				Field instance = ImageManager.class.getDeclaredField("mImageManager");
				instance.setAccessible(true);
				Field receiver = ImageManager.class.getDeclaredField("mBroadcastManager");
				receiver.setAccessible(true);
				receiver.set(instance.get(null), null);
			}
			catch (ReflectiveOperationException unexpected)
			{
				// A missing field means ImageManager no longer matches this reset; fail the test
				// instead of running on with stale state.
				throw new AssertionError(unexpected);
			}
			ImageManager.destory();
		}
	}

	/** The app's double-click guard keeps the last click of each button for the process: a new test is a new user. */
	public static void forgetClicks()
	{
		try
		{
			Field field = NormalUtil.class.getDeclaredField("mClickTimes");
			field.setAccessible(true);
			((SparseArray<?>) field.get(null)).clear();
		}
		catch (ReflectiveOperationException unexpected)
		{
			throw new AssertionError(unexpected);
		}
	}

	/** Waits for the next activity the app starts, and launches it. */
	public static Activity follow(long timeoutMs) throws ClassNotFoundException
	{
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so it is kept in a one-slot array
		// the lambda can write to.
		idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
		return launch(next[0]);
	}

	/** The activity's class and the texts of its shown views, one a line. */
	public static String screen(Activity activity)
	{
		StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n');
		texts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out)
	{
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView)
		{
			TextView tv = (TextView) view;
			// An empty text falls back to the hint, so an empty input field still shows up in the
			// screen dump.
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) out.append("  ").append(text).append('\n');
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
		}
	}
}
