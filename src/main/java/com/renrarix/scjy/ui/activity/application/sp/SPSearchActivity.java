/*
 * Searches SP entries by keyword and selected areas, shows the results in a paged list and loads
 * further pages as the user scrolls. A search click or a scroll reaching the footer calls
 * startSearch, which sends a request tagged with the current type, area codes and search text.
 * broadcastHttp accepts only a response whose tag matches the current state, then replaces or
 * appends the list. The city picker's result, kept in mAreaListEntity, supplies the area codes for
 * every later request. mLoading is set by loadMore and cleared in broadcastHttp, so scrolling
 * keeps at most one page request pending.
 */
package com.renrarix.scjy.ui.activity.application.sp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.sp.AreaEntity;
import com.renrarix.scjy.data.entity.sp.AreaListEntity;
import com.renrarix.scjy.data.entity.sp.SpEntity;
import com.renrarix.scjy.data.entity.sp.SpListEntity;
import com.renrarix.scjy.http.request.sp.PushSvrSearchRequest;
import com.renrarix.scjy.http.response.sp.PushSvrSearchResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.SPAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索SP
 * 
 */
public class SPSearchActivity extends BaseActivity
{
	public static final int REQUEST_CITY = 1;

	/**
	 * SP type sent with every request and used to match responses; read from the "extra_sp_type"
	 * extra, defaulting to 1.
	 */
	private int mSpType = 1;

	private List<SpEntity> mSps = new ArrayList<SpEntity>();

	/**
	 * Last accepted page result; loadMore reads its page index to ask for the next page, so paging
	 * relies on one search having succeeded first.
	 */
	private BaseEntity mBaseEntity;

	/**
	 * mSearchStringBefore is the text of the latest request and is used to match responses;
	 * mSearchString is the text of the last accepted response and is reused when loading later
	 * pages.
	 */
	private String mSearchString = "", mSearchStringBefore = "";

	/**
	 * Null until the city picker returns; while null, no area code is sent and an empty search box
	 * blocks searching.
	 */
	private AreaListEntity mAreaListEntity;

