/*
 * Shows a question's options as one tappable text row each, labelled with letters from a string
 * array. It keeps the selection only in the question entity's answer log. A tap rewrites that log,
 * replacing it for single-answer types or toggling one letter for the multiple type, and then
 * recolours every row from the log. setQuestionEntity must run before any tap or refresh, because
 * the rows and the entity both come from it.
 */
package com.renrarix.scjy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.ssl.QOptionEntity;
import com.renrarix.scjy.data.entity.ssl.QuestionEntity;

import java.util.List;

/**
 * 题目选项视图：每个选项一行（“A. 选项内容”），已选的选项标红。<br>
 * 可选时点击选项作答：单选题、判断题换选，多选题增减；答案按选项顺序记入题目的 AnswerLog。
 */
public class QuestionsView extends LinearLayout
{
	private QuestionEntity mQuestionEntity;
	/**
	 * Applies both to rows that exist and to rows built later; checkOption also checks it, so taps
	 * have no effect while it is false.
	 */
	private boolean mCanCheck = true;

	public QuestionsView(Context context)
	{
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public QuestionsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setCanCheck(boolean canCheck)
	{
		// Stored before updating the rows so that rows built by a later setQuestionEntity get the
		// same clickability.
		mCanCheck = canCheck;
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).setClickable(canCheck);
		}
	}

	public void setQuestionEntity(QuestionEntity questionEntity)
	{
		mQuestionEntity = questionEntity;
		removeAllViews();

		List<QOptionEntity> options = questionEntity.getOptions();
		// 选项字母（与 XxtUtil.getAnswerString 同一组）
		String[] answerChars = getResources().getStringArray(R.array.suishenlian_char);
		// Half of a dimension resource, used as the top and bottom padding of each row.
		int padding = getResources().getDimensionPixelSize(R.dimen.size26) / 2;
		for (int i = 0; i < options.size(); i++)
		{
			// Expects the letter array to hold at least as many entries as there are options.
			final String answer = answerChars[i];
			TextView tv = new TextView(getContext());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setPadding(0, padding, 0, padding);
			tv.setText(answer + ". " + options.get(i).getOption());
			// The letter tag is the key that matches a row against the answer log in checkOption
			// and refreshChecked.
			tv.setTag(answer);
			tv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					checkOption(answer);
				}
			});
			tv.setClickable(mCanCheck);
			addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		refreshChecked();
	}

	/**
	 * 点击选项：单选题、判断题换成此选项，多选题选上或取消此选项
	 */
	private void checkOption(String answer)
	{
		if (!mCanCheck || mQuestionEntity == null)
		{
			return;
		}

		String answerLog = mQuestionEntity.getAnswerLog();
		if (mQuestionEntity.getType() == QuestionEntity.TYPE_MULTIPLE)
		{
			StringBuilder sb = new StringBuilder();
			// The log is rebuilt by walking the rows in order, so letters stay in option order.
			// Example: log "AC", tap B gives "ABC"; then tap A gives "BC".
			for (int i = 0; i < getChildCount(); i++)
			{
				String item = (String) getChildAt(i).getTag();
				boolean checked = answerLog.contains(item);
				if (item.equals(answer))
				{
					checked = !checked;
				}
				if (checked)
				{
					sb.append(item);
				}
			}
			mQuestionEntity.setAnswerLog(sb.toString());
		}
		else
		{
			// Single-choice and true/false questions keep just the tapped letter, so tapping
			// another row replaces the answer.
			mQuestionEntity.setAnswerLog(answer);
		}
		refreshChecked();
	}

	private void refreshChecked()
	{
		String answerLog = mQuestionEntity.getAnswerLog();
		for (int i = 0; i < getChildCount(); i++)
		{
			TextView tv = (TextView) getChildAt(i);
			// A null log means nothing is selected yet.
			boolean checked = answerLog != null && answerLog.contains((String) tv.getTag());
			tv.setSelected(checked);
			tv.setTextColor(getResources().getColor(checked ? R.color.ssl_red : R.color.black));
		}
	}
}
