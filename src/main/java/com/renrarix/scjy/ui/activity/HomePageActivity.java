/*
 * Runs the home screen, which shows a header with the user's avatar, school background, name and
 * class, a grid of school apps, a banner carousel, and below it a list of function cards. initData
 * reads the account and cached cards and banners from GlobalManager, and the refresh methods draw
 * them. A pull-to-refresh fetches cards and banners over HTTP, and broadcastHttp receives every
 * response, updates the lists and writes them back to the cache. App taps, banner results and QR
 * scans all go through startActivityByType, which picks a screen or request from a numeric type.
 * Scan results arrive in onActivityResult, and mQrCodeType tells it which scan started them.
 */
package com.renrarix.scjy.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.HomeAppEntity;
import com.renrarix.scjy.data.entity.HomeAppListEntity;
import com.renrarix.scjy.data.entity.MainPageInfoEntity;
import com.renrarix.scjy.data.entity.MainPageInfoListEntity;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.data.entity.QrCodeEntity;
import com.renrarix.scjy.data.entity.homepageinfo.AdvertisementEntity;
import com.renrarix.scjy.data.entity.homepageinfo.AdvertisementListEntity;
import com.renrarix.scjy.data.entity.homepageinfo.HomeCardFunctionEntity;
import com.renrarix.scjy.data.entity.homepageinfo.HomeCardFunctionListEntity;
import com.renrarix.scjy.http.request.QrCodeRequest;
import com.renrarix.scjy.http.request.UserInfoRequest;
import com.renrarix.scjy.http.request.homepageinfo.GetMyCardFunctionRequest;
import com.renrarix.scjy.http.request.homepageinfo.GetSchoolBannerRequest;
import com.renrarix.scjy.http.request.homepageinfo.ScanUserQRCodeSignInRequest;
import com.renrarix.scjy.http.response.QrCodeResponse;
import com.renrarix.scjy.http.response.UserInfoResponse;
import com.renrarix.scjy.http.response.homepageinfo.GetMyCardFunctionResponse;
import com.renrarix.scjy.http.response.homepageinfo.GetSchoolBannerResponse;
import com.renrarix.scjy.http.response.homepageinfo.ScanUserQRCodeSignInResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.account.UserInfoActivity;
import com.renrarix.scjy.ui.activity.account.WebActivity;
import com.renrarix.scjy.ui.activity.application.ApplicationActivity;
import com.renrarix.scjy.ui.adapter.AdvertisementAdapter;
import com.renrarix.scjy.ui.adapter.HomeCardFunctionAdapter;
import com.renrarix.scjy.ui.widget.PullToRefreshBaseView;
import com.renrarix.scjy.ui.widget.PullToRefreshListView;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.normal.TimeUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;
import com.renrarix.scjy.util.ui.widget.LoopView;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class HomePageActivity extends BaseActivity
{
	/**
	 * Request code for every launch of the QR scanner, both from the scan button and from app key
	 * 42; onActivityResult only handles results that carry it.
	 */
	public static final int REQUEST_CODE = 1;

	// 应用集合
	private List<HomeAppEntity> mApps = new ArrayList<>();

	/**
	 * Only the first entry is read, for the name and class in the header.
	 */
	private List<MainPageInfoEntity> mUserInfo = new ArrayList<>();

	// 卡片集合
	private List<HomeCardFunctionEntity> mCardFunctions = new ArrayList<>();

	// Banner集合
	private List<AdvertisementEntity> mAdvertisements = new ArrayList<>();

	private ListView mListView;

	private View mHead;

	private HomeCardFunctionAdapter mHomeCardFunctionAdapter;

	// Url参数
	private Map<String, String> urlInfo = new HashMap<>();

	/**
	 * Set while a request is in flight so a second refresh does not start a duplicate; cleared in
	 * broadcastHttp whether the request succeeded or failed.
	 */
	private boolean mBannerLoading;
	private boolean mCardFunctionLoading;

	private AdvertisementAdapter advertisementAdapter;


	/**
	 * 42 when the scanner was opened from the app with key 42 (a sign-in scan); 0 for the header
	 * scan button. It is reset to 0 after each result or cancel.
	 */
	private int mQrCodeType;

	/**
	 * 用户信息
	 */
	private PersonEntity mPersonEntity = new PersonEntity();


	/**
	 * Keeps the indicator dots and the caption in step with the carousel page; the dots are not
	 * clickable, so only this listener checks them.
	 */
	private LoopView.OnSelectedPositionListener onSelectedPositionListener = new LoopView.OnSelectedPositionListener()
	{
		@Override
		public void onSelectPosition(int position)
		{
			// With a single banner, the dot is skipped, though refreshBannerView still creates it;
			// the caption below is set in every case.
			if (mAdvertisements.size() > 1)
			{
				RadioGroup rg = (RadioGroup) mHead.findViewById(R.id.rg);
				RadioButton rb = (RadioButton) rg.getChildAt(position);
				rb.setChecked(true);
			}

			TextView tv = (TextView) mHead.findViewById(R.id.tv_ad_name);
			tv.setText(mAdvertisements.get(position).getADName());
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_homepage);

		// initData must run before initViews, because initViews decides from the cached list sizes
		// whether to start a network refresh.
		initData();
		initViews();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Android calls onResume right after onCreate, so on first launch the header and app grid
		// are drawn twice; on later returns this picks up account or cache changes made by other
		// screens.
		initData();
		refreshViews();
		refreshApps();
	}

	/**
	 * Replaces all four lists with fresh references on each call. JSON errors are only printed and
	 * not rethrown, so mApps and mUserInfo take whatever the list entities return after a failed
	 * parse.
	 */
	private void initData()
	{
		// 获取HomeAppEntity
		mPersonEntity = GlobalManager.getAccount(this);
		HomeAppListEntity appListEntity = new HomeAppListEntity();
		try
		{
			appListEntity.parseEntity(mPersonEntity.getSchoolFunction());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		mApps = appListEntity.getHomeAppEntity();

		MainPageInfoListEntity mainPageInfoListEntity = new MainPageInfoListEntity();
		try
		{
			mainPageInfoListEntity.parseEntity(mPersonEntity.getMainPageUserInfo());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		mUserInfo = mainPageInfoListEntity.getMainPageInfoEntity();

		// 获取HomeCardFunctionEntity
		mCardFunctions = GlobalManager.getHomeCardFunction();

		// 获取AdvertisementEntity
		mAdvertisements = GlobalManager.getAdvertisement();
	}

	/**
	 * Wires the pull-to-refresh list, header, card adapter and banner carousel. If either cache is
	 * empty, it triggers a refresh.
	 */
	private void initViews()
	{
		PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
		ptrl.setOnRefreshListener(mOnRefreshListener);
		mListView = ptrl.getRefreshableView();

		mHead = mLayoutInflater.inflate(R.layout.item_homepage_head, null);
		mListView.addHeaderView(mHead);

		mHomeCardFunctionAdapter = new HomeCardFunctionAdapter(this);
		mListView.setAdapter(mHomeCardFunctionAdapter);

		// 请求数据
		if (mCardFunctions.size() <= 0)
		{
			// When both caches are empty, onRefresh is called twice; the loading flags make the
			// second call send no duplicate requests.
			mOnRefreshListener.onRefresh();
		}
		else
		{
			mHomeCardFunctionAdapter.setCardFunctions(mCardFunctions);
		}


		LoopView lpv = (LoopView) mHead.findViewById(R.id.lpv);
		lpv.setOnSelectedPositionListener(onSelectedPositionListener);

		advertisementAdapter = new AdvertisementAdapter(mBaseActivity);
		lpv.setAdapter(advertisementAdapter, NormalUtil.getScreenWidth(mBaseActivity));

		if (mAdvertisements.size() <= 0)
		{
			mOnRefreshListener.onRefresh();
		}
		else
		{
			refreshBannerView();
		}

		Button btn = (Button) mHead.findViewById(R.id.btn_code);
		btn.setOnClickListener(mOnClickListener);

		DynamicImageView div = (DynamicImageView) mHead.findViewById(R.id.div_avatar);
		div.setOnClickListener(mOnClickListener);

		refreshViews();
		refreshApps();
	}

	/**
	 * Needs mUserInfo to hold at least one entry, because get(0) on an empty list throws
	 * IndexOutOfBoundsException.
	 */
	private void refreshViews()
	{
		View v = findViewById(R.id.iv_school_bg);
		// This view is found on the activity layout, not on the header, and it stays invisible
		// while the account has no background URL.
		v.setVisibility(StringUtil.isEmpty(mPersonEntity.getBackgroudUrl()) ? View.INVISIBLE : View.VISIBLE);

		DynamicImageView div = (DynamicImageView) mHead.findViewById(R.id.div_avatar);
		div.setBackgroundResource(XxtUtil.getDefaultCircleAvatarResid(mBaseActivity, GlobalManager.getSN(this)));
		String url = XxtUtil.getAvatarUrl(this, GlobalManager.getSN(this), true);
		addBroadcastView(div);
		div.setReload(true);
		div.setImageType(ImageTask.ImageType.CIRCLE);
		div.requestImage(url);


		DynamicImageView divSchoolBg = (DynamicImageView) mHead.findViewById(R.id.div_school_bg);
		divSchoolBg.setBackgroundResource(R.drawable.bg_school_home);
		addBroadcastView(divSchoolBg);
		divSchoolBg.setReload(true);
		divSchoolBg.setNeedToken(false);
		divSchoolBg.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
		divSchoolBg.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
		divSchoolBg.requestImage(mPersonEntity.getBackgroudUrl());

		TextView tvSchool = (TextView) mHead.findViewById(R.id.tv_school);
		tvSchool.setText(mPersonEntity.getSchoolName());

		TextView tvName = (TextView) mHead.findViewById(R.id.tv_name);
		tvName.setText(mUserInfo.get(0).getRealName());

		TextView tvClass = (TextView) mHead.findViewById(R.id.tv_class);
		tvClass.setText(mUserInfo.get(0).getClassName());
	}

	/**
	 * Lays the apps out four per row, with one extra "全部" cell at the end that opens the full
	 * application list.
	 */
	private void refreshApps()
	{
		int padding = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size10);
		// Width of each cell is the screen width minus five paddings (four left margins plus one
		// on the right), split four ways. For example, a 1080px screen with 30px padding gives
		// (1080 - 150) / 4 = 232px.
		int itemPix = (NormalUtil.getScreenWidth(mBaseActivity) - padding * 5) / 4;

		LinearLayout ll = (LinearLayout) mHead.findViewById(R.id.ll_apps);

		clearDynamicImageView(ll);
		ll.removeAllViews();

		int i;

		// One row per started group of four, plus one. For example, 5 apps give 2 rows, and 8 apps
		// give 3 rows, the third holding only the "全部" cell.
		for (i = 0; i < mApps.size() / 4 + 1; i++)
		{
			LinearLayout llItem = new LinearLayout(mBaseActivity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
			lp.bottomMargin = padding;
			lp.gravity = Gravity.CENTER;
			llItem.setLayoutParams(lp);
			llItem.setOrientation(LinearLayout.HORIZONTAL);
			ll.addView(llItem);
		}

		// Loops one past the last app so that index mApps.size() becomes the "全部" cell. Integer
		// division i / 4 picks its row, so with 5 apps, cells 0–3 go in row 0 and cells 4–5 go in
		// row 1.
		for (i = 0; i < mApps.size() + 1; i++)
		{
			int n = i / 4;
			LinearLayout llItem = (LinearLayout) ll.getChildAt(n);

			if (i < mApps.size())
			{
				View v = mLayoutInflater.inflate(R.layout.item_home_app, null);
				final int position = i;
				v.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						startActivityByType(mApps.get(position).getType(), mApps.get(position).getValue(), mApps.get(position).getName());

					}
				});

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemPix, -2);
				lp.leftMargin = padding;
				llItem.addView(v, lp);

				DynamicImageView div = (DynamicImageView) v.findViewById(R.id.div);
				int iconID;
				// App codes longer than four characters look up their icon with "0" as the third
				// argument, and others with an empty string.
				if (mApps.get(i).getAppCode().length() > 4)
				{
					iconID = XxtUtil.getApplicationIcon(mBaseActivity, mApps.get(i).getAppCode(), "0");
				}
				else
				{
					iconID = XxtUtil.getApplicationIcon(mBaseActivity, mApps.get(i).getAppCode(), "");
				}

				div.setBackgroundResource(iconID);

				TextView tvName = (TextView) v.findViewById(R.id.tv_app);
				tvName.setText(mApps.get(i).getName());
			}
			else
			{
				View v = mLayoutInflater.inflate(R.layout.item_home_app, null);
				v.setOnClickListener(mAllAppListener);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemPix, -2);
				lp.leftMargin = padding;
				llItem.addView(v, lp);

				DynamicImageView div = (DynamicImageView) v.findViewById(R.id.div);
				div.setBackgroundResource(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.ic_home_all_app_kid : R.drawable.ic_home_all_app);

				TextView tvName = (TextView) v.findViewById(R.id.tv_app);
				tvName.setText("全部");
			}
		}
	}

	/**
	 * Hides the banner area when there are no ads, rebuilds one dot per ad, then hands the list to
	 * the carousel adapter.
	 */
	private void refreshBannerView()
	{
		View v = mHead.findViewById(R.id.ll_ad);
		v.setVisibility(mAdvertisements.size() <= 0 ? View.GONE : View.VISIBLE);

		RadioGroup rg = (RadioGroup) mHead.findViewById(R.id.rg);
		RadioButton rb;
		// Old dots are removed first so the dot count always matches the current ad count after
		// each refresh.
		rg.removeAllViews();
		for (int i = 0; i < mAdvertisements.size(); i++)
		{
			if (mAdvertisements.size() > 0)
			{
				rb = new RadioButton(mBaseActivity);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rb.setButtonDrawable(R.drawable.app_ic_point);
				rb.setLayoutParams(lp);
				rb.setClickable(false);

				lp.width = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size15);
				rg.addView(rb, lp);
			}
		}

		advertisementAdapter.setAdvertisements(mAdvertisements);
	}

	/**
	 * Shows the refreshing state, then starts both requests; the indicator is closed by
	 * onRefreshComplete in broadcastHttp when each response comes back.
	 */
	private PullToRefreshBaseView.OnRefreshListener mOnRefreshListener = new PullToRefreshBaseView.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
			ptrl.setRefreshingInternal(true);

			getCardFunction();
			getSchoolBanner();
		}
	};

	private void getCardFunction()
	{
		if (!mCardFunctionLoading)
		{
			mCardFunctionLoading = true;
			GetMyCardFunctionRequest request = new GetMyCardFunctionRequest(HomeCardFunctionListEntity.class, GlobalManager.getToken(mBaseActivity),
			                                                                ShareManager.getUserSchoolCode(mBaseActivity));
			GetMyCardFunctionResponse response = new GetMyCardFunctionResponse();
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	private void getSchoolBanner()
	{
		if (!mBannerLoading)
		{
			mBannerLoading = true;
			GetSchoolBannerRequest request = new GetSchoolBannerRequest(AdvertisementListEntity.class, GlobalManager.getToken(mBaseActivity),
			                                                            ShareManager.getUserSchoolCode(mBaseActivity));
			GetSchoolBannerResponse response = new GetSchoolBannerResponse();
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	/**
	 * The result arrives in broadcastHttp as a ScanUserQRCodeSignInResponse and is handled in the
	 * same branch as QrCodeResponse.
	 */
	private void requestScanUserQRCodeSignIn(String sn)
	{
		ScanUserQRCodeSignInRequest request = new ScanUserQRCodeSignInRequest(QrCodeEntity.class, GlobalManager.getToken(mBaseActivity), sn,
		                                                                       ShareManager.getUserSchoolCode(mBaseActivity));
		ScanUserQRCodeSignInResponse response = new ScanUserQRCodeSignInResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/** 扫到的码只把 token 带给本校服务器的地址（没有主机的值，如应用编号，不带出 token） */
	private boolean isSchoolAddress(String value)
	{
		// A value with no host, such as a bare code or number parsed by Uri, counts as a school
		// address here, so it is allowed through to the type dispatch.
		String host = value == null ? null : Uri.parse(value).getHost();
		// Host comparison ignores case, so "School.Host" and "school.host" match.
		return host == null || host.equalsIgnoreCase(Uri.parse(ShareManager.getHttpHostAddress(mBaseActivity, 9)).getHost());
	}

	/**
	 * The 1 passed to UserInfoResponse is the request type that broadcastHttp checks, so only this
	 * call opens UserInfoActivity and closes the loading view.
	 */
	private void requestUserInfo()
	{
		showLoadingView();

		UserInfoRequest request = new UserInfoRequest(PersonEntity.class, GlobalManager.getToken(mBaseActivity));
		UserInfoResponse response = new UserInfoResponse(1);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 清空界面控件上的DynamicImageView，解绑
	 * 
	 * @param vp
	 *            父控件
	 */
	private void clearDynamicImageView(ViewGroup vp)
	{
		// Walks the tree depth first and unregisters each DynamicImageView found through
		// removeBroadcastView before the views are dropped.
		for (int i = 0; i < vp.getChildCount(); i++)
		{
			View v = vp.getChildAt(i);

			if (v instanceof DynamicImageView)
			{
				mBaseActivity.removeBroadcastView((DynamicImageView) v);
			}
			else if (v instanceof ViewGroup)
			{
				clearDynamicImageView((ViewGroup) v);
			}
		}

		// Every nested group is emptied on the way back up, so the whole subtree is detached, not
		// only the top level.
		vp.removeAllViews();
	}

	/**
	 * Receives every HTTP response started from this screen and branches on its response class;
	 * responses of other classes are ignored.
	 */
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetMyCardFunctionResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				HomeCardFunctionListEntity entity = (HomeCardFunctionListEntity) response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					List<HomeCardFunctionEntity> list = entity.getHomeCardFunctions();
					mCardFunctions.clear();
					for (HomeCardFunctionEntity item : list)
					{
						// Cards with an empty function ID are dropped before sorting and caching.
						if (!StringUtil.isEmpty(item.getFunctionID()))
						{
							mCardFunctions.add(item);
						}
					}
					// The list is sorted before it goes to the adapter and the cache, so both get
					// the same order.
					sortList();
					mHomeCardFunctionAdapter.setCardFunctions(mCardFunctions);
					GlobalManager.setHomeCardFunction(mCardFunctions);

				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			// These run after both success and failure so a failed request does not block the next
			// refresh. Each of the two responses calls onRefreshComplete.
			mCardFunctionLoading = false;
			PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
			ptrl.onRefreshComplete();
		}
		else if (response instanceof GetSchoolBannerResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				AdvertisementListEntity entity = (AdvertisementListEntity) response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					List<AdvertisementEntity> list = entity.getAdvertisements();
					mAdvertisements.clear();
					// The cached list is replaced in place rather than reassigned, so the adapter
					// and cache receive the current contents.
					mAdvertisements.addAll(list);

					refreshBannerView();
					GlobalManager.setAdvertisement(mAdvertisements);

				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			mBannerLoading = false;
			PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
			ptrl.onRefreshComplete();
		}

		else if (response instanceof QrCodeResponse || response instanceof ScanUserQRCodeSignInResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				QrCodeEntity qrCodeEntity = (QrCodeEntity) response.getBaseEntity();
				if (qrCodeEntity.getCode() == 0)
				{
					// A returned URL opens as type 4, where any "[token]" placeholder is filled
					// in. Without a URL, the server message is shown with true as the third
					// argument.
					if (!StringUtil.isEmpty(qrCodeEntity.getQrUrl()))
					{
						startActivityByType("4", qrCodeEntity.getQrUrl(), "");
					}
					else
					{
						XxtUtil.resultCodeInfo(mBaseActivity, qrCodeEntity.getQrMsg(), true);
					}
				}
				else
				{
					// A nonzero code shows the server's QR message with false as the third
					// argument.
					XxtUtil.resultCodeInfo(mBaseActivity, qrCodeEntity.getQrMsg(), false);
				}
			}

			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
		}
		else if (response instanceof UserInfoResponse)
		{
			UserInfoResponse userInfoResponse = (UserInfoResponse) response;

			// Other request types of UserInfoResponse pass through with no action, and the loading
			// view stays as it is.
			if (userInfoResponse.getRequestType() == 1)
			{
				if (response.getTaskError() == AsyncTask.TaskError.NONE)
				{
					PersonEntity entity = (PersonEntity) response.getBaseEntity();

					if (entity.getCode() == 0)
					{
						// 跳转到UserInfoActivity
						Intent intent = new Intent(mBaseActivity, UserInfoActivity.class);
						intent.putExtra("extra_person", entity);
						startActivity(intent);
					}
					else
					{
						NormalUtil.showToast(mBaseActivity, entity.getErrReason());
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
				}

				// Closes the loading view opened in requestUserInfo after success or either kind
				// of error.
				dismissLoadingView();
			}
		}
	}

	/**
	 * 卡片按创建时间排序
	 */
	private void sortList()
	{
		// Orders cards by parsed creation time, newest first. Slashes are turned into dashes so
		// "2020/01/02 10:00:00" parses like "2020-01-02 10:00:00".
		Collections.sort(mCardFunctions, new Comparator<HomeCardFunctionEntity>()
		{
			@Override
			public int compare(HomeCardFunctionEntity lhs, HomeCardFunctionEntity rhs)
			{
				String lhsDate = lhs.getFunctionCreateDate().replace("/", "-");
				String rhsDate = rhs.getFunctionCreateDate().replace("/", "-");

				Date date1 = TimeUtil.getDateByTime(lhsDate, "yyyy-MM-dd HH:mm:ss");
				Date date2 = TimeUtil.getDateByTime(rhsDate, "yyyy-MM-dd HH:mm:ss");

				// If either date fails to parse, the left card is reported as coming first.
				if (date1 == null || date2 == null)
				{
					return -1;
				}
				else if (date1.before(date2))
				{
					return 1;
				}
				else
				{
					return -1;
				}

			}
		});

	}

	/**
	 * Types and keys arrive as strings from app entries, scan parameters and QR results. A
	 * non-numeric type, or a non-numeric key for type 1, throws NumberFormatException, and types
	 * other than 1, 3, 4 and 5 do nothing.
	 */
	public void startActivityByType(String typeStr, String key, String title)
	{
		int type = Integer.parseInt(typeStr);

		switch (type)
		{
		case 1:

			// Key 42 opens the scanner and records 42 in mQrCodeType, so onActivityResult treats
			// the next result as a sign-in scan. The field is set after the launch, but the result
			// only arrives later.
			if (Integer.parseInt(key) == 42)
			{
				Intent intent = new Intent(mBaseActivity, CaptureActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
				mQrCodeType = Integer.parseInt(key);
			}
			else
			{
				XxtUtil.startActivity(mBaseActivity, Integer.parseInt(key));
			}

			break;

		case 3:

			Intent intent = new Intent(mBaseActivity, WebActivity.class);
			intent.putExtra("extra_title", title);
			// The token is appended with "&", so the key is expected to already contain a query
			// string.
			intent.putExtra("extra_url", key + "&token=" + GlobalManager.getToken(mBaseActivity));
			mBaseActivity.startActivity(intent);
			break;

		case 4:
			String url = "";
			// Unlike type 3, the token is placed only where the key holds the "[token]"
			// placeholder; otherwise the URL is opened unchanged.
			if (key.contains("[token]"))
			{
				url = key.replace("[token]", GlobalManager.getToken(mBaseActivity));
			}
			else
			{
				url = key;
			}
			Intent i = new Intent(mBaseActivity, WebActivity.class);
			i.putExtra("extra_title", title);
			i.putExtra("extra_url", url);
			mBaseActivity.startActivity(i);
			break;

		case 5:
			// Sends the qrId from the last scanned URL, or the literal text "null" when that
			// parameter is absent or empty.
			String s = StringUtil.isEmpty(urlInfo.get("qrId")) ? "null" : urlInfo.get("qrId");
			QrCodeRequest request = new QrCodeRequest(QrCodeEntity.class, key, GlobalManager.getToken(mBaseActivity), s);
			QrCodeResponse response = new QrCodeResponse();
			HttpManager.startRequest(mBaseActivity, request, response);
			break;

		default:
			break;
		}
	}

	/**
	 * Click handler for the trailing "全部" cell in the app grid.
	 */
	private View.OnClickListener mAllAppListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(mBaseActivity, ApplicationActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Shared by the avatar, which fetches user info before opening the profile, and by the scan
	 * button, which leaves mQrCodeType at 0.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.div_avatar:
				// 发送请求 跳转到UserInfoActivity
				requestUserInfo();
				break;
			case R.id.btn_code:
				// 点击跳转到扫一扫
				Intent intent = new Intent(mBaseActivity, CaptureActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Handles scanner results. On cancel with the scanner's request code, it only resets
	 * mQrCodeType.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case REQUEST_CODE:
				// Parameters from an earlier scan are cleared so values from a new URL are never
				// mixed with old ones.
				urlInfo.clear();
				String url = data.getExtras().getString("result");
				if (url.contains("QrType"))
				{
					String[] urlInfos = url.split("\\?")[1].split("&");

					for (int i = 0; i < urlInfos.length; i++)
					{
						// A pair such as "a=" splits into one part and is stored with an empty
						// value; a part with no "=" is stored as a key with an empty value.
						if (urlInfos[i].contains("="))
						{
							if (urlInfos[i].split("=").length <= 1)
							{
								urlInfo.put(urlInfos[i].split("=")[0], "");
							}
							else
							{
								urlInfo.put(urlInfos[i].split("=")[0], urlInfos[i].split("=")[1]);
							}
						}
						else
						{
							urlInfo.put(urlInfos[i], "");
						}

					}

				}
				// For a plain scan, type 6 codes check and open the whole URL as a type 3 page
				// with the token appended. Other typed codes check QrValue and dispatch by QrType,
				// and only when the checked value passes isSchoolAddress.
				if (mQrCodeType == 0)
				{
					// When QrType is not 6 and QrValue is missing, null is passed, and
					// isSchoolAddress accepts it.
					if (url.contains("QrType") && isSchoolAddress(Integer.parseInt(urlInfo.get("QrType")) == 6 ? url : urlInfo.get("QrValue")))
					{
						if (Integer.parseInt(urlInfo.get("QrType")) == 6)
						{
							startActivityByType("3", url, "");
						}
						else
						{
							startActivityByType(urlInfo.get("QrType"), urlInfo.get("QrValue"), "");
						}
					}
					else if (url.contains("http"))
					{
						Intent intent = new Intent(mBaseActivity, WebActivity.class);
						intent.putExtra("extra_title", "");
						intent.putExtra("extra_url", url);
						mBaseActivity.startActivity(intent);
					}
					else
					{
						XxtUtil.resultCodeInfo(mBaseActivity, getString(R.string.qrcode_err), false);
					}
				}
				else if (mQrCodeType == 42)
				{
					// A sign-in scan accepts only type 6 codes and sends their QrValue to the
					// sign-in request; any other content shows the QR error message.
					if (url.contains("QrType") && Integer.parseInt(urlInfo.get("QrType")) == 6)
					{
						requestScanUserQRCodeSignIn(urlInfo.get("QrValue"));
					}
					else
					{
						XxtUtil.resultCodeInfo(mBaseActivity, getString(R.string.qrcode_err), false);
					}
				}
				// Reset after each handled result so the next scan from the header button is
				// treated as a plain scan.
				mQrCodeType = 0;
				break;

			default:
				break;
			}
		}
		else if (requestCode == REQUEST_CODE)
		{
			// Resets the mode after a cancelled scan, so a 42 from an abandoned sign-in scan does
			// not carry over to the next plain scan.
			mQrCodeType = 0;
		}
	}
}