	private ListView mListView;
	private SPAdapter mSPAdapter;
	private View mFoot;

	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sp_search);

		initDatas();
		initViews();
	}

	private void initDatas()
	{
		mSpType = getIntent().getIntExtra("extra_sp_type", 1);
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.rl_city);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_search);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.ib_search_clear);
		v.setOnClickListener(mOnClickListener);

		EditText et = (EditText) findViewById(R.id.et_search);
		et.addTextChangedListener(mTextWatcher);

		mListView = (ListView) findViewById(R.id.lv);
		findViewById(R.id.iv_empty).setVisibility(View.INVISIBLE);
		// The footer is added before setAdapter and removed right after, so the ListView wraps its
		// adapter for footers and can take this footer again later; it stays hidden until a full
		// page arrives.
		mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
		mListView.addFooterView(mFoot);
		mListView.setOnScrollListener(mOnScrollListener);
		mSPAdapter = new SPAdapter(mBaseActivity);
		mListView.setAdapter(mSPAdapter);
		mListView.removeFooterView(mFoot);
	}

	/**
	 * Joins the names of the checked areas with commas and drops the trailing comma, e.g. checked
	 * areas A and B give "A,B".
	 */
	private void refreshCityView()
	{
		String name = "";

		List<AreaEntity> areas = mAreaListEntity.getAreas();
		for (int i = 0; i < areas.size(); i++)
		{
			AreaEntity item = areas.get(i);
			if (item.isChecked())
			{
				name += item.getName() + ",";
			}
		}
		name = name.substring(0, name.length() - 1);
		TextView tv = (TextView) findViewById(R.id.tv_city);
		tv.setText(name);
	}

	/**
	 * Builds the comma-joined codes of the checked areas the same way; with no city result it
	 * returns an empty string.
	 */
	private String getAreaCode()
	{
		if (mAreaListEntity == null)
		{
			return "";
		}

		String areaCode = "";

		List<AreaEntity> areas = mAreaListEntity.getAreas();
		for (int i = 0; i < areas.size(); i++)
		{
			AreaEntity item = areas.get(i);
			if (item.isChecked())
			{
				areaCode += item.getAreaCode() + ",";
			}
		}
		areaCode = areaCode.substring(0, areaCode.length() - 1);

		return areaCode;
	}

	private void doSearch()
	{
		EditText et = (EditText) findViewById(R.id.et_search);

		String content = et.getText().toString().trim();

		// Searching needs either some text or an area selection; otherwise only a hint toast is
		// shown.
		if (StringUtil.isEmpty(content) && mAreaListEntity == null)
		{
			NormalUtil.showToast(this, R.string.sp_search_hit);
		}
		else
		{
			NormalUtil.hideSoftInput(mBaseActivity, et);

			showLoadingView();
			// Page 1 makes broadcastHttp clear the old results before adding the new ones.
			startSearch(content, 1);
		}
	}

	private void startSearch(String searchString, int pageIndex)
	{
		// Recorded before sending, so only the response to this latest request passes the match in
		// broadcastHttp.
		mSearchStringBefore = searchString;

		PushSvrSearchRequest request = new PushSvrSearchRequest(
				SpListEntity.class, GlobalManager.getToken(this), searchString, mSpType, 0, getAreaCode(), pageIndex, 10);

		// The response carries the same type, 0, area code and text as the request, so it can be
		// matched when it arrives.
		PushSvrSearchResponse response = new PushSvrSearchResponse(mSpType, 0, getAreaCode(), searchString);
		HttpManager.startRequest(this, request, response);
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof PushSvrSearchResponse)
		{
			PushSvrSearchResponse pushSvrSearchResponse = (PushSvrSearchResponse) response;
			// Responses for an earlier text or area choice fail this check and are dropped without
			// touching the list, the loading view or mLoading.
			if (pushSvrSearchResponse.equals(mSpType, 0, getAreaCode(), mSearchStringBefore))
			{
				if (response.getTaskError() == AsyncTask.TaskError.NONE)
				{
					SpListEntity spListEntity = (SpListEntity) response.getBaseEntity();
					if (spListEntity.getCode() == 0)
					{
						mSearchString = pushSvrSearchResponse.getSearchString();
						mBaseEntity = spListEntity;
						if (spListEntity.getPageIndex() == 1)
						{
							mSps.clear();
						}
						mSps.addAll(spListEntity.getSps());
						View v = findViewById(R.id.iv_empty);
						v.setVisibility(mSps.size() > 0 ? View.INVISIBLE : View.VISIBLE);
						mSPAdapter.setSps(mSps);

						mListView.removeFooterView(mFoot);
						// A full page means more may follow, so the loading footer comes back;
						// with a page size of 10, 10 items keep it, while 7 items leave it off and
						// stop paging.
						if (spListEntity.getSps().size() >= spListEntity.getPageSize())
						{
							mListView.addFooterView(mFoot);
						}
					}
					else
					{
						NormalUtil.showToast(mBaseActivity, spListEntity.getErrReason());
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
				}
				// Runs after errors too, so a failed page can be retried by scrolling again.
				dismissLoadingView();
				mLoading = false;
			}
		}
	}

	private void loadMore()
	{
		// Only one page request at a time; mLoading is cleared when the matching response arrives.
		if (!mLoading)
		{
			mLoading = true;
			startSearch(mSearchString, mBaseEntity.getPageIndex() + 1);
		}
	}

	private void clearSearch()
	{
		EditText et = (EditText) findViewById(R.id.et_search);
		// Setting empty text also fires afterTextChanged, which repeats the clearing below and
		// hides the clear button.
		et.setText("");

		NormalUtil.showSoftInput(mBaseActivity, et);

		mSps.clear();
		mSPAdapter.setSps(mSps);

		mListView.removeFooterView(mFoot);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK && requestCode == REQUEST_CITY)
		{
			// The picker returns its area list under "extra_result_data"; other request codes and
			// cancellations are ignored.
			mAreaListEntity = (AreaListEntity) data.getSerializableExtra("extra_result_data");
			refreshCityView();
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// An emptied box hides the empty-state image and clear button and drops the results,
			// but keeps the area selection.
			if (StringUtil.isEmpty(s.toString()))
			{
				View v = findViewById(R.id.iv_empty);
				v.setVisibility(View.INVISIBLE);

				findViewById(R.id.ib_search_clear).setVisibility(View.INVISIBLE);

				mSps.clear();
				mSPAdapter.setSps(mSps);

				mListView.removeFooterView(mFoot);
			}
			else
			{
				findViewById(R.id.ib_search_clear).setVisibility(View.VISIBLE);
			}
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// Fires near the end of the list, e.g. first item 5 with 6 visible of 12 gives 11 >=
			// 11; requiring the footer to be shown stops paging after a short page.
			if (firstVisibleItem + visibleItemCount >= totalItemCount - 1 && mFoot.isShown())
			{
				loadMore();
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
				{
					finish();
					break;
				}
				case R.id.rl_city:
				{
					Intent intent = new Intent(mBaseActivity, SPCityActivity.class);
					startActivityForResult(intent, REQUEST_CITY);
					break;
				}
				case R.id.btn_search:
				{
					doSearch();
					break;
				}
				case R.id.ib_search_clear:
				{
					clearSearch();
					break;
				}
				default:
				{
					break;
				}
			}
		}
	};
}
