/*
 * Saves a whiteboard session holding one red stroke (down, move, up) and, later, an erase covering
 * the whole page. It then opens WhiteBoardActivity in review mode on that session and watches the
 * first page's drawn strokes change as the replay runs. The legacy graphics mode records canvas
 * calls, so the test can count the paths drawn and read their paints.
 */
package renrarix.whiteboard.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import com.renrarix.scjy.R;

import renrarix.whiteboard.history.SaveHistoryTask;
import renrarix.whiteboard.ui.widget.WBListView;
import renrarix.whiteboard.ui.widget.WBView;
import renrarix.whiteboard.util.WbUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w800dp-h450dp-land")
public class WhiteBoardReplayTest {
	/**
	 * Template for one stroke event: the first %s is the action and the second is a point written
	 * as "x, y", here in the range 0 to 1.
	 */
	private static final String DRAW = "{\"dialogId\":\"r1\",\"event\":\"draw\",\"type\":\"path\",\"cmd\":7,\"imageId\":-1,"
			+ "\"brushColor\":" + Color.RED + ",\"brushSize\":2,\"action\":\"%s\",\"points\":[\"{%s}\"]}";

	@Test
	public void replaysTheStrokesOfASavedSessionThenTheirErasing() throws Exception {
		SaveHistoryTask save = new SaveHistoryTask(RuntimeEnvironment.getApplication());
		save.start();
		save.add("1000", String.format(DRAW, "down", "0.1, 0.2"));
		save.add("1100", String.format(DRAW, "move", "0.5, 0.4"));
		save.add("1200", String.format(DRAW, "up", "0.6, 0.5"));
		// The erase rect from (0,0) to (1,1) covers the page. Its time, 6000, is 4.8 s after the
		// stroke ends at 1200, so the stroke is shown before it is erased.
		save.add("6000", "{\"dialogId\":\"r1\",\"event\":\"erase\",\"type\":\"rect\",\"imageId\":-1,\"cmd\":200000,"
				+ "\"action\":\"none\",\"points\":[\"{0.0, 0.0}\",\"{1.0, 1.0}\"]}");
		File file = new File(WbUtil.getHistoryPath(RuntimeEnvironment.getApplication()) + "r1.txt");
		// Waits up to 250 × 20 ms until the file holds five lines, one more than the entries
		// added.
		for (int i = 0; i < 250 && (!file.exists() || Files.readAllLines(file.toPath()).size() < 5); i++) {
			Thread.sleep(20); // the task writes on its own thread
		}
		save.interrupt();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WhiteBoardActivity.class)
				.putExtra(WhiteBoardActivity.EXTRA_REVIEW, true).putExtra(WhiteBoardActivity.EXTRA_DIALOGID, "r1");
		ActivityController<WhiteBoardActivity> controller = Robolectric.buildActivity(WhiteBoardActivity.class, intent).setup();
		WBListView board = (WBListView) controller.get().findViewById(R.id.wblv);
		// Waits for the single stroke, then checks that its paint keeps the saved brush color.
		assertEquals(1, replayUntil(board, 1));
		assertEquals(Color.RED, draw(board).getDrawnPathPaint(0).getColor());
		// After the erase event the page must draw no strokes.
		assertEquals(0, replayUntil(board, 0));
		controller.pause().stop().destroy();
	}

	// idles the main looper while the replay runs (it follows the wall clock) until the first page shows n strokes
	private static int replayUntil(WBListView board, int n) throws InterruptedException {
		// Starts at -1 so the loop runs at least once, even when waiting for zero strokes.
		int strokes = -1;
		for (int i = 0; i < 200 && strokes != n; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			board.requestLayout();
			strokes = draw(board).getPathPaintHistoryCount();
		}
		return strokes;
	}

	/**
	 * Draws the first page onto a fresh bitmap canvas and returns the canvas's legacy shadow,
	 * which records the paths and paints drawn. The height is forced to at least 1 so createBitmap
	 * never gets a zero size.
	 */
	private static ShadowLegacyCanvas draw(WBListView board) {
		WBView page = (WBView) board.getChildAt(0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(page.getWidth(), Math.max(1, page.getHeight()), Bitmap.Config.ARGB_8888));
		page.draw(canvas);
		return Shadow.extract(canvas);
	}
}
