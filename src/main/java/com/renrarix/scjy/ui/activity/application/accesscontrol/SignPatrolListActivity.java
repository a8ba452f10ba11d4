/*
 * Shows a patrol (guard round) screen with two tabs, today's tasks and history records, each a
 * paged pull-to-refresh list filled from HTTP requests whose replies come back through
 * broadcastHttp. Creation wires the views, checks a server permission that decides whether the add
 * button is shown, and checking the "today" radio button triggers the first load. A point can be
 * captured by QR scan or NFC; either result is parsed to a point ID and opens the upload-info
 * screen. A counter of locally stored patrol records, shown only on the history tab, is rebuilt on
 * each tab switch and on patrol broadcasts. Per-tab loading flags stop duplicate requests until
 * the matching reply arrives.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.patrol.PatrolInfoResultSet;
import com.renrarix.scjy.data.database.patrol.PatrolInfoSet;
import com.renrarix.scjy.data.entity.accesscontrol.PatrolInfoEntity;
import com.renrarix.scjy.data.entity.accesscontrol.PatrolTaskEntity;
import com.renrarix.scjy.data.entity.accesscontrol.PatrolTaskListEntity;
import com.renrarix.scjy.data.entity.accesscontrol.UserPowerEntity;
import com.renrarix.scjy.http.request.accesscontrol.CheckUserPowerRequest;
import com.renrarix.scjy.http.request.accesscontrol.GetPatrolRecordListRequest;
import com.renrarix.scjy.http.request.accesscontrol.GetTodayPatrolTaskListRequest;
import com.renrarix.scjy.http.response.accesscontrol.CheckUserPowerResponse;
import com.renrarix.scjy.http.response.accesscontrol.GetPatrolRecordListResponse;
import com.renrarix.scjy.http.response.accesscontrol.GetTodayPatrolTaskListResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.adapter.PatrolListAdapter;
import com.renrarix.scjy.ui.widget.PullToRefreshBaseView;
import com.renrarix.scjy.ui.widget.PullToRefreshListView;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class SignPatrolListActivity extends BaseActivity {
	/**
	 * Intent extra key under which PatrolNFCActivity returns the scanned tag content (read in
	 * onActivityResult).
	 */
	public static final String EXTRA_ENTITY = "extra_entity";

	/**
	 * Tab types double as indexes into mPatrolItemList and the rl_content children: 0 is today, 1
	 * is history.
	 */
	public static final int TYPE_PATROL_TODAY = 0X000;
	public static final int TYPE_PATROL_HISTORY = 0X001;
	/**
	 * Request codes for startActivityForResult; they are separate from the tab types even though
	 * REQUEST_NFC and TYPE_PATROL_HISTORY share the value 1.
	 */
	public static final int REQUEST_NFC = 0X001;
	public static final int REQUEST_CODE = 0X002;
	private int mType;

	/**
	 * 今日
	 */
	private List<PatrolTaskEntity> mPatrolTodays = new ArrayList<PatrolTaskEntity>();
	/**
	 * True from the moment a today request is sent until broadcastHttp handles its reply, success
	 * or failure.
	 */
	private boolean mTodayLoading;

	/**
	 * 历史
	 */
	private List<PatrolTaskEntity> mPatrolHistorys = new ArrayList<PatrolTaskEntity>();
	private boolean mHistoryLoading;

	/**
	 * One entry per rl_content child, filled in initViews; index 0 is today, index 1 is history.
	 */
	private List<PatrolItem> mPatrolItemList = new ArrayList<PatrolItem>();

	private PopupWindow mPopupWindow;
	private NfcAdapter nfcAdapter;

	/**
	 * 已采集记录
	 */
	private List<PatrolInfoEntity> mPatrols = new ArrayList<PatrolInfoEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sign_patrol_list);

		initViews();

		// The reply is handled in broadcastHttp, which stores the power and then shows or hides
		// the add button.
		checkUserPower();
	}

	private void initViews() {
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		// 采集方式
		v = findViewById(R.id.btn_code);
		v.setOnClickListener(mOnClickListener);

		// 上传记录
		v = findViewById(R.id.rl_upload_count);
		v.setOnClickListener(mOnClickListener);

		PatrolItem item;
		// Each child of rl_content must be a ViewGroup whose child 0 is the empty-state image and
		// child 1 the pull-to-refresh list.
		ViewGroup vp = (ViewGroup) findViewById(R.id.rl_content);
		for (int i = 0; i < vp.getChildCount(); i++) {
			ViewGroup vpItem = (ViewGroup) vp.getChildAt(i);

			item = new PatrolItem();
			item.ptrl = (PullToRefreshListView) vpItem.getChildAt(1);
			item.ptrl.setOnRefreshListener(new MyOnRefreshListener(i));
			item.iv = (ImageView) vpItem.getChildAt(0);

			item.lv = item.ptrl.getRefreshableView();
			// The footer is the "loading more" row; its presence is what the scroll listener
			// checks to decide whether another page exists.
			item.foot = mLayoutInflater.inflate(R.layout.item_list_head, null);
			// Adding the footer before setAdapter and removing it right after lets it be added
			// again later; older ListView versions reject addFooterView after an adapter is set.
			item.lv.addFooterView(item.foot);
			item.adapter = new PatrolListAdapter(mBaseActivity);
			item.lv.setAdapter(item.adapter);
			item.lv.removeFooterView(item.foot);

			mPatrolItemList.add(item);

			// The listener gets the list index, not the tab type constant, though the values
			// match.
			item.lv.setOnScrollListener(new mOnScrollListener(i));
		}

		RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
		rg.setOnCheckedChangeListener(mOnCheckedChangeListener);
		RadioButton rbToday = (RadioButton) findViewById(R.id.rb_patrol_today);
		// Checking the button fires mOnCheckedChangeListener, which loads today's list, so
		// mPatrolItemList must be filled before this line.
		rbToday.setChecked(true);

		// PopupWindow
		mPopupWindow = new PopupWindow(mBaseActivity);
		View contentView = mLayoutInflater.inflate(R.layout.item_patrol_pop,
				null);
		mPopupWindow.setContentView(contentView);
		int width = getResources().getDimensionPixelSize(R.dimen.size90);
		int height = getResources().getDimensionPixelSize(R.dimen.size225);
		// A background drawable is set so that outside touches dismiss the popup on older
		// platforms.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setWidth(width);
		mPopupWindow.setHeight(height);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);

		// Undoes the dimming applied when the popup is shown, whatever way it was dismissed.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				darkenBackground(1f);
			}
		});

		// 扫码采集
		v = contentView.findViewById(R.id.rl_code);
		v.setOnClickListener(mOnClickListener);

		// nfc采集
		v = contentView.findViewById(R.id.rl_nfc);
		v.setOnClickListener(mOnClickListener);
	}

	// 刷新数据
	private void refreshData(boolean isComplete) {
		// True reloads both lists from their first page; false only recounts the local records.
		if (isComplete) {
			getTodayPatrolTaskList(true);
			getHistoryPatrolTaskList(true);
		}
		refreshUploadState();
	}

	private void refreshView() {
		View v = findViewById(R.id.btn_add);
		boolean havePower = ShareManager.havePatrolPointPower(mBaseActivity,
				GlobalManager.getSN(mBaseActivity));
		v.setVisibility(havePower ? View.VISIBLE : View.GONE);
		v.setOnClickListener(mOnClickListener);
	}

	// 刷新待上传记录数
	private void refreshUploadState() {
		// The count is rebuilt from scratch by combining the records of both local stores.
		mPatrols.clear();

		for (PatrolInfoEntity item : PatrolInfoSet
				.getPatrolInfoEntitys(mBaseActivity)) {
			mPatrols.add(item);
		}
		for (PatrolInfoEntity item : PatrolInfoResultSet
				.getPatrolInfoEntitys(mBaseActivity)) {
			mPatrols.add(item);
		}
		TextView tv = (TextView) findViewById(R.id.tv_upload_count);
		tv.setText(getString(R.string.ac_patrol_upload_count,
				mPatrols.size() + ""));

		View v = findViewById(R.id.rl_upload_count);
		// The upload row shows only on the history tab and only when at least one record is stored
		// locally.
		v.setVisibility(mPatrols.size() > 0 && mType == TYPE_PATROL_HISTORY ? View.VISIBLE
				: View.GONE);
	}

	// 验证用户权限
	private void checkUserPower() {
		CheckUserPowerRequest request = new CheckUserPowerRequest(
				UserPowerEntity.class, GlobalManager.getToken(mBaseActivity),
				"PatrolPointList");
		CheckUserPowerResponse response = new CheckUserPowerResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	// 今日巡更
	private void getTodayPatrolTaskList(boolean isInit) {
		// Drops the call while a today request is in flight; the flag is cleared only in
		// broadcastHttp.
		if (mTodayLoading) {
			return;
		}

		mTodayLoading = true;

		// A pointID of 0 asks for the first page; otherwise it is the task ID of the last loaded
		// item, so the server returns what follows it.
		long pointID = 0;
		if (mPatrolTodays != null && mPatrolTodays.size() > 0 && !isInit) {
			PatrolTaskEntity item = mPatrolTodays.get(mPatrolTodays.size() - 1);
			pointID = item.getTaskID();

			mPatrolItemList.get(0).lv.removeFooterView(mPatrolItemList.get(0).foot);
			// Removing first keeps the footer from being added twice while the next page loads.
			mPatrolItemList.get(0).lv.addFooterView(mPatrolItemList.get(0).foot);
		} else {
			mPatrolItemList.get(0).lv.removeFooterView(mPatrolItemList.get(0).foot);
		}

		GetTodayPatrolTaskListRequest request = new GetTodayPatrolTaskListRequest(
				PatrolTaskListEntity.class,
				GlobalManager.getToken(mBaseActivity), pointID);
		GetTodayPatrolTaskListResponse response = new GetTodayPatrolTaskListResponse(
				pointID);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	// 历史巡更
	private void getHistoryPatrolTaskList(boolean isInit) {
		// Same paging and in-flight rules as the today list, applied to history and list index 1.
		if (mHistoryLoading) {
			return;
		}

		mHistoryLoading = true;

		long pointID = 0;
		if (mPatrolHistorys != null && mPatrolHistorys.size() > 0 && !isInit) {
			PatrolTaskEntity item = mPatrolHistorys
					.get(mPatrolHistorys.size() - 1);
			pointID = item.getTaskID();
			mPatrolItemList.get(1).lv
					.removeFooterView(mPatrolItemList.get(1).foot);
			mPatrolItemList.get(1).lv.addFooterView(mPatrolItemList.get(1).foot);
		} else {
			mPatrolItemList.get(1).lv.removeFooterView(mPatrolItemList.get(1).foot);
		}

		GetPatrolRecordListRequest request = new GetPatrolRecordListRequest(
				PatrolTaskListEntity.class,
				GlobalManager.getToken(mBaseActivity), pointID);
		GetPatrolRecordListResponse response = new GetPatrolRecordListResponse(
				pointID);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	// 确认巡更记录，跳转到输入巡更信息
	private void ConfirmPatrolRecord(long taskId) {
		Intent intent = new Intent(mBaseActivity,
				PatrolUploadInfoActivity.class);
		// The scanned point ID is passed on as "extra_patrol_id" for the next screen.
		intent.putExtra("extra_patrol_id", taskId);
		startActivity(intent);
	}

	@Override
	protected void broadcastPatrolPublishNew() {
		// A new record only changes the local count, so the lists are not reloaded.
		refreshData(false);
	}

	@Override
	protected void broadcastPatrolPublishNewComplete() {
		// A completed publish reloads both server lists from the start and then the local count.
		refreshData(true);
	}

	@Override
	protected void broadcastPatrolPublishDelete() {
		refreshData(false);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_code:
				View view = findViewById(R.id.btn_code);
				// Drops the popup just below the button, lifted by 10 pixels, and dims the window
				// to 60 percent.
				mPopupWindow.showAsDropDown(view, 0, -10);
				darkenBackground(0.6f);
				break;
			case R.id.rl_code:
				mPopupWindow.dismiss();
				Intent intent = new Intent(mBaseActivity,
						CaptureActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
				break;
			case R.id.rl_nfc:
				mPopupWindow.dismiss();
				// The adapter is looked up on each tap; getNFCState then picks a dialog or the NFC
				// screen from its state.
				nfcAdapter = NfcAdapter.getDefaultAdapter(mBaseActivity);
				getNFCState();
				break;
			case R.id.btn_add:
				intent = new Intent(mBaseActivity, PatrolPointListActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_upload_count:
				intent = new Intent(mBaseActivity, PatrolUploadActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * 巡更点二维码或NFC内容"001;点ID"中的点ID，无法识别时返回null
	 */
	private static Long getPointId(String codeInfo) {
		// "001;42" splits to ["001", "42"] and gives 42; "001;abc" throws NumberFormatException
		// and "001;" leaves no second element and throws ArrayIndexOutOfBoundsException, both
		// caught here as RuntimeException and returned as null.
		if (!StringUtil.isEmpty(codeInfo) && codeInfo.contains("001;")) {
			try {
				return Long.parseLong(codeInfo.split(";")[1]);
			} catch (RuntimeException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled scans and NFC reads are ignored without a message.
		if (resultCode == RESULT_OK) {
			String codeInfo;
			switch (requestCode) {
			case REQUEST_NFC:// 采集巡更记录
				codeInfo = data.getStringExtra(EXTRA_ENTITY);
				Long pointId = getPointId(codeInfo);
				if (pointId != null) {
					ConfirmPatrolRecord(pointId);
				} else {
					XxtUtil.resultCodeInfo(mBaseActivity,
							getString(R.string.nfc_err), false);
				}
				break;

			case REQUEST_CODE:// 采集巡更记录
				Bundle bundle = data.getExtras();
				// The scanner returns its text under the "result" extra.
				codeInfo = bundle.getString("result");
				Long taskId = getPointId(codeInfo);
				if (taskId != null) {
					ConfirmPatrolRecord(taskId);
				} else {
					XxtUtil.resultCodeInfo(mBaseActivity,
							getString(R.string.qrcode_err), false);
				}
				break;
			}
		}
	}

	@Override
	protected void broadcastHttp(HttpResponse response) {
		if (response instanceof GetTodayPatrolTaskListResponse) {
			GetTodayPatrolTaskListResponse getTodayPatrolTaskListResponse = (GetTodayPatrolTaskListResponse) response;
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				PatrolTaskListEntity entity = (PatrolTaskListEntity) response.getBaseEntity();
				// A nonzero code is a server-side error whose reason is toasted; the list is left
				// unchanged.
				if (entity.getCode() == 0) {
					List<PatrolTaskEntity> list = entity.getPatrolTasks();
					// A first-page reply replaces the list; a later page is appended after the
					// items already shown.
					if (getTodayPatrolTaskListResponse.getPatrolId() == 0) {
						mPatrolTodays.clear();
					}
					mPatrolTodays.addAll(list);

					((PatrolListAdapter) mPatrolItemList.get(0).adapter)
							.setPatrolPoints(mPatrolTodays, TYPE_PATROL_TODAY);

					mPatrolItemList.get(0).lv.removeFooterView(mPatrolItemList.get(0).foot);
					// A page of 10 or more items is taken to mean more may follow, so the footer
					// is shown again; a shorter page ends paging until the next refresh. For
					// example, a page of 10 leaves the footer, so scrolling to the end loads from
					// the tenth item's task ID.
					if (entity.getPatrolTasks().size() >= 10) {
						mPatrolItemList.get(0).lv
								.addFooterView(mPatrolItemList.get(0).foot);
					}
					// The empty-state image shows only when no task is loaded at all.
					mPatrolItemList.get(0).iv.setVisibility(mPatrolTodays.size() > 0 ? View.INVISIBLE
							: View.VISIBLE);
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			// Runs on every outcome so a failed request does not block later loads or leave the
			// refresh spinner running.
			mTodayLoading = false;
			mPatrolItemList.get(0).ptrl.onRefreshComplete();
		} else if (response instanceof GetPatrolRecordListResponse) {
			GetPatrolRecordListResponse getPatrolRecordListResponse = (GetPatrolRecordListResponse) response;
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				PatrolTaskListEntity entity = (PatrolTaskListEntity) response.getBaseEntity();
				if (entity.getCode() == 0) {
					List<PatrolTaskEntity> list = entity.getPatrolTasks();
					if (getPatrolRecordListResponse.getPatrolId() == 0) {
						mPatrolHistorys.clear();
					}
					mPatrolHistorys.addAll(list);

					((PatrolListAdapter) mPatrolItemList.get(1).adapter)
							.setPatrolPoints(mPatrolHistorys,
									TYPE_PATROL_HISTORY);

					mPatrolItemList.get(1).lv
							.removeFooterView(mPatrolItemList.get(1).foot);
					if (entity.getPatrolTasks().size() >= 10) {
						mPatrolItemList.get(1).lv
								.addFooterView(mPatrolItemList.get(1).foot);
					}
					mPatrolItemList.get(1).iv.setVisibility(mPatrolHistorys
							.size() > 0 ? View.INVISIBLE : View.VISIBLE);
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			mHistoryLoading = false;
			mPatrolItemList.get(1).ptrl.onRefreshComplete();
		} else if (response instanceof CheckUserPowerResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				UserPowerEntity entity = (UserPowerEntity) response
						.getBaseEntity();
				if (entity.getCode() == 0) {
					ShareManager.setPatrolPointPower(mBaseActivity, GlobalManager.getSN(mBaseActivity), 
							entity.getPower().equals("True"));
					refreshView();
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
		}
	}

	/**
	 * Sets the alpha of the whole window: 1 is fully opaque and 0.6 dims it while the popup is
	 * open.
	 */
	private void darkenBackground(Float bgcolor) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgcolor;
		getWindow().setAttributes(lp);
	}

	/**
	 * Holds the views of one tab panel so loads and replies can reach them by index.
	 */
	public class PatrolItem {
		private PullToRefreshListView ptrl;
		private ListView lv;
		private BaseAdapter adapter;
		private ImageView iv;
		private View foot;
	}

	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup rg, int rbId) {
			// Hides every panel and the upload row first so that only the selected tab's panel
			// becomes visible.
			ViewGroup vp = (ViewGroup) findViewById(R.id.rl_content);
			for (int i = 0; i < vp.getChildCount(); i++) {
				((ViewGroup) vp.getChildAt(i)).setVisibility(View.INVISIBLE);
			}
			findViewById(R.id.rl_upload_count).setVisibility(View.GONE);
			switch (rbId) {
			case R.id.rb_patrol_today://今日
				mType = TYPE_PATROL_TODAY;
				vp.getChildAt(0).setVisibility(View.VISIBLE);
				// An empty list starts at the first page; a list already holding items requests
				// the page after its last item.
				getTodayPatrolTaskList(mPatrolTodays.size() > 0 ? false : true);
				break;
			case R.id.rb_patrol_history://历史
				mType = TYPE_PATROL_HISTORY;
				vp.getChildAt(1).setVisibility(View.VISIBLE);
				getHistoryPatrolTaskList(mPatrolHistorys.size() > 0 ? false : true);
				break;
			}
			// Runs after mType is set, so the upload row is shown only when the history tab is
			// selected.
			refreshUploadState();
		}
	};

	/**
	 * Pull-to-refresh always reloads its tab from the first page, replacing the items in
	 * broadcastHttp.
	 */
	public class MyOnRefreshListener implements PullToRefreshBaseView.OnRefreshListener {
		private int type;

		public MyOnRefreshListener(int type) {
			super();
			this.type = type;
		}

		@Override
		public void onRefresh() {
			switch (type) {
			case 0:
				getTodayPatrolTaskList(true);
				break;
			case 1:
				getHistoryPatrolTaskList(true);
				break;
			}
		}
	}

	public class mOnScrollListener implements AbsListView.OnScrollListener {
		/**
		 * List index given at construction (0 or 1); it hides the activity field of the same name.
		 */
		private int mType;

		public mOnScrollListener(int type) {
			super();
			mType = type;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Fires when the last visible row is within one of the end, e.g. first 5 plus 6
			// visible reaches 11 of 12 rows; the load starts only if the footer is actually on
			// screen, and the loading flag blocks repeats while scrolling continues.
			if ((firstVisibleItem + visibleItemCount) >= totalItemCount - 1) {
				boolean isVisible = mPatrolItemList.get(mType).foot.isShown();
				if (isVisible) {
					switch (mType) {
					case 0:
						getTodayPatrolTaskList(false);
						break;
					case 1:
						getHistoryPatrolTaskList(false);
						break;
					}
				}
			}
		}
	}

	/**
	 * Three cases: no NFC hardware gives an information dialog, NFC turned off offers the NFC
	 * settings, and NFC on opens PatrolNFCActivity whose result returns as REQUEST_NFC.
	 */
	private void getNFCState() {
		if (nfcAdapter == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.msg_alert_title);
			builder.setMessage(R.string.ac_patrol_nfc_err1);
			builder.setPositiveButton(R.string.confirm, null);
			builder.create().show();
		} else if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
					startActivity(intent);
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.msg_alert_title);
			builder.setMessage(R.string.ac_patrol_nfc_err2);
			builder.setNegativeButton(R.string.cancel, null);
			builder.setPositiveButton(R.string.confirm, listener);
			builder.create().show();
		} else {
			Intent intent = new Intent(mBaseActivity, PatrolNFCActivity.class);
			startActivityForResult(intent, REQUEST_NFC);
		}
	}
}
