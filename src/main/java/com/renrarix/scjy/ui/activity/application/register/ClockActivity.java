/*
 * Runs an attendance clock-in screen that turns the device's Tencent location fixes into a chosen
 * nearby point of interest and submits it to the server. onCreate starts location updates, fetches
 * the allowed attendance places and starts a once-a-second clock. Each usable fix is
 * reverse-geocoded; onSuccess fills the POI list and selects its first entry, which the user may
 * change from a popup list. Tapping the clock button runs submitLocation's checks (selection,
 * 30-second gap, drift flag, range) before submitLocationRequest, and broadcastHttp handles both
 * server replies. mSelectPoi, mSelectPoiLocation, locationIsUpdate, mSubmitting and mGetAttends
 * are shared across these callbacks, and the last fix is stored per SN in ShareManager.
 */
package com.renrarix.scjy.ui.activity.application.register;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.register.AttendRecordEntity;
import com.renrarix.scjy.http.request.register.GetAttendenceLocationSetRequest;
import com.renrarix.scjy.http.request.register.SubmitLocationAttendenceRequest;
import com.renrarix.scjy.http.response.register.GetAttendenceLocationSetResponse;
import com.renrarix.scjy.http.response.register.SubmitLocationAttendenceResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.ui.adapter.MapPoiAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.FormulaUtil;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.normal.TimeUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.Poi;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives location fixes through TencentLocationListener and reverse-geocoding results through
 * HttpResponseListener, so both kinds of callback land on this activity.
 */
public class ClockActivity extends BaseActivity implements TencentLocationListener, HttpResponseListener
{
	/**
	 * Handler message code for the clock tick that handleMessage reschedules itself.
	 */
	public static final int         REFRESH_TIME          = 1;

	private TencentLocationManager  mLocationManager;

	private TencentSearch           mTencentSearch;
	private PopupWindow             mPopupWindow;
	private MapPoiAdapter           mMapPoiAdapter;

	/**
	 * The raw fix that last started geocoding; its coordinates and accuracy are sent alongside the
	 * chosen POI.
	 */
	private TencentLocation         mSelectPoiLocation;
	/**
	 * Null until a geocode result or a list tap supplies a POI; startLocation resets it, and
	 * submitLocation refuses to submit while it is null.
	 */
	private Poi                     mSelectPoi;

	/**
	 * Rows of the popup list; item-click positions index straight into this list.
	 */
	private List<Poi>               mPois                 = new ArrayList<Poi>();

	/**
	 * True from submitLocationRequest until broadcastHttp handles the submit reply; it blocks
	 * repeat taps and stops fresh fixes from re-geocoding.
	 */
	private boolean                 mSubmitting;

	/**
	 * Allowed places with their ranges; while empty, submitLocation skips the range check.
	 */
	private List<AttendRecordEntity> mGetAttends    = new ArrayList<>();
	
