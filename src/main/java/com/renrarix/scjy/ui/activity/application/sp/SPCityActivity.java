/*
 * Lets the user choose areas from a list loaded from the server and hands that list back to the
 * screen that opened it. onCreate reads the list type and parent area code from the intent, sets
 * the title and adapter, then starts a GetAreaRequest. broadcastHttp accepts only a
 * GetAreaResponse whose type and area code match this screen, fills the adapter and shows the
 * confirm button for district lists. Confirming returns the whole AreaListEntity under
 * EXTRA_RESULT_DATA once some entry is checked. A result that comes back with request code 1 is
 * passed up to the caller in the same way.
 */
package com.renrarix.scjy.ui.activity.application.sp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.sp.AreaEntity;
import com.renrarix.scjy.data.entity.sp.AreaListEntity;
import com.renrarix.scjy.http.request.sp.GetAreaRequest;
import com.renrarix.scjy.http.response.sp.GetAreaResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.SpCityAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask.TaskError;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.List;

public class SPCityActivity extends BaseActivity {
	public static final String EXTRA_TYPE = "extra_type";
	public static final String EXTRA_AREA_CODE = "extra_area_code";
	public static final String EXTRA_RESULT_DATA = "extra_result_data";

	/**
	 * Values for EXTRA_TYPE; they pick the title, go to the adapter and the request, and decide
	 * whether the confirm button is shown.
	 */
	public static final int TYPE_CITY = 1;
	public static final int TYPE_DISTRICT = 2;

	private AreaListEntity mAreaListEntity;
	private SpCityAdapter mSpCityAdapter;
	private int mType;
	/**
	 * initDatas overwrites this with the intent extra, which can be null when absent, so readers
	 * test it with StringUtil.isEmpty.
	 */
	private String mAreaCode = "";

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			case R.id.btn_confirm:
				// Confirming needs at least one checked entry in the list loaded by the last
				// matching response.
				if (!isCheckArea()) {
					NormalUtil.showToast(mBaseActivity,
							R.string.sp_city_uncheck);
					return;
				}

				Intent intent = new Intent();
				// The whole list goes back, not a single entry; the caller finds the chosen
				// entries through their checked flags.
				intent.putExtra(EXTRA_RESULT_DATA, mAreaListEntity);
				setResult(RESULT_OK, intent);
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sp_city);
		initDatas();
		initViews();
		requestCity();
	}

	private void initDatas() {
		// Missing type defaults to a city list.
		mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_CITY);
		mAreaCode = getIntent().getStringExtra(EXTRA_AREA_CODE);
	}

	private void initViews() {
		View view = findViewById(R.id.btn_back);
		view.setOnClickListener(mOnClickListener);
		view = findViewById(R.id.btn_confirm);
		view.setOnClickListener(mOnClickListener);

		TextView tv = (TextView) findViewById(R.id.tv_title);
		if (mType == TYPE_CITY) {
			tv.setText(R.string.sp_city_title1);
		} else if (mType == TYPE_DISTRICT) {
			tv.setText(R.string.sp_city_title2);
		}

		ListView lv = (ListView) findViewById(R.id.lv);
		mSpCityAdapter = new SpCityAdapter(this, mType);
		lv.setAdapter(mSpCityAdapter);
	}

	private void requestCity() {
		showLoadingView();
		// Null or empty codes both become "", so the request, the response and the match in
		// broadcastHttp all see the same value.
		String areaCode = "";
		if (!StringUtil.isEmpty(mAreaCode)) {
			areaCode = mAreaCode;
		}
		GetAreaRequest request = new GetAreaRequest(AreaListEntity.class,
				GlobalManager.getToken(mBaseActivity), mType, areaCode);
		GetAreaResponse response = new GetAreaResponse(mType, areaCode);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHttp(HttpResponse response) {
		if (response instanceof GetAreaResponse) {
			GetAreaResponse getAreaResponse = (GetAreaResponse) response;
			// Every HTTP result reaches this callback, so only responses for this screen pass:
			// same type, and either no parent code or the same code. Example: type 2 with code "A"
			// accepts only type 2 / "A"; type 1 with no code accepts any type 1 response.
			if (getAreaResponse.getType() == mType
					&& (StringUtil.isEmpty(mAreaCode) || mAreaCode
							.equals(getAreaResponse.getAreaCode()))) {
				if (response.getTaskError() == TaskError.NONE) {
					mAreaListEntity = (AreaListEntity) response.getBaseEntity();
					if (mAreaListEntity.getCode() == 0) {
						mSpCityAdapter.setAreas(mAreaListEntity.getAreas());
						View view = findViewById(R.id.btn_confirm);
						// City lists keep the button INVISIBLE, holding its layout space; district
						// lists show it.
						view.setVisibility(mType == TYPE_CITY ? View.INVISIBLE
								: View.VISIBLE);
					} else {
						NormalUtil.showToast(mBaseActivity,
								mAreaListEntity.getErrReason());
					}
				} else {
					NormalUtil.showToast(mBaseActivity,
							response.getTaskErrorMessage());
				}
				dismissLoadingView();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 results carry a selection made further down; it is forwarded unchanged
		// under the same key and this screen closes.
		if (resultCode == RESULT_OK && requestCode == 1) {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_RESULT_DATA,
					data.getSerializableExtra(EXTRA_RESULT_DATA));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Stops at the first checked entry; an empty list gives false.
	 */
	private boolean isCheckArea() {
		List<AreaEntity> areas = mAreaListEntity.getAreas();

		for (int i = 0; i < areas.size(); i++) {
			AreaEntity item = areas.get(i);
			if (item.isChecked()) {
				return true;
			}
		}
		return false;
	}
}
