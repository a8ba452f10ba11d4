/*
 * Robolectric tests of the practice-paper and e-textbook screens that check on-screen figures
 * against what the StubServer marks and stores. page builds a pager page through its adapter, and
 * pick clicks options by their letter tags. deliverResult calls onActivityResult by reflection,
 * since results of screens started for a result are not delivered automatically here. get reads a
 * StubServer endpoint directly, and zhangweiTookTheSums uses it to log in and submit a paper
 * without the UI. errFav and bookPage reach the menus and current pages that the favourites,
 * wrong-question and book tests walk through.
 */
package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.ui.activity.application.suishenlian.PaperActivity;
import com.renrarix.scjy.ui.activity.application.suishenlian.SPReportActivity;
import com.renrarix.scjy.ui.activity.application.suishenlian.SuiShenLianActivity;

import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.renrarix.scjy.ui.activity.application.suishenlian.CheckPaperActivity;
import com.renrarix.scjy.ui.activity.application.suishenlian.CourseActivity;
import com.renrarix.scjy.ui.activity.application.suishenlian.ErrFavActivity;
import com.renrarix.scjy.ui.activity.application.suishenlian.TPDetailReportActivity;
import com.renrarix.scjy.ui.activity.application.suishenlian.TPReportActivity;
import com.renrarix.scjy.ui.activity.application.suishixue.ContentActivity;
import com.renrarix.scjy.ui.activity.application.suishixue.ContentAnalysisActivity;
import com.renrarix.scjy.ui.activity.application.suishixue.SuiShiXueActivity;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.StubServer;

/** Practice papers: take a paper and see the score the server marked. */
@RunWith(RobolectricTestRunner.class)
public class PaperTest
{
	/**
	 * Each test starts from fresh app state through AppDriver.freshApp.
	 */
	@Rule
	public final TestRule app = AppDriver.freshApp();

	/** The page of the paper pager at index, as the pager shows it. */
	static View page(ViewPager vp, int index)
	{
		// instantiateItem has the pager's adapter build the page for any index, whether or not it
		// is the current one. The cast assumes the adapter returns the page view itself as its
		// key.
		return (View) vp.getAdapter().instantiateItem(vp, index);
	}

	/** Picks options (by their letters) of the question shown in a QuestionsView. */
	static void pick(View questionView, String letters)
	{
		ViewGroup qv = questionView.findViewById(R.id.qv);
		for (int i = 0; i < qv.getChildCount(); i++)
		{
			// Each option child carries its letter as a String tag, and it is clicked when that
			// letter appears in letters, so "AC" clicks both A and C.
			if (letters.contains((String) qv.getChildAt(i).getTag())) qv.getChildAt(i).performClick();
		}
	}

	static void deliverResult(Activity to, int requestCode, Activity from)
	{
		// The protected Activity.onActivityResult is called by reflection with the finishing
		// screen's result code and intent, under the given request code.
		ReflectionHelpers.callInstanceMethod(Activity.class, to, "onActivityResult", ClassParameter.from(int.class, requestCode),
			ClassParameter.from(int.class, shadowOf(from).getResultCode()), ClassParameter.from(Intent.class, shadowOf(from).getResultIntent()));
	}

