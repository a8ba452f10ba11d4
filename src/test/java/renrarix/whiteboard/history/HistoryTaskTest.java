/*
 * Saves three timed entries for two dialogs with SaveHistoryTask, then reads one dialog back with
 * LoadHistoryTask. It checks the order of the lines, their time prefixes and a leading header
 * line.
 */
package renrarix.whiteboard.history;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import renrarix.whiteboard.entity.XEntity;
import renrarix.whiteboard.entity.XScrollEntity;

@RunWith(RobolectricTestRunner.class)
public class HistoryTaskTest {
	@Test
	public void savedSessionLoadsBackInOrderWithItsTimes() throws Exception {
		String first = new XScrollEntity("dlg7", 1.5f).toJsonObject().toString();
		String second = new XScrollEntity("dlg7", 2f).toJsonObject().toString();
		SaveHistoryTask save = new SaveHistoryTask(RuntimeEnvironment.getApplication());
		save.start();
		save.add("1000", first);
		save.add("1500", new XScrollEntity("other", 3f).toJsonObject().toString());
		save.add("1900", second);

		final List<String> lines = new ArrayList<String>();
		LoadHistoryTask load = new LoadHistoryTask(RuntimeEnvironment.getApplication(), "dlg7");
		load.setLoadHistoryListener(new LoadHistoryTask.LoadHistoryListener() {
			public void loadHistorySuccess(List<String> xEntitys) {
				lines.addAll(xEntitys);
			}

			public void loadHistoryFail() {
			}
		});
		// The load is retried every 20 ms, up to 250 times (about 5 s), until three lines come
		// back. lines is cleared each round so a partial read is not kept.
		for (int i = 0; i < 250 && lines.size() < 3; i++) { // the task writes on its own thread
			Thread.sleep(20);
			lines.clear();
			load.run();
		}
		save.interrupt();
		assertEquals(3, lines.size());
		// The header carries the first entry's time, 1000, and an event of none. The "other" entry
		// at 1500 is absent because only dlg7 is loaded.
		assertEquals("1000", lines.get(0).split(",")[0]); // header: the time base of the replay
		// substring(5) skips the five characters of "1000,".
		assertEquals(XEntity.Event.none, XEntity.getEvent(lines.get(0).substring(5)));
		assertEquals("1000," + first, lines.get(1));
		assertEquals("1900," + second, lines.get(2));
	}
}
