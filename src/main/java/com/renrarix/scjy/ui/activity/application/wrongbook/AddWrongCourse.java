/*
 * Lets the user type a wrong-book category name and either create a new category or rename an
 * existing one, chosen by the type extra. onCreate must read the extras before wiring the views,
 * since update mode prefills the name from the passed course. Submit sends one of two requests
 * through HttpManager. broadcastHttp gets the result, shows a toast, and closes the screen only on
 * success.
 */
package com.renrarix.scjy.ui.activity.application.wrongbook;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.wrongbook.WrongCourseEntity;
import com.renrarix.scjy.http.request.wrongbook.AddWrongCategoryRequest;
import com.renrarix.scjy.http.request.wrongbook.UpdateWrongCategoryRequest;
import com.renrarix.scjy.http.response.wrongbook.AddWrongCategoryResponse;
import com.renrarix.scjy.http.response.wrongbook.UpdateWrongCategoryResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

public class AddWrongCourse extends BaseActivity {

	public static final String EXTRA_TYPE = "extra_type";
	public static final String EXTRA_COURSE = "extra_course";

	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_UPDATE = 1;

	/**
	 * Course being renamed, read from the intent; it is required in TYPE_UPDATE mode, where its
	 * name and ID are used.
	 */
	private WrongCourseEntity mCourse;

	/**
	 * Defaults to TYPE_NORMAL (create) when the caller passes no type.
	 */
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_wrong_course);

		initDatas();

		initViews();
	}

	private void initDatas() {
		mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_NORMAL);
		mCourse = (WrongCourseEntity) getIntent().getSerializableExtra(EXTRA_COURSE);
	}

	private void initViews() {
		View v = findViewById(R.id.btn_cancel);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_submit);
		v.setOnClickListener(mOnClickListener);

		if (mType == TYPE_UPDATE) {

			EditText etName = (EditText) findViewById(R.id.et_name);
			etName.setText(mCourse.getName());
			// Puts the cursor after the prefilled name so typing continues at the end.
			etName.setSelection(mCourse.getName().length());
		}
	}

	private void addWrongCourse(String name) {
		showLoadingView();
		AddWrongCategoryRequest request = new AddWrongCategoryRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), name);
		AddWrongCategoryResponse response = new AddWrongCategoryResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void UpdateWrongCategory(String name, long id) {
		showLoadingView();
		UpdateWrongCategoryRequest request = new UpdateWrongCategoryRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), name, id);
		UpdateWrongCategoryResponse response = new UpdateWrongCategoryResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHttp(HttpResponse response) {
		if (response instanceof AddWrongCategoryResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				// Code 0 means the server accepted the category; any other code keeps the screen
				// open with the server's reason, so the user can edit and retry.
				if (entity.getCode() == 0) {
					NormalUtil.showToast(mBaseActivity, R.string.wrong_add_course_success);
					finish();
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			// Runs for every outcome so the loading view never stays up after a failed request.
			dismissLoadingView();

		} else if (response instanceof UpdateWrongCategoryResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0) {
					NormalUtil.showToast(mBaseActivity, R.string.wrong_update_course_success);
					finish();
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel: {
				EditText etName = (EditText) findViewById(R.id.et_name);
				NormalUtil.hideSoftInput(mBaseActivity, etName);

				finish();
				break;
			}
			case R.id.btn_submit: {
				EditText etName = (EditText) findViewById(R.id.et_name);
				NormalUtil.hideSoftInput(mBaseActivity, etName);

				// Spaces around the name are trimmed, so a name of only spaces counts as empty and
				// gets the hint toast without any request being sent.
				String name = etName.getText().toString().trim();
				if (StringUtil.isEmpty(name)) {
					NormalUtil.showToast(mBaseActivity, R.string.wrong_add_course_hint);
					break;
				}
				// 0 is TYPE_NORMAL; every other type renames the course, whose ID string is parsed
				// as a long, so a non-numeric ID throws NumberFormatException here.
				if (mType == 0) {
					addWrongCourse(name);
				} else {
					UpdateWrongCategory(name, Long.parseLong(mCourse.getId()));
				}
				break;
			}
			default:
				break;
			}
		}
	};
}
