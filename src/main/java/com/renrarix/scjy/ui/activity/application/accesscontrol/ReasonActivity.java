/*
 * Lets the user pick visit reasons from a server-supplied list and/or type their own, then returns
 * the result to the caller. onCreate reads the reason type, the earlier option id and custom text
 * from the launching Intent, wires the back and submit buttons, and requests the list for that
 * type. When broadcastHttp gets the list, it appends it to options, and refreshViews builds a
 * four-column grid of check boxes and fills the text box. Submit packs the checked texts, the
 * typed text and mReasonID into the result Intent.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.accesscontrol.ReasonEntity;
import com.renrarix.scjy.data.entity.accesscontrol.ReasonListEntity;
import com.renrarix.scjy.http.request.accesscontrol.GetFKReasonListRequest;
import com.renrarix.scjy.http.response.accesscontrol.GetFKReasonListResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：访客原因
 */
public class ReasonActivity extends BaseActivity
{
	/**
	 * 不同的访客理由类型参数
	 */
	public static final String EXTRA_REASON_TYPE = "extra_reason_type";
    /**
     * 访客理由选项参数
     */
    public static final String EXTRA_REASON_OPTION = "extra_reason_option";
	/**
	 * 自定义理由参数
	 */
	public static final String EXTRA_OTHER_REASON = "extra_other_reason";
	/**
	 * 到校理由
	 */
	public static final int REASON_TYPE_STUDENT_IN = 1;
	/**
	 * 离校理由
	 */
	public static final int REASON_TYPE_STUDENT_OUT = 2;
	/**
	 * 访客理由
	 */
	public static final int REASON_TYPE_OTHER = 3;
	/**
	 * 理由选项
	 */
	private List<ReasonEntity> options = new ArrayList<>();
	/**
	 * Holds one horizontal row per four options; it stays null until refreshViews runs, which the
	 * submit handler checks for.
	 */
	private LinearLayout ll;
	/**
	 * 不同的访客理由类型
	 */
	private int mType;
    /**
     * 访客自定义理由
     */
	private String mOtherReason = "";
    /**
     * 访客理由选项
     */
    private long mReasonID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reason);
		// initDatas must run before the request because mType decides which list is fetched; the
		// option grid is only built once the response arrives.
		initDatas();
		initViews();
		requestGetFKReasonList();
	}

	/**
	 * 初始化数据
	 */
	private void initDatas()
	{
		// A missing type falls back to REASON_TYPE_STUDENT_IN, and a missing option id gives 0,
		// which matches no server reason id unless one is 0.
		mType = getIntent().getIntExtra(EXTRA_REASON_TYPE, REASON_TYPE_STUDENT_IN);
		mOtherReason = getIntent().getStringExtra(EXTRA_OTHER_REASON);
        mReasonID = getIntent().getLongExtra(EXTRA_REASON_OPTION, 0);
	}

	/**
	 * 初始化控件
	 */
	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_submit);
		v.setOnClickListener(mOnClickListener);
	}

	/**
	 * 刷新控件
	 */
	private void refreshViews()
	{
		EditText etOtherReason =(EditText) findViewById(R.id.et_reason);
		etOtherReason.setText(mOtherReason);

		int size10 = getResources().getDimensionPixelSize(R.dimen.size10);
		// Four columns share the width with five size10 gaps, e.g. screen 1080 and size10 20 give
		// (1080 - 100) / 4 = 245 pixels per item.
		int itemPix = (NormalUtil.getScreenWidth(mBaseActivity) - size10 * 5) / 4;

		ll = (LinearLayout) findViewById(R.id.ll_option);
		ll.removeAllViews();

		// Creates options.size()/4 + 1 rows: 6 options give 2 rows, and 8 options give 3 rows with
		// the last one empty.
		for(int i = 0;i < options.size()/4 +1;i++){
			LinearLayout llItem = new LinearLayout(mBaseActivity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = size10;
			lp.gravity = Gravity.CENTER;
			llItem.setLayoutParams(lp);
			llItem.setOrientation(LinearLayout.HORIZONTAL);
            ll.addView(llItem);
		}

		for(int i = 0;i < options.size() + 1; i++)
		{
			// i/4 picks the row for option i, so option index 5 goes into the second row.
			LinearLayout llItem = (LinearLayout)ll.getChildAt(i/4);
			if(i < options.size()){
				View v = mLayoutInflater.inflate(R.layout.item_ac_reason_option, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemPix, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = size10;
				llItem.addView(v, lp);
				CheckBox cb = (CheckBox)v.findViewById(R.id.cb);

				// Copied into a final local so the listener can store this option's id in
				// mReasonID when its box is checked.
				final long id = options.get(i).getReasonID();
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						for(int i=0;i<options.size()/4+1;i++){
							LinearLayout llItem = (LinearLayout) ll.getChildAt(i);
							for(int j=0;j<llItem.getChildCount();j++){
								CheckBox item = (CheckBox) llItem.getChildAt(j).findViewById(R.id.cb);
								if(item.isChecked()) item.setChecked(false);
							}
						}

						if(isChecked) {
							buttonView.setChecked(true);
							mReasonID= id;
						} else {
							buttonView.setChecked(false);
                            mReasonID= 0;
						}
					}
				});

				// Restores the option passed in through EXTRA_REASON_OPTION by checking the box
				// whose id matches mReasonID.
				if(options.get(i).getReasonID() == mReasonID)
					cb.setChecked(true);

				cb.setText(options.get(i).getKeyText());

			}
		}
	}

	/**
	 * 根据理由类型请求访客理由列表
	 */
	private void requestGetFKReasonList()
	{
		String type = "";
		// Maps the type to the server's list name; any value other than 1, 2 or 3 sends an empty
		// type.
		if(mType == 1)
			type = "FKStudentInReason";
		else if(mType == 2)
			type = "FKStudentOutReason";
		else if(mType == 3)
			type = "FKOtherReason";

		showLoadingView();
		GetFKReasonListRequest request = new GetFKReasonListRequest(ReasonListEntity.class,
				GlobalManager.getToken(mBaseActivity), type);
		GetFKReasonListResponse response = new GetFKReasonListResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 点击监听器
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_submit:
					String selected = "";
					// Appends the text of every checked box with no separator; if ll is still
					// null, the list has not loaded and selected stays empty.
					for(int i=0;ll != null && i<options.size()/4+1;i++){
						LinearLayout llItem = (LinearLayout) ll.getChildAt(i);
						for(int j=0;j<llItem.getChildCount();j++){
							CheckBox cb = (CheckBox) llItem.getChildAt(j).findViewById(R.id.cb);
							if(cb.isChecked())
								selected += cb.getText().toString().trim();
						}
					}
					EditText et =(EditText) findViewById(R.id.et_reason);
					String otherReason = et.getText().toString().trim();

                    Intent intent = new Intent();
					// Joins the two sources with ";" only when both are present, e.g. selected
					// "Meeting" and typed "Parcel" give "Meeting;Parcel"; either one alone is
					// returned unchanged.
					if(StringUtil.isEmpty(otherReason)){
						intent.putExtra("extra_reason", selected);
                    } else {
						if( StringUtil.isEmpty(selected) )
                            intent.putExtra("extra_reason", otherReason);
                        else
                            intent.putExtra("extra_reason", selected+";"+otherReason);
                    }

                    // Uses the same keys initDatas reads, so the caller can pass them back to
                    // reopen the screen with the same choice.
                    intent.putExtra(EXTRA_REASON_OPTION, mReasonID);
					intent.putExtra(EXTRA_OTHER_REASON, otherReason);
					setResult(RESULT_OK, intent);
					finish();
					break;
				case R.id.btn_back:
					finish();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		// Only the reason-list response is handled here; other responses are ignored.
		if (response instanceof GetFKReasonListResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				ReasonListEntity entity = (ReasonListEntity) response.getBaseEntity();
				// A code of 0 means success; any other code shows the server's error reason and
				// leaves the grid unbuilt.
				if (entity.getCode() == 0)
				{
					// Appends rather than replaces, so the list holds everything received during
					// this activity's life.
					options.addAll( entity.getReasons());
					refreshViews();
				}
				else
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
			}
			else
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());

			// Runs on success, server error and task error alike, so the loading view shown before
			// the request is always dismissed.
			dismissLoadingView();
		}
	}
}
