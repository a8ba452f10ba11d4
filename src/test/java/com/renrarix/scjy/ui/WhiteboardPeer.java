package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import com.renrarix.scjy.R;
import com.renrarix.scjy.service.GTMessageReceiver;

import renrarix.whiteboard.ui.activity.RingActivity;
import renrarix.whiteboard.ui.activity.WhiteBoardActivity;
import renrarix.whiteboard.ui.widget.WBListView;
import renrarix.whiteboard.xmpp.Smack;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The parent's phone in WhiteboardTest.liveSessionBetweenTwoApps: a second app instance, in a JVM of its own (the
 *  whiteboard's objects are one per process), against the first JVM's stub server and prosody. Getui's delivery is
 *  the folder the first JVM writes the parent's pushes into (system property scjy.peer.dir). Not a surefire test. */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardPeer
{
	public static void main(String[] args)
	{
		// The exit code is what the first JVM checks: 0 only when this test passed.
		System.exit(JUnitCore.runClasses(WhiteboardPeer.class).wasSuccessful() ? 0 : 1);
	}

	/** Hands each push file in the folder to the app's push receiver, as Getui would. */
	private static int deliver(File dir) throws Exception
	{
		// Only finished ".push" files are read: the writer writes ".tmp" and renames, so a
		// half-written file is skipped. Null when the folder can't be listed.
		File[] files = dir.listFiles((d, name) -> name.endsWith(".push"));
		if (files == null) return 0;
		for (File file : files)
		{
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), GTMessageReceiver.class);
			intent.putExtra("action", 10001);
			intent.putExtra("payload", Files.readAllBytes(file.toPath()));
			// Deleted before the broadcast, so a later poll never delivers the same push twice.
			file.delete();
			RuntimeEnvironment.getApplication().sendBroadcast(intent);
		}
		return files.length;
	}

	@Test
	@Config(qualifiers = "land")
	public void parentAnswersAndDraws() throws Exception
	{
		File dir = new File(System.getProperty("scjy.peer.dir"));
		WhiteboardTest.deviceRingtone();
		MessageTest.login("zhangwei", "zw123456");
		// Tells the first JVM this instance is logged in and polling; it waits up to 180 s for
		// this file.
		new File(dir, "ready").createNewFile();
		// Polls the folder for up to 90 s until the invite push arrives.
		AppDriver.idleUntil(() -> {
			try
			{
				return deliver(dir) > 0;
			}
			catch (Exception e)
			{
				// The lambda can't throw checked exceptions, so they are rethrown unchecked.
				throw new IllegalStateException(e);
			}
		}, 90000);
		Activity ring = AppDriver.follow(10000);
		assertEquals(RingActivity.class, ring.getClass());
		AppDriver.idleUntil(() -> Smack.getInstance().isAuthenticated(), 20000);
		// the caller pings every 2 s; accept works once a ping came
		AppDriver.idleUntil(() -> { ring.findViewById(R.id.btn_accept).performClick(); return ring.isFinishing(); }, 20000);
		Activity board = AppDriver.follow(10000);
		assertEquals(WhiteBoardActivity.class, board.getClass());
		WBListView wblv = board.findViewById(R.id.wblv);
		// the teacher's stroke arrives, then the parent draws one
		AppDriver.idleUntil(() -> remotePaths(wblv) > 0, 30000);
		WhiteboardTest.touch(wblv, MotionEvent.ACTION_DOWN, 100, 100);
		WhiteboardTest.touch(wblv, MotionEvent.ACTION_MOVE, 140, 120);
		WhiteboardTest.touch(wblv, MotionEvent.ACTION_UP, 180, 140);
		// the teacher hangs up
		AppDriver.idleUntil(() -> board.isFinishing(), 60000);
		// The teacher's stroke is still on the board at the end.
		assertTrue(remotePaths(wblv) > 0);
	}

	static int remotePaths(WBListView board)
	{
		try
		{
			int n = 0;
			// Strokes drawn here have ids starting "local"; every other id came from the other
			// side.
			for (String id : WhiteboardTest.paths(board)) if (!id.startsWith("local")) n++;
			return n;
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