	/**
	 * Set by onLocationChanged when a fix is null or has drifted, cleared only by startLocation;
	 * while true, submitting shows an error instead.
	 */
	private boolean locationIsUpdate;//精度是否更新

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock);

		mLocationManager = TencentLocationManager.getInstance(this);
		mTencentSearch = new TencentSearch(this);

		initViews();
		initPopwindow();

		startLocation();

		getAttendenceLocationSet();

		// Removing pending ticks first keeps only one tick chain running.
		mHandler.removeMessages(REFRESH_TIME);
		mHandler.sendEmptyMessage(REFRESH_TIME);
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.ll_clock);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.tv_revise);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.tv_again);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.tv_history);
		v.setOnClickListener(mOnClickListener);
	}

	private void refreshView(boolean locationSuccess, String name, Poi poi)
	{
			View v = findViewById(R.id.pb);
			v.setVisibility(View.GONE);
			v = findViewById(R.id.tv_add);
			v.setVisibility(View.VISIBLE);
			
			v = findViewById(R.id.tv_again);
			v.setVisibility(locationSuccess ? View.GONE : View.VISIBLE);
			v = findViewById(R.id.tv_revise);
			v.setVisibility(locationSuccess ? View.VISIBLE : View.GONE);
			
			TextView tv = (TextView) findViewById(R.id.tv_add);
			// Only a non-null POI replaces the selection; a text-only call leaves mSelectPoi
			// unchanged.
			if (poi != null)
			{
				mSelectPoi = poi;
				tv.setText(getString(R.string.register_clocked_add, name));
			}
			else
			{
				tv.setText(name);
			}
	}

	/**
	 * Out-of-range dialog: confirm still submits, while the other button switches the screen to
	 * the retry state.
	 */
	private void showLocationRangeErr()
	{
		final AlertDialog dialog = new AlertDialog.Builder(mBaseActivity).create();
		dialog.setCancelable(false);
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.item_dialog_default);
		TextView tv = (TextView) window.findViewById(R.id.tv_message);
		tv.setText(R.string.register_range_err);

		Button btn = (Button) window.findViewById(R.id.btn_confirm);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submitLocationRequest();
				dialog.dismiss();
			}
		});
		btn = (Button) window.findViewById(R.id.btn_cancel);
		btn.setText(R.string.register_revise_again);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				refreshLocationAgainView();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows the retry link and an error text but does not restart location; tv_again does that
	 * through startLocation.
	 */
	private void refreshLocationAgainView()
	{
		View v = findViewById(R.id.tv_again);
		v.setVisibility(View.VISIBLE);
		v = findViewById(R.id.tv_revise);
		v.setVisibility(View.GONE);

		TextView tv = (TextView) findViewById(R.id.tv_add);
		tv.setText(getString(R.string.register_error_4));
	}

	/**
	 * Used when locationIsUpdate is set, so the user must locate again before submitting.
	 */
	private void showLocationErr()
	{
		refreshLocationAgainView();
		showDialog(getString(R.string.register_error_5));
	}

	private void initPopwindow()
	{
		View contentView = mLayoutInflater.inflate(R.layout.item_clock_add_listview, null);
		// The popup gets a fixed height from a dimension resource, however many POIs there are.
		int height = getResources().getDimensionPixelSize(R.dimen.size300);

		mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height);
		mPopupWindow.setFocusable(true);
		// Restores full window alpha however the popup closes, undoing the 0.6 dim applied when it
		// opens.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				darkenBackground(1f);
			}
		});

		Button btn = (Button) contentView.findViewById(R.id.btn_close);
		btn.setOnClickListener(mOnClickListener);

		ListView lv = (ListView) contentView.findViewById(R.id.lv);
		mMapPoiAdapter = new MapPoiAdapter(mBaseActivity);
		lv.setAdapter(mMapPoiAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Picking a row makes that POI the selection, and its title is shown as the
				// address.
				refreshView(true, mPois.get(position).title, mPois.get(position));
				mPopupWindow.dismiss();
			}
		});
	}

	private void showDialog(String msg)
	{
		final AlertDialog dialog = new AlertDialog.Builder(mBaseActivity).create();
		dialog.setCancelable(false);
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.item_dialog_confirm);
		TextView tv = (TextView) window.findViewById(R.id.tv_message);
		tv.setText(msg);
		Button btn = (Button) window.findViewById(R.id.btn_confirm);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
	}

	/**
	 * 开启定位
	 * 
	 */
	private void startLocation()
	{
		// Clearing the selection blocks submitting until a new geocode result arrives, and
		// resetting the drift flag lets submission work again.
		mSelectPoi = null;
		locationIsUpdate = false;

		View v = findViewById(R.id.pb);
		v.setVisibility(View.VISIBLE);
		v = findViewById(R.id.tv_add);
		v.setVisibility(View.GONE);
		v = findViewById(R.id.tv_again);
		v.setVisibility(View.GONE);
		v = findViewById(R.id.tv_revise);
		v.setVisibility(View.GONE);

		TencentLocationRequest request = TencentLocationRequest.create();
		request.setRequestLevel(4);

		// A non-zero return means registration failed; the progress bar then stays visible and
		// only a toast is shown.
		int error = mLocationManager.requestLocationUpdates(request, this);
		if (error != 0)
		{
			NormalUtil.showToast(mBaseActivity, getString(R.string.register_update_error));
		}
	}

	/**
	 * 停止定位
	 * 
	 */
	private void stopLocation()
	{
		mLocationManager.removeUpdates(this);
	}

	private void darkenBackground(Float bgcolor)
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgcolor;
		getWindow().setAttributes(lp);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back :
					finish();
					break;
				case R.id.ll_clock :
					submitLocation();
					break;
				case R.id.tv_revise :
					// The popup is anchored to tv_history's window and shown at the bottom with a
					// 0.6 background dim.
					mPopupWindow.showAtLocation((View) findViewById(R.id.tv_history), Gravity.BOTTOM, 0, 0);
					darkenBackground(0.6f);
					break;
				case R.id.tv_again :
					startLocation();
					break;
				case R.id.btn_close :
					mPopupWindow.dismiss();
					break;
				case R.id.tv_history :
					Intent intent = new Intent(mBaseActivity,ClockHistoryActivity.class);
					startActivity(intent);
					break;
				default :
					break;
			}
		}
	};

	private void submitLocation()
	{
		// Taps while a submit is in flight are ignored without feedback.
		if (!mSubmitting)
		{
			//地址选择位空
			if (mSelectPoi == null)
			{
				showDialog(getString(R.string.register_add_empty));
			}
			//两次时间间隔是否小于30秒
			else if(System.currentTimeMillis()-ShareManager.getLocationTime(mBaseActivity, GlobalManager.getSN(mBaseActivity))<30*1000)
			{
				showDialog(getString(R.string.register_time_error));
			}
			//精度更新
			else if(locationIsUpdate)
			{
				showLocationErr();
			}else
			{
				//位置超出设定范围
				if(mGetAttends.size()>0){
					for(AttendRecordEntity item:mGetAttends){
						// Coordinates and range arrive as strings and are parsed here; getDistance
						// takes longitude before latitude for both points.
						double range = FormulaUtil.getDistance(Double.parseDouble(item.getLongitude()),Double.parseDouble(item.getLatitude()),mSelectPoi.location.lng,mSelectPoi.location.lat);
						if((int)range<Integer.parseInt(item.getRange())){
							submitLocationRequest();
							return;
						}
					}
					// 显示打卡失败对话框
					showLocationRangeErr();
				}else{
					submitLocationRequest();
				}

			}
		}
	}

	//获取范围设定地点
	private void getAttendenceLocationSet(){
		// The reply is parsed as AttendRecordEntity and handled in broadcastHttp.
		GetAttendenceLocationSetRequest request = new GetAttendenceLocationSetRequest(AttendRecordEntity.class, GlobalManager.getToken(mBaseActivity));
		GetAttendenceLocationSetResponse response = new GetAttendenceLocationSetResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	private void submitLocationRequest()
	{
		// mSubmitting is set before the request starts, so later taps are ignored until the reply
		// is handled.
		showLoadingView();
		mSubmitting = true;
		SubmitLocationAttendenceRequest request = new SubmitLocationAttendenceRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity),
				TimeUtil.getFormatTimeByTimeMillis(System.currentTimeMillis(), "yyyy-MM-dd"), TimeUtil.getFormatTimeByTimeMillis(System.currentTimeMillis(), "HH:mm:ss"), mSelectPoi.title,
				mSelectPoi.address, "" + mSelectPoi.location.lng, "" + mSelectPoi.location.lat, "" + mSelectPoiLocation.getLongitude(), "" + mSelectPoiLocation.getLatitude(), ""
						+ mSelectPoiLocation.getAccuracy(), "");
		// The response carries the clock time at submission, which the success dialog shows.
		SubmitLocationAttendenceResponse response = new SubmitLocationAttendenceResponse(TimeUtil.getFormatTimeByTimeMillis(System.currentTimeMillis(), "HH:mm:ss"));
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void onDestroy()
	{
		// Removing the listener stops fix callbacks from reaching this activity once it is
		// destroyed.
		stopLocation();
		super.onDestroy();
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof SubmitLocationAttendenceResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				SubmitLocationAttendenceResponse locationResponse = (SubmitLocationAttendenceResponse) response;
				BaseEntity entity = locationResponse.getBaseEntity();
				if (entity.getCode() == 0)
				{
					// Records the success time that the 30-second guard in submitLocation reads.
					ShareManager.setLocationTime(mBaseActivity, GlobalManager.getSN(mBaseActivity), System.currentTimeMillis());
					showDialog(getString(R.string.register_success, locationResponse.getCardTime()));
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
			// The loading view and mSubmitting are reset after every submit reply, successful or
			// not.
			dismissLoadingView();
			mSubmitting = false;
		}else if(response instanceof GetAttendenceLocationSetResponse){
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				AttendRecordEntity entity = (AttendRecordEntity)response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					// Replaces the allowed places; until this runs, the list stays empty and range
					// checks are skipped.
					mGetAttends = entity.getAttends();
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
		}
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case REFRESH_TIME :
				// Clearing, then re-posting with a 1000 ms delay keeps one self-renewing tick per
				// second.
				mHandler.removeMessages(REFRESH_TIME);

				TextView tv = (TextView) findViewById(R.id.tv_time);
				tv.setText(TimeUtil.getFormatTimeByTimeMillis(System.currentTimeMillis(), "HH:mm:ss"));
				mHandler.sendEmptyMessageDelayed(REFRESH_TIME, 1000);
				break;
			default :
				break;
		}
	}

	@Override
	public void onLocationChanged(TencentLocation tencentLocation, int error, String reason)
	{
		// These stay zero when nothing has been stored for this SN yet.
		double lastLongitude = 0;//上次定位经度
		double lastLatitude = 0;//上次定位纬度
		double lastAccuracy = 0;//上次精度
		// Stored as "lng,lat,accuracy" by this method after each successful fix.
		String locationValue = ShareManager.getLocationValue(mBaseActivity,GlobalManager.getSN(mBaseActivity));
		if(!StringUtil.isEmpty(locationValue)){
			lastLongitude = Double.parseDouble(locationValue.split(",")[0]);
			lastLatitude = Double.parseDouble(locationValue.split(",")[1]);
			lastAccuracy = Double.parseDouble(locationValue.split(",")[2]);
		}
		
		// Drift and accuracy checks apply only once a POI is selected; before that, every fix goes
		// through.
		if(mSelectPoi != null){
			if(tencentLocation==null){
				locationIsUpdate  = true;
			}else{
				//比较新旧位置偏离，超过200m，认为位精度进行更新
				double distance = FormulaUtil.getDistance(tencentLocation.getLongitude(),
						tencentLocation.getLatitude(),lastLongitude,lastLatitude);
				// Example: distance 500, new accuracy 100, old accuracy 150 gives 500-100-150 =
				// 250 > 200, so the fix counts as drifted.
				if((int)distance-(int)tencentLocation.getAccuracy()-(int)lastAccuracy>200){
					locationIsUpdate = true;
				}
			}
			//如果定位请求成功，但新精度比老精度大50m以内，则不请求后台
			if(mSubmitting||tencentLocation==null||(int)lastAccuracy-(int)tencentLocation.getAccuracy()<50){
				return;
			}
		}
		
		
		if (error == 0)
		{
			// The geocoder's Location takes floats, so the coordinates are narrowed here.
			float lat = (float) tencentLocation.getLatitude();
			float lng = (float) tencentLocation.getLongitude();
			Geo2AddressParam param = new Geo2AddressParam().location(new Location().lat(lat).lng(lng));
			// Asks for nearby POIs so onSuccess can fill the list.
			param.get_poi(true);
			mTencentSearch.geo2address(param, this);
			mSelectPoiLocation = tencentLocation;
			//保存每次定位的经纬度和精度
			ShareManager.setLocationValue(mBaseActivity,GlobalManager.getSN(mBaseActivity),tencentLocation.getLongitude()+","+tencentLocation.getLatitude()+","+tencentLocation.getAccuracy());
		}
		else if (1 == error)
		{
			refreshView(false, getString(R.string.register_error_1), null);
		}
		else if (2 == error)
		{
			refreshView(false, getString(R.string.register_error_2), null);
		}
		else
		{
			refreshView(false, getString(R.string.register_error_3), null);
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc)
	{
		// Only on API 23 and above does a wifi status of 5 raise a toast.
		if (Build.VERSION.SDK_INT >= 23)
		{
			if (name.equals("wifi") && status == 5)
			{
				NormalUtil.showToast(mBaseActivity, getString(R.string.register_wifi_error));
			}
		}
	}

	@Override
	public void onSuccess(int i, BaseObject baseObject)
	{
		Geo2AddressResultObject oj = (Geo2AddressResultObject) baseObject;
		// A null result keeps the previous list, which is still handed to the adapter.
		if (oj.result != null)
		{

			mPois.clear();
			for (Poi item : oj.result.pois)
			{
				mPois.add(item);
			}
		}
		mMapPoiAdapter.setPois(mPois);
		// An empty list shows an unknown-address text and leaves the selection as it was;
		// otherwise the first POI is selected automatically.
		if (mPois.size() == 0)
		{
			refreshView(true, getString(R.string.register_add_unknow), null);
		}
		else
		{
			refreshView(true, mPois.get(0).title, mPois.get(0));
		}
	}

	@Override
	public void onFailure(int i, String s, Throwable throwable)
	{
		// A failed geocode shows the retry state and leaves any existing selection unchanged.
		refreshView(false, getString(R.string.register_error_3), null);
	}
}
