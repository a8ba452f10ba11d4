/*
 * Base for screens that host a list together with a shared comment box. A subclass's layout is
 * placed inside a shared comment frame by setContentView, which also wires up the input. The
 * subclass calls doComment to set the target blogId, receivedMsgSN, category and list position,
 * show the box and raise the keyboard. Keyboard changes reported by KeyboardMonitorLayout show or
 * hide the box and scroll the list from getListView near the box. The send button posts the
 * comment and hides the keyboard.
 */
package com.renrarix.scjy.ui.activity.application.gradezone;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.gradezone.GZCommentEntity;
import com.renrarix.scjy.http.request.gradezone.AddBlogCommentRequest;
import com.renrarix.scjy.http.response.gradezone.AddBlogCommentResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.util.android.EditTextStringLengthFilter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.KeyboardMonitorLayout;

public abstract class GZCommentActivity extends BaseActivity {

	/**
	 * State of the pending comment, set by doComment and read by the send button and the keyboard
	 * listener.
	 */
	private int mBlogId;
	private int mCategory;
	private int mPosition;
	private String mReceivedMsgSN = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected abstract ListView getListView();

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.activity_gz_comment);

		RelativeLayout rlContent = (RelativeLayout) this.findViewById(R.id.rl_content_base);

		View v = mLayoutInflater.inflate(layoutResID, null);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		rlContent.addView(v, lp);

		initViews();
	}

	private void initViews() {
		EditText et = (EditText) this.findViewById(R.id.et_comment);
		// Limits the comment to 140 by EditTextStringLengthFilter's own way of counting.
		InputFilter[] filters = { new EditTextStringLengthFilter(mBaseActivity, 140) };
		et.setFilters(filters);

		KeyboardMonitorLayout rlContent = (KeyboardMonitorLayout) this.findViewById(R.id.rl_docomment);
		rlContent.setOnKeyboardChangedListener(new KeyboardMonitorLayout.OnKeyboardChangedListener() {

			@Override
			public void onKeyboardChanged(final boolean isShow) {
				// Defers the visibility and scroll update to a later message on this thread's
				// looper.
				new Handler().post(new Runnable() {
					public void run() {
						View v = findViewById(R.id.rl_docomment);
						v.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
						if (isShow) {
							ListView lv = getListView();
							if (lv != null) {
								// Example: with mPosition 2 and one header view, row 4 is selected
								// and placed top pixels below the list top, which is the comment
								// bar's top minus the size45 dimension.
								int top = findViewById(R.id.rl_comment).getTop() - getResources().getDimensionPixelSize(R.dimen.size45);
								lv.setSelectionFromTop(mPosition + lv.getHeaderViewsCount() + 1 , top);
							}
						}
					}
				});
			}
		});
		// Any touch on the comment area hides the keyboard and consumes the event; the keyboard
		// listener then hides the box.
		rlContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				hideComment();

				return true;
			}
		});

		View v = this.findViewById(R.id.btn_docomment);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText et = (EditText) findViewById(R.id.et_comment);
				String content = et.getText().toString().trim();
				if (StringUtil.isEmpty(content)) {
					NormalUtil.showToast(mBaseActivity, R.string.gradezone_comment_err);
					return;
				}

				// The box is hidden right away; the response object also receives the blog id,
				// text and category.
				findViewById(R.id.rl_docomment).setVisibility(View.INVISIBLE);

				AddBlogCommentRequest request = new AddBlogCommentRequest(GZCommentEntity.class, GlobalManager.getToken(mBaseActivity), mBlogId, content, mReceivedMsgSN, mCategory);

				AddBlogCommentResponse response = new AddBlogCommentResponse(mBlogId, content, mCategory);

				HttpManager.startRequest(mBaseActivity, request, response);

				hideComment();
			}
		});

	}

	protected void doComment(String hint, int blogId, String receivedMsgSN, int category, int position) {
		mBlogId = blogId;
		mReceivedMsgSN = receivedMsgSN;
		mCategory = category;
		mPosition = position;
		findViewById(R.id.rl_docomment).setVisibility(View.VISIBLE);
		EditText et = (EditText) findViewById(R.id.et_comment);
		et.setHint(hint);
		et.requestFocus();
		// Focus is requested first, and the keyboard is shown only after the delay.
		new Handler().postDelayed(new Runnable() {// 延时100ms

			@Override
			public void run() {
				EditText et = (EditText) findViewById(R.id.et_comment);
				NormalUtil.showSoftInput(mBaseActivity, et);
			}
		}, 100);
	}

	/**
	 * Only drops focus and the keyboard; the box follows the keyboard listener, and the text stays
	 * until clearComment is called.
	 */
	protected void hideComment() {
		EditText et = (EditText) findViewById(R.id.et_comment);
		et.clearFocus();
		NormalUtil.hideSoftInput(mBaseActivity, et);
	}

	protected void clearComment() {
		EditText et = (EditText) this.findViewById(R.id.et_comment);
		et.setText("");
	}
}
