/*
 * Checks how QuestionsView shows a question's three options as clickable children and records the
 * picks as letters in the entity's answer log. Multiple choice keeps letters in option order
 * whatever the click order, and a second click on an option removes it. Single choice replaces the
 * pick, and after setCanCheck(false) a click leaves the log unchanged.
 */
package com.renrarix.scjy.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renrarix.scjy.data.entity.ssl.QOptionEntity;
import com.renrarix.scjy.data.entity.ssl.QuestionEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuestionsViewTest {
	/**
	 * One entity per test instance; show() adds three options to it, and the view writes the
	 * answer log back into it.
	 */
	private final QuestionEntity q = new QuestionEntity();

	private QuestionsView show(int type) {
		q.setType(type);
		for (String text : new String[] { "一", "二", "三" }) {
			QOptionEntity option = new QOptionEntity();
			option.setOption(text);
			q.getOptions().add(option);
		}
		QuestionsView qv = new QuestionsView(RuntimeEnvironment.getApplication());
		qv.setQuestionEntity(q);
		return qv;
	}

	@Test
	public void multipleChoiceAnswersKeepTheOptionOrder() {
		QuestionsView qv = show(QuestionEntity.TYPE_MULTIPLE);
		// Child n shows letter A plus n before its text, so index 1 shows "B. 二".
		assertEquals("B. 二", ((TextView) qv.getChildAt(1)).getText().toString());

		qv.getChildAt(2).performClick();
		qv.getChildAt(0).performClick();
		// C clicked before A still logs "AC".
		assertEquals("AC", q.getAnswerLog());
		qv.getChildAt(2).performClick();
		// The second click on C drops it, leaving only A logged and selected.
		assertEquals("A", q.getAnswerLog());
		assertTrue(qv.getChildAt(0).isSelected());
	}

	@Test
	public void singleChoiceSwapsAndACheckedPaperCannotChange() {
		QuestionsView qv = show(QuestionEntity.TYPE_SINGLE);
		qv.getChildAt(0).performClick();
		qv.getChildAt(1).performClick();
		assertEquals("B", q.getAnswerLog());

		qv.setCanCheck(false);
		qv.getChildAt(2).performClick();
		assertEquals("B", q.getAnswerLog());
	}
}
