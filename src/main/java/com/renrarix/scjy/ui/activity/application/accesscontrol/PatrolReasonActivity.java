/*
 * Shows a patrol reason text, either for editing or for viewing. The launching Intent supplies the
 * text under EXTRA_ENTITY and the mode under EXTRA_REASON_TYPE; when the mode is missing it
 * defaults to 1, PATROL_TYPE_ADD. In add mode, confirm returns the trimmed text with RESULT_OK
 * under the same key.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

/**
 * 巡更原因信息
 */
public class PatrolReasonActivity extends BaseActivity {
	public static final String EXTRA_ENTITY = "extra_entity";
	public static final String EXTRA_REASON_TYPE = "extra_reason_type";
	public static final int PATROL_TYPE_ADD = 1;
	public static final int PATROL_TYPE_SEE = 2;
	private String mContent;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patrol_reason);
		initDatas();
		initViews();
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		mContent = getIntent().getStringExtra(EXTRA_ENTITY);
		// 1 equals PATROL_TYPE_ADD, so a caller that sends no mode gets an editable screen.
		mType = getIntent().getIntExtra(EXTRA_REASON_TYPE, 1);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.ib_confirm);
		v.setOnClickListener(mOnClickListener);
		// Any mode other than ADD hides confirm. Only SEE disables editing, so another value gives
		// an editable field with no confirm button.
		v.setVisibility(mType == PATROL_TYPE_ADD ? View.VISIBLE : View.GONE);
		EditText etContent=((EditText) findViewById(R.id.et_content));
		etContent.setText(mContent);
		etContent.setEnabled(mType != PATROL_TYPE_SEE);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			case R.id.ib_confirm:
				EditText etContent = (EditText) findViewById(R.id.et_content);
				Intent intent = new Intent();
				// The result uses the same key as the input, so the caller reads the edited text
				// back under EXTRA_ENTITY.
				intent.putExtra(EXTRA_ENTITY, etContent.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	};
}
