package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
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
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.application.suishenlian.PaperActivity;
import com.renrarix.scjy.ui.activity.application.suishenlian.SPReportActivity;
import com.renrarix.scjy.ui.activity.application.suishenlian.SuiShenLianActivity;
import com.renrarix.scjy.util.network.http.HttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.StubServer;

/** Practice papers (issue 20): take a paper and see the score the server marked (job 41). */
@RunWith(RobolectricTestRunner.class)
public class PaperTest
{
	@Before
	public void setUp() throws Exception
	{
		StubServer.shared();
	}

	@After
	public void tearDown()
	{
		HttpManager.destory();
		GlobalManager.destory();
	}

	/** The page of the paper pager at index, as the pager shows it. */
	static View page(ViewPager vp, int index)
	{
		return (View) vp.getAdapter().instantiateItem(vp, index);
	}

	/** Picks options (by their letters) of the question shown in a QuestionsView. */
	static void pick(View questionView, String letters)
	{
		ViewGroup qv = questionView.findViewById(R.id.qv);
		for (int i = 0; i < qv.getChildCount(); i++)
		{
			if (letters.contains((String) qv.getChildAt(i).getTag())) qv.getChildAt(i).performClick();
		}
	}

	static void deliverResult(Activity to, int requestCode, Activity from)
	{
		ReflectionHelpers.callInstanceMethod(Activity.class, to, "onActivityResult", ClassParameter.from(int.class, requestCode),
			ClassParameter.from(int.class, shadowOf(from).getResultCode()), ClassParameter.from(Intent.class, shadowOf(from).getResultIntent()));
	}

	@Test
	public void takeAPaperAndSeeTheServersScore() throws Exception
	{
		Activity list = OnlinePayTest.openApp("zhangwei", "zw123456", XxtUtil.APP_EXERCISE);
		assertEquals(SuiShenLianActivity.class, list.getClass());
		ListView papers = OnlinePayTest.rows(list, R.id.lv, 2);
		assertTrue(OnlinePayTest.rowText(papers, 0), OnlinePayTest.rowText(papers, 0).startsWith("第一单元测试"));
		assertTrue(OnlinePayTest.rowText(papers, 1), OnlinePayTest.rowText(papers, 1).startsWith("口算练习"));

		papers.getAdapter().getView(0, null, papers).performClick();
		Activity paper = AppDriver.follow(10000);
		assertEquals(PaperActivity.class, paper.getClass());
		TextView title = paper.findViewById(R.id.tv_title);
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
		pick(options.getAdapter().getView(0, null, options), "A"); // right

		// one question left: the check screen refuses to submit
		paper.findViewById(R.id.btn_submit).performClick();
		Activity check = AppDriver.follow(10000);
		assertEquals(SPReportActivity.class, check.getClass());
		check.findViewById(R.id.btn_submit).performClick();
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
		assertEquals("还有1道题未作答", toast.getText().toString());
		check.findViewById(R.id.btn_back).performClick();
		deliverResult(paper, 2, check);

		paper.findViewById(R.id.ib_answer).performClick();
		pick(options.getAdapter().getView(1, null, options), "B"); // wrong
		paper.findViewById(R.id.btn_submit).performClick();
		Activity check2 = AppDriver.follow(10000);
		check2.findViewById(R.id.btn_submit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity report = AppDriver.follow(10000);
		assertEquals(SPReportActivity.class, report.getClass());
		ListView lv = report.findViewById(R.id.lv);
		AppDriver.idleUntil(() -> lv.getAdapter() != null, 10000);
		assertEquals("60", ((TextView) report.findViewById(R.id.tv_my_score)).getText().toString());
		assertTrue(AppDriver.screen(report), AppDriver.screen(report).contains("正确答案： B"));

		// the list asks the server again: the paper now shows its score
		AppDriver.idleUntil(() -> OnlinePayTest.rowText(papers, 0).contains("60分"), 10000);
	}
}