	@Test
	public void takeAPaperAndSeeTheServersScore() throws Exception
	{
		// The parent account opens the practice list, which must show at least two papers, with
		// the unit test first and the sums paper second.
		Activity list = OnlinePayTest.openApp("zhangwei", "zw123456", "随身练");
		assertEquals(SuiShenLianActivity.class, list.getClass());
		ListView papers = OnlinePayTest.rows(list, R.id.lv, 2);
		assertTrue(OnlinePayTest.rowText(papers, 0), OnlinePayTest.rowText(papers, 0).startsWith("第一单元测试"));
		assertTrue(OnlinePayTest.rowText(papers, 1), OnlinePayTest.rowText(papers, 1).startsWith("口算练习"));

		papers.getAdapter().getView(0, null, papers).performClick();
		Activity paper = AppDriver.follow(10000);
		assertEquals(PaperActivity.class, paper.getClass());
		TextView title = paper.findViewById(R.id.tv_title);
		// The title reads current/total. "1/4" appears once the paper's four questions have
		// loaded.
		AppDriver.idleUntil(() -> title.getText().toString().equals("1/4"), 10000);
		ViewPager vp = paper.findViewById(R.id.vp);
		assertTrue(AppDriver.screen(paper), ((TextView) page(vp, 0).findViewById(R.id.tv_question)).getText().toString().contains("3+4"));
		pick(page(vp, 0), "B"); // single choice: right
		pick(page(vp, 1), "A"); // multiple choice, one of two: wrong
		pick(page(vp, 2), "A"); // true or false: right
		// the reading with two questions: its options come up from the answer button
		vp.setCurrentItem(3);
		AppDriver.idleUntil(() -> title.getText().toString().equals("4/4"), 1000);
		paper.findViewById(R.id.ib_answer).performClick();
		ListView options = paper.findViewById(R.id.lv_options);
		// Its sub-questions come from lv_options after ib_answer is pressed. The first
		// sub-question's row is built and answered here.
		pick(options.getAdapter().getView(0, null, options), "A"); // right

		// one question left: the check screen refuses to submit
		paper.findViewById(R.id.btn_submit).performClick();
		Activity check = AppDriver.follow(10000);
		assertEquals(SPReportActivity.class, check.getClass());
		// With the second sub-question unanswered, the check screen refuses to submit and reports
		// that one question is left.
		check.findViewById(R.id.btn_submit).performClick();
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
		assertEquals("还有1道题未作答", toast.getText().toString());
		check.findViewById(R.id.btn_back).performClick();
		// Pressing back only finishes the check screen, so its result is handed to the paper
		// screen by hand under request code 2.
		deliverResult(paper, 2, check);

		paper.findViewById(R.id.ib_answer).performClick();
		// The second sub-question's row is built from the same option list, and it gets a wrong
		// answer.
		pick(options.getAdapter().getView(1, null, options), "B"); // wrong
		paper.findViewById(R.id.btn_submit).performClick();
		Activity check2 = AppDriver.follow(10000);
		check2.findViewById(R.id.btn_submit).performClick();
		// Submitting asks for confirmation, and the positive button of the latest dialog accepts
		// it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity report = AppDriver.follow(10000);
		assertEquals(SPReportActivity.class, report.getClass());
		ListView lv = report.findViewById(R.id.lv);
		AppDriver.idleUntil(() -> lv.getAdapter() != null, 10000);
		// Three of the five answers are right, and the report shows 60.
		assertEquals("60", ((TextView) report.findViewById(R.id.tv_my_score)).getText().toString());
		assertTrue(AppDriver.screen(report), AppDriver.screen(report).contains("正确答案： B"));

		// the list asks the server again: the paper now shows its score
		AppDriver.idleUntil(() -> OnlinePayTest.rowText(papers, 0).contains("60分"), 10000);
	}

	static String toastText()
	{
		// Reads the text of the latest toast from the tv_toast view of its custom layout. It fails
		// if no toast has been shown.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	/** What the stub server answers to a GET of path (ES.svc/... with params). */
	static JSONObject get(String path) throws Exception
	{
		// Joins the shared StubServer's address and the path into a plain GET, with no app code in
		// between.
		try (InputStream in = new URL("http://" + StubServer.shared().getAddress() + "/" + path).openStream())
		{
			// The "\\A" delimiter makes Scanner return the whole body as one token, which is
			// parsed as a JSON object.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	/** 张伟 has taken the paper 口算练习 with every answer right (the phone claiming 10), unless done already. */
	static void zhangweiTookTheSums() throws Exception
	{
		// Logs in through the server API for a token, then lists the papers of course 1.
		String token = get("SSL.svc/Login?Orgcode=10001&Username=zhangwei&Password=zw123456").getJSONObject("Data").getString("Token");
		JSONObject list = get("ES.svc/GetPaperList?Token=" + token + "&CourseID=1&PageSize=10&PageIndex=-1");
		// The paper checked is at index 1 of Data. A Score of 0 or more counts as already taken,
		// so the method returns without submitting again.
		if (list.getJSONArray("Data").getJSONObject(1).getInt("Score") >= 0) return;
		// The submission sends two answers with a claimed Score of 10. The teacher test then waits
		// for a high score of "100分", so the figure shown there is the server's marking, not this
		// claim.
		JSONObject done = get("ES.svc/SubmitPaper?Token=" + token + "&PaperID=502&StartTime=2026-12-11%2008:00&ExamTime=5&AllAnswer="
			+ URLEncoder.encode("5021=A,5022=B", "UTF-8") + "&WrongAnswer=&Score=10");
		// A Code of 0 is the success answer, and the whole reply is the failure message.
		assertEquals(done.toString(), 0, done.getInt("Code"));
	}

	/** The teacher's statistics of the first paper: overall, per class, per student (a student's report) and per question. */
	@Test
	public void teacherSeesClassStudentAndQuestionStatistics() throws Exception
	{
		// The zhangwei account's submission is made first, so the teacher's statistics have a
		// taken paper to show.
		zhangweiTookTheSums();
		// Under the teacher account the list has three papers, and row 1 is the sums paper.
		Activity list = OnlinePayTest.openApp("wangfang", "wf123456", "随身练");
		ListView papers = OnlinePayTest.rows(list, R.id.lv, 3);
		assertTrue(OnlinePayTest.rowText(papers, 1), OnlinePayTest.rowText(papers, 1).contains("口算练习"));
		papers.getAdapter().getView(1, null, papers).performClick();
		Activity overall = AppDriver.follow(10000);
		assertEquals(TPReportActivity.class, overall.getClass());
		TextView high = overall.findViewById(R.id.tv_high_score);
		// The overall report has loaded once the high score reads "100分". The full marks figure is
		// also 100.
		AppDriver.idleUntil(() -> high.getText().toString().equals("100分"), 10000);
		assertEquals("100分", ((TextView) overall.findViewById(R.id.tv_full_marks)).getText().toString());

		// The first class row's rb_class both names the class and opens TPDetailReportActivity for
		// it.
		ListView classes = OnlinePayTest.rows(overall, R.id.lv, 1);
		View row = classes.getAdapter().getView(0, null, classes);
		assertEquals("一年级1班", ((TextView) row.findViewById(R.id.rb_class)).getText().toString());
		row.findViewById(R.id.rb_class).performClick();
		Activity detail = AppDriver.follow(10000);
		assertEquals(TPDetailReportActivity.class, detail.getClass());
		TextView classHigh = detail.findViewById(R.id.tv_high_score);
		AppDriver.idleUntil(() -> classHigh.getText().toString().equals("100分"), 10000);

		((RadioButton) detail.findViewById(R.id.rb_stu_report)).setChecked(true);
		ListView students = detail.findViewById(R.id.lv_stu);
		AppDriver.idleUntil(() -> students.getAdapter().getCount() > students.getHeaderViewsCount() + students.getFooterViewsCount(), 10000);
		// Data rows start after the header views, so row0 is the first student's row.
		int row0 = students.getHeaderViewsCount();
		assertTrue(OnlinePayTest.rowText(students, row0), OnlinePayTest.rowText(students, row0).contains("张小明") && OnlinePayTest.rowText(students, row0).contains("100分"));
		students.getAdapter().getView(row0, null, students).performClick();
		Activity report = AppDriver.follow(10000);
		assertEquals(SPReportActivity.class, report.getClass());
		ListView lv = report.findViewById(R.id.lv);
		AppDriver.idleUntil(() -> lv.getAdapter() != null, 10000);
		// The student's report may say that every answer is right or list correct answers, and
		// either wording passes.
		assertTrue(AppDriver.screen(report), AppDriver.screen(report).contains("全部答对") || AppDriver.screen(report).contains("正确答案"));

		((RadioButton) detail.findViewById(R.id.rb_question_report)).setChecked(true);
		ListView questions = detail.findViewById(R.id.lv_que);
		AppDriver.idleUntil(() -> questions.getAdapter().getCount() - questions.getHeaderViewsCount() - questions.getFooterViewsCount() == 2, 10000);

		// 第一单元测试, set for both classes, taken in 一年级1班: another class picked on the students tab, the class tab shows its figures
		String token = get("SSL.svc/Login?Orgcode=10001&Username=zhangwei&Password=zw123456").getJSONObject("Data").getString("Token");
		get("ES.svc/SubmitPaper?Token=" + token + "&PaperID=501&StartTime=2026-12-11%2008:00&ExamTime=5&AllAnswer=" + URLEncoder.encode("5011=B,5012=AC,5013=A,5014=A,5015=C", "UTF-8") + "&WrongAnswer=&Score=100");
		// The unit test paper at row 0 is set for both classes, so its overall report lists two
		// class rows.
		papers.getAdapter().getView(0, null, papers).performClick();
		ListView both = OnlinePayTest.rows(AppDriver.follow(10000), R.id.lv, 2);
		both.getAdapter().getView(0, null, both).findViewById(R.id.rb_class).performClick();
		Activity unit = AppDriver.follow(10000);
		TextView people = unit.findViewById(R.id.tv_test_total_people);
		// The first class's report has loaded once "1人" shows one person tested, after the direct
		// submission above.
		AppDriver.idleUntil(() -> people.getText().toString().equals("1人"), 10000);
		((RadioButton) unit.findViewById(R.id.rb_stu_report)).setChecked(true);
		// On the student tab, ib_select_class opens a side list of classes, where row 1 is the
		// second class.
		unit.findViewById(R.id.ib_select_class).performClick();
		ListView side = unit.findViewById(R.id.lv_class);
		TextView other = side.getAdapter().getView(1, null, side).findViewById(R.id.rb_class);
		assertEquals("一年级2班", other.getText().toString());
		other.performClick();
		((RadioButton) unit.findViewById(R.id.rb_class_report)).setChecked(true);
		// Going back to the class tab after picking the second class shows its figures: "0人",
		// nobody tested.
		AppDriver.idleUntil(() -> people.getText().toString().equals("0人"), 10000);
	}

	/** 张伟 takes the paper of 语文 all wrong: its two questions are his wrong questions there; he saves one as a favourite; deletes. */
	@Test
	public void wrongAndFavouriteQuestionsMarkedAndUnmarked() throws Exception
	{
		// The first paper list is awaited only so that the course radio group is ready before
		// switching courses.
		Activity list = OnlinePayTest.openApp("zhangwei", "zw123456", "随身练");
		OnlinePayTest.rows(list, R.id.lv, 2);
		ViewGroup courses = list.findViewById(R.id.rg_courses);
		// Child 1 of rg_courses is "语文". Checking it reloads the list, whose first row then starts
		// with "字词练习".
		assertEquals("语文", ((TextView) courses.getChildAt(1)).getText().toString());
		((RadioButton) courses.getChildAt(1)).setChecked(true);
		ListView papers = OnlinePayTest.rows(list, R.id.lv, 1);
		AppDriver.idleUntil(() -> OnlinePayTest.rowText(papers, 0).startsWith("字词练习"), 10000);
		papers.getAdapter().getView(0, null, papers).performClick();
		Activity paper = AppDriver.follow(10000);
		TextView title = paper.findViewById(R.id.tv_title);
		// This paper has two questions, so the title reads "1/2".
		AppDriver.idleUntil(() -> title.getText().toString().equals("1/2"), 10000);
		ViewPager vp = paper.findViewById(R.id.vp);
		// Both questions get A, and the report's score of 0 shows both were wrong.
		pick(page(vp, 0), "A");
		pick(page(vp, 1), "A");
		paper.findViewById(R.id.btn_submit).performClick();
		Activity check = AppDriver.follow(10000);
		check.findViewById(R.id.btn_submit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity report = AppDriver.follow(10000);
		ListView lv = report.findViewById(R.id.lv);
		AppDriver.idleUntil(() -> lv.getAdapter() != null, 10000);
		assertEquals("0", ((TextView) report.findViewById(R.id.tv_my_score)).getText().toString());

		// a question of the report, with its key: saved as a favourite; saving it again is refused
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();
		// Tapping a question in the report opens CheckPaperActivity at that paper's first of two
		// pages.
		Activity checkPaper = AppDriver.follow(10000);
		assertEquals(CheckPaperActivity.class, checkPaper.getClass());
		TextView pages = checkPaper.findViewById(R.id.tv_title);
		AppDriver.idleUntil(() -> pages.getText().toString().equals("1/2"), 10000);
		checkPaper.findViewById(R.id.btn_save).performClick();
		// The check waits for any toast before reading it, since toastText fails when none has
		// been shown.
		AppDriver.idleUntil(() -> ShadowToast.getLatestToast() != null && toastText().equals("收藏成功"), 10000);
		// A second save of the same question is refused with "已经收藏过了".
		checkPaper.findViewById(R.id.btn_save).performClick();
		AppDriver.idleUntil(() -> toastText().equals("已经收藏过了"), 10000);

		// from the practice screen's menu: favourites, then wrong questions, of the course
		assertEquals(2, errFav(list, R.id.rl_collections));
		// errFav returned 2 courses in the course list and then opened the favourites of "语文".
		Activity favourites = AppDriver.follow(10000);
		assertEquals(ErrFavActivity.class, favourites.getClass());
		TextView favTitle = favourites.findViewById(R.id.tv_title);
		AppDriver.idleUntil(() -> favTitle.getText().toString().equals("1/1"), 10000);
		assertFalse(AppDriver.screen(favourites), page(favourites.findViewById(R.id.vp), 0).findViewById(R.id.tv_uanswer).isShown()); // one's own answer: wrong questions only
		// Deleting the only favourite leaves the title at "0/0".
		favourites.findViewById(R.id.btn_delete).performClick();
		AppDriver.idleUntil(() -> favTitle.getText().toString().equals("0/0"), 10000);

		// The same menu route now opens the wrong questions of "语文".
		errFav(list, R.id.rl_errors);
		Activity wrong = AppDriver.follow(10000);
		TextView wrongTitle = wrong.findViewById(R.id.tv_title);
		// Both questions answered wrong are listed, so the title reads "1/2".
		AppDriver.idleUntil(() -> wrongTitle.getText().toString().equals("1/2"), 10000);
		assertEquals("A", ((TextView) page(wrong.findViewById(R.id.vp), 0).findViewById(R.id.tv_uanswer)).getText().toString()); // his answer, not 未作答
		assertFalse(AppDriver.screen(wrong), wrong.findViewById(R.id.tv_empty).isShown());
		wrong.findViewById(R.id.btn_delete).performClick();
		// Deleting one wrong question leaves "1/1".
		AppDriver.idleUntil(() -> wrongTitle.getText().toString().equals("1/1"), 10000);
	}

	/** Opens the favourites or wrong questions (menu item id) of the practice screen, and the course 语文 there; returns the course count. */
	private static int errFav(Activity list, int item) throws Exception
	{
		// btn_more opens a PopupWindow, which is taken as the latest one the application shadow
		// recorded.
		list.findViewById(R.id.btn_more).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Clicking the chosen item starts CourseActivity, where row 1 is checked to be "语文" and
		// then clicked.
		menu.getContentView().findViewById(item).performClick();
		Activity courses = AppDriver.follow(10000);
		assertEquals(CourseActivity.class, courses.getClass());
		ListView lv = courses.findViewById(R.id.lv);
		assertTrue(OnlinePayTest.rowText(lv, 1), OnlinePayTest.rowText(lv, 1).contains("语文"));
		lv.getAdapter().getView(1, null, lv).performClick();
		// The count is read from the course list after the click, and it includes every row the
		// adapter holds.
		return lv.getAdapter().getCount();
	}

	/** The page of the book pager showing the current page. */
	private static View bookPage(Activity content)
	{
		ViewPager vp = content.findViewById(R.id.vp);
		// The pager's current item is rebuilt through page, so its views reflect the page on show.
		return page(vp, vp.getCurrentItem());
	}

	/** E-textbooks: the shelf, pages turned, a page marked wrong and one saved, its analysis, a bookmark, the marked pages. */
	@Test
	public void readABookMarkPagesAndListThem() throws Exception
	{
		Activity shelf = OnlinePayTest.openApp("zhangwei", "zw123456", "随时学");
		assertEquals(SuiShiXueActivity.class, shelf.getClass());
		ListView books = OnlinePayTest.rows(shelf, R.id.lv, 2);
		// A shelf row's text is the title, the bookmarked page and "/" plus the page count. With
		// no bookmark the middle field is "0", and after bookmarking page 3 it becomes "3".
		assertEquals("一年级语文上册|0|/12|", OnlinePayTest.rowText(books, 0));
		assertEquals("古诗读本|0|/3|", OnlinePayTest.rowText(books, 1));
		assertFalse(AppDriver.screen(shelf), shelf.findViewById(R.id.tv_empty).isShown());
		books.getAdapter().getView(0, null, books).performClick();
		Activity content = AppDriver.follow(10000);
		assertEquals(ContentActivity.class, content.getClass());
		TextView title = content.findViewById(R.id.tv_title);
		// btn_err turns enabled once the book has loaded, and its first page reads "1/12".
		AppDriver.idleUntil(() -> content.findViewById(R.id.btn_err).isEnabled(), 10000);
		assertEquals("1/12", title.getText().toString());
		assertEquals("第1课 课文内容", ((TextView) bookPage(content).findViewById(R.id.tv_content)).getText().toString());

		// before the first page there is none: the code stays on page 1
		content.findViewById(R.id.ib_pre).performClick();
		assertEquals("1/12", title.getText().toString());
		// Marking page 1 as wrong disables btn_err on that page and shows "已加入错题本".
		content.findViewById(R.id.btn_err).performClick();
		AppDriver.idleUntil(() -> !content.findViewById(R.id.btn_err).isEnabled(), 10000);
		assertEquals("已加入错题本", toastText());
		content.findViewById(R.id.ib_next).performClick();
		content.findViewById(R.id.ib_next).performClick();
		// Two presses of next move from page 1 to page 3, and the title follows.
		assertEquals("3/12", title.getText().toString());
		content.findViewById(R.id.btn_collect).performClick();
		// Saving page 3 disables btn_collect on that page.
		AppDriver.idleUntil(() -> !content.findViewById(R.id.btn_collect).isEnabled(), 10000);

		// The page's bt_note opens ContentAnalysisActivity, showing the explanation for page 3.
		bookPage(content).findViewById(R.id.bt_note).performClick();
		Activity analysis = AppDriver.follow(10000);
		assertEquals(ContentAnalysisActivity.class, analysis.getClass());
		assertEquals("第3课 讲解", ((TextView) analysis.findViewById(R.id.tv_content)).getText().toString());

		content.findViewById(R.id.btn_more).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// rl_tag in the more menu bookmarks the current page, page 3.
		menu.getContentView().findViewById(R.id.rl_tag).performClick();
		AppDriver.idleUntil(() -> "书签已添加".equals(toastText()), 10000);
		// The shelf row rebuilt with getView now carries "3" as its bookmarked page.
		assertEquals("3", OnlinePayTest.rowText(books, 0).split("\\|")[1]);

		// The same popup, already captured, is reused to open the pages marked wrong.
		menu.getContentView().findViewById(R.id.rl_errors).performClick();
		Activity errors = AppDriver.follow(10000);
		TextView errTitle = errors.findViewById(R.id.tv_title);
		// Page 1 is the only page marked wrong, so the title reads "1/1".
		AppDriver.idleUntil(() -> errTitle.getText().toString().equals("1/1"), 10000);
		assertFalse(AppDriver.screen(errors), errors.findViewById(R.id.tv_empty).isShown());
		assertEquals("第1课 课文内容", ((TextView) bookPage(errors).findViewById(R.id.tv_content)).getText().toString());
		errors.findViewById(R.id.btn_more).performClick();
		// After btn_more is pressed on that screen, rl_empty becomes VISIBLE.
		AppDriver.idleUntil(() -> errors.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE, 10000);

		menu.getContentView().findViewById(R.id.rl_collections).performClick();
		Activity saved = AppDriver.follow(10000);
		TextView savedTitle = saved.findViewById(R.id.tv_title);
		AppDriver.idleUntil(() -> savedTitle.getText().toString().equals("1/1"), 10000);
		// The saved-pages screen has page 3 alone, so its content is the third lesson's text.
		assertEquals("第3课 课文内容", ((TextView) bookPage(saved).findViewById(R.id.tv_content)).getText().toString());
	}
}
