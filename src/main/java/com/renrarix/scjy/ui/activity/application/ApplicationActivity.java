/*
 * Shows the user's function entries and a header grid of school home apps, and starts whatever
 * screen, web page or request a tapped home app names. Entries come from the stored login function
 * list, which AppAdapter renders. The header grid comes from the account's school function JSON,
 * laid out four icons per row. A tap goes to startActivityByType, which may open the QR scanner
 * and record the launching key in mQrCodeType. The scan text then returns through
 * onActivityResult, which parses its query into urlInfo, may send a sign-in request, and resets
 * mQrCodeType.
 */
package com.renrarix.scjy.ui.activity.application;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.gradezone.GZNewSet;
import com.renrarix.scjy.data.entity.AppEntity;
import com.renrarix.scjy.data.entity.AppListEntity;
import com.renrarix.scjy.data.entity.HomeAppEntity;
import com.renrarix.scjy.data.entity.HomeAppListEntity;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.data.entity.QrCodeEntity;
import com.renrarix.scjy.data.entity.gradezone.GZUnreadEntity;
import com.renrarix.scjy.data.entity.gradezone.GZUnreadListEntity;
import com.renrarix.scjy.http.request.QrCodeRequest;
import com.renrarix.scjy.http.request.gradezone.GetNoReadBlogCountRequest;
import com.renrarix.scjy.http.request.homepageinfo.ScanUserQRCodeSignInRequest;
import com.renrarix.scjy.http.response.QrCodeResponse;
import com.renrarix.scjy.http.response.gradezone.GetNoReadBlogCountResponse;
import com.renrarix.scjy.http.response.homepageinfo.ScanUserQRCodeSignInResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.account.WebActivity;
import com.renrarix.scjy.ui.adapter.AppAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *  应用界面
 *
 */
public class ApplicationActivity extends BaseActivity {

	
	/** 数据传递 */
	public static final String EXTRA_DATA = "extra_data";
	
	/**
	 * Key of the home app that opened the scanner (42 or 0), set before scanning and read when the
	 * scan result arrives.
	 */
	private int mQrCodeType;
	
	/**
	 * Request code shared by the scanner launch and the result handler; results with other codes
	 * are ignored.
	 */
	public static final int REQUEST_CODE = 1;
	
	private AppAdapter mAppAdapter;
	

	   /**
	    * 每门功能项
	    */
	private Map<String, List<AppEntity>> mApps = new HashMap<String, List<AppEntity>>();
	
	/**
	 * Query parameters of the last scan, cleared on every scanner result and also read by type 5
	 * for qrId.
	 */
	private Map<String, String> urlInfo = new HashMap<String, String>();
	
	private List<HomeAppEntity> mHomeApps = new ArrayList<HomeAppEntity>( );
	private PersonEntity mPersonEntity = new PersonEntity();
	
	private View mHead;
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.activity_application );
		
		// Data must be loaded first: initViews hands mApps to the adapter and builds the header
		// from mHomeApps.
		initDatas();
		initViews();
	}
	
	private void initDatas()
	{
		AppListEntity entity = new AppListEntity( );
		entity.parseEntity( ShareManager.getLoginFunList( mBaseActivity ) );
		
		mApps = entity.getApps();
		
		
		mPersonEntity = GlobalManager.getAccount( this );
		HomeAppListEntity app = new HomeAppListEntity( );
		// A malformed school function string is only logged, and the header is still built from
		// whatever list the entity holds.
		try {
			app.parseEntity( mPersonEntity.getSchoolFunction( ) );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHomeApps = app.getHomeAppEntity( );
	}
	
	private void initViews()
	{
		  View v = findViewById(R.id.btn_back);
	      v.setOnClickListener(mOnClickListener); 
		  
	      ListView lv = (ListView)findViewById(R.id.lv_app);
	      // The header is added before setAdapter, an order older ListView versions require.
	      mHead = mLayoutInflater.inflate(R.layout.item_application_head , null);
	      lv.addHeaderView(mHead);
	      
	      mAppAdapter = new AppAdapter(this);
	      lv.setAdapter(mAppAdapter);
	      mAppAdapter.setApps(mApps);
	      
	      refreshHomeApps( );
	}
	
	
	/**
	 * 刷新应用信息
	 */
	private void refreshHomeApps( )
	{
		int padding = mBaseActivity.getResources( ).getDimensionPixelSize( R.dimen.size10 );
		// Square icon size: screen width minus five paddings (four left margins plus trailing
		// space), split four ways; width 1080 with padding 30 gives (1080 - 150) / 4 = 232.
		int itemPix = ( NormalUtil.getScreenWidth( mBaseActivity ) - ( padding * 4 + padding ) ) / 4;
		
		LinearLayout ll = (LinearLayout)mHead.findViewById( R.id.ll_apps );
		// Unregisters every DynamicImageView in the old rows from the activity's broadcast views
		// before the rows are dropped.
		clearDynamicImageView( ll );
		ll.removeAllViews( );
		
		// 每行 4 个应用
		for ( int i = 0; i < ( mHomeApps.size( ) - 1 ) / 4 + 1; i++ ) {
			LinearLayout llItem = new LinearLayout( mBaseActivity );
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
			lp.bottomMargin = padding;
			lp.gravity = Gravity.CENTER;
			llItem.setLayoutParams( lp );
			llItem.setOrientation( LinearLayout.HORIZONTAL );
			ll.addView( llItem );
		}
		for ( int i = 0; i < mHomeApps.size( ); i++ ) {
			// Integer division picks the row, so app index 5 lands in the second row.
			LinearLayout llItem = (LinearLayout)ll.getChildAt( i / 4 );
			View v = mLayoutInflater.inflate( R.layout.item_home_app, null );
			// A final copy of the index, so each listener dispatches its own app.
			final int position = i;
			v.setOnClickListener( new View.OnClickListener( )
			{
				
				@Override
				public void onClick( View v )
				{
					startActivityByType(mHomeApps.get( position ).getType(), mHomeApps.get( position ).getValue( ),mHomeApps.get( position ).getName( ));
				}
			} );
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( itemPix, itemPix );
			lp.leftMargin = padding;
			llItem.addView( v, lp );
			
			DynamicImageView div = (DynamicImageView)v.findViewById( R.id.div );
			int iconID = 0;
			// App codes longer than four characters look up their icon with "0" as the third
			// argument; shorter codes pass an empty string.
			if (mHomeApps.get(i).getAppCode().length() > 4) {
				iconID = XxtUtil.getApplicationIcon(mBaseActivity, mHomeApps.get(i).getAppCode(), "0");
			} else {
				iconID = XxtUtil.getApplicationIcon(mBaseActivity, mHomeApps.get(i).getAppCode(), "");
			}
			div.setBackgroundResource( iconID );
			TextView tvName = (TextView)v.findViewById( R.id.tv_app );
			tvName.setText( mHomeApps.get( i ).getName( ) );
		}
	}
	
	/**
	 * 清除动态图像的广播
	 * 
	 * @param vp
	 */
	private void clearDynamicImageView( ViewGroup vp )
	{
		// Walks the tree depth-first, recursing into nested groups so icons inside row layouts are
		// reached.
		for ( int i = 0; i < vp.getChildCount( ); i++ ) {
			View v = vp.getChildAt( i );
			if ( v instanceof DynamicImageView ) {
				mBaseActivity.removeBroadcastView( (DynamicImageView)v );
			} else if ( v instanceof ViewGroup ) {
				clearDynamicImageView( (ViewGroup)v );
			}
		}
		
		// Empties each visited group as well, so nested rows are cleared along with the top group.
		vp.removeAllViews( );
	}
		
	@Override
	protected void onResume()
	{
		super.onResume( );
	}
	
	/**
	 * 请求扫描的用户二维码登录
	 * 
	 * @param sn
	 */
	private void requestScanUserQRCodeSignIn( String sn )
	{
		//第一步：构造请求对象
		ScanUserQRCodeSignInRequest request = new ScanUserQRCodeSignInRequest(
				QrCodeEntity.class, GlobalManager.getToken( mBaseActivity ), sn,
				ShareManager.getUserSchoolCode( mBaseActivity ) );
		//第二步： 构造返回对象
		ScanUserQRCodeSignInResponse response = new ScanUserQRCodeSignInResponse( );
		//第三步：进行网络请求操作
		HttpManager.startRequest( mBaseActivity, request, response );
	}
	
	/**
	 * 请求成长圈未读条数
	 * 
	 * @param context
	 */
	public static void requestGZNewCount( Context context )
	{
		// Static and independent of activity state; returns without sending anything when no
		// unread entries are stored.
		List<GZUnreadEntity> list = GZNewSet.getGZUnreads( context );
		if ( list == null || list.size( ) <= 0 ) {
			return;
		}
		
		try {
			JSONArray array = new JSONArray( );

			for ( int i = 0; i < list.size( ); i++ ) {
				GZUnreadEntity item = list.get( i );
				// Each stored entry becomes one JSON object, and the whole array is sent as a
				// single string with the token; a JSONException only logs and sends nothing.
				org.json.JSONObject jsonItem = item.jsonToString();
				array.put( jsonItem );
			}
			
			GetNoReadBlogCountRequest request = new GetNoReadBlogCountRequest( GZUnreadListEntity.class, 
					GlobalManager.getToken( context ), array.toString( ) );
			
			GetNoReadBlogCountResponse response = new GetNoReadBlogCountResponse( );
			
			HttpManager.startRequest( context, request, response );
		} catch ( JSONException e ) {
			e.printStackTrace( );
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener( )
	{
		
		@Override
		public void onClick( View v )
		{
			// Only the back button is handled; other ids fall through.
			switch( v.getId( ) ) {
			// 返回
			case R.id.btn_back:
				finish( );
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// A cancelled or failed scan is ignored here, so urlInfo and mQrCodeType keep their
		// earlier values.
		if ( resultCode == RESULT_OK ) {
			switch( requestCode ) {
			
			case REQUEST_CODE:
				urlInfo.clear();
				Bundle bundle = data.getExtras();
				// The scanner returns its decoded text under the "result" extra.
				String url = bundle.getString("result");
				// 解析扫描结果中的查询参数
				if(url.contains("QrType")){
					// Parses the text after the first "?": "a?QrType=6&QrValue=ab&flag" yields
					// QrType=6, QrValue=ab and flag with an empty value; "k=a=b" keeps only "a".
					String str = url.split("\\?")[1];
					String[] strArr = str.split("&");
					for (int i = 0 ;i < strArr.length;i++)
					{
						if (strArr[i].contains("=")) {
							if (strArr[i].split("=").length > 1) {
								urlInfo.put(strArr[i].split("=")[0], strArr[i].split("=")[1]);
							}else{
								urlInfo.put(strArr[i].split("=")[0], "");
							}
						}else{
							urlInfo.put(strArr[i], "");
						}
					}
				}
				// Only scans started from key 42 are acted on: QrType must be present and equal to
				// 6, and then QrValue is sent as the sign-in serial; anything else shows the QR
				// code error.
				if(mQrCodeType==42){
					if(url.contains("QrType")&&Integer.parseInt(urlInfo.get("QrType"))==6){
						requestScanUserQRCodeSignIn( urlInfo.get("QrValue") );
					}else{
						XxtUtil.resultCodeInfo(mBaseActivity,getString(R.string.qrcode_err),false);
					}
				}
				// Reset after every handled scan, so a later result is not treated as coming from
				// key 42.
				mQrCodeType = 0;
				break;
			default:
				
				break;
			}
		}
	}
	
	public void startActivityByType(String typeStr, String key, String title){
		// The type, and the key for type 1, are parsed as integers, so non-numeric values throw;
		// types other than 1, 3, 4 and 5 do nothing.
		int type = Integer.parseInt( typeStr );
		Intent intent;
		switch ( type ) {
		case 1:
			// Key 42 opens the scanner and records the key so onActivityResult knows where the
			// scan came from; other keys open a native screen through XxtUtil.
			if(Integer.parseInt( key ) == 42){
				intent = new Intent( mBaseActivity, CaptureActivity.class );
				startActivityForResult( intent, REQUEST_CODE);
				mQrCodeType = Integer.parseInt( key );
			}else{
				XxtUtil.startActivity( mBaseActivity, Integer.parseInt( key ) );
			}
			break;
		case 3:
			intent = new Intent(mBaseActivity, WebActivity.class);
			intent.putExtra("extra_title", title);
			// Type 3 appends "&token=" to the key, so "page?id=1" becomes "page?id=1&token=T".
			intent.putExtra("extra_url", key + "&token=" + GlobalManager.getToken(mBaseActivity));
			
			mBaseActivity.startActivity( intent );
			break;
		case 4:
			String url1 = key;
			// Type 4 replaces every "[token]" placeholder in the key with the current token
			// instead of appending it.
			if ( key.contains( "[token]" ) ) {
				url1 = key.replace( "[token]", GlobalManager.getToken( mBaseActivity ) );
			}
			intent = new Intent( mBaseActivity, WebActivity.class );
			intent.putExtra( "extra_title", title );
			intent.putExtra( "extra_url", url1 );
			mBaseActivity.startActivity( intent );
			break;
		case 5:
			// Type 5 sends the qrId left in urlInfo by the last scan, or the literal text "null"
			// when that value is missing or empty.
			String qrId = "null";
			if (!StringUtil.isEmpty(urlInfo.get("qrId")) ) {
				qrId = urlInfo.get("qrId");
			}
			QrCodeRequest qrcodeRequest = new QrCodeRequest( QrCodeEntity.class,  
					key,GlobalManager.getToken( mBaseActivity ),qrId);
			
			QrCodeResponse qrcodeResponse = new QrCodeResponse( );
			//第三步：进行网络请求操作
			HttpManager.startRequest( mBaseActivity, qrcodeRequest, qrcodeResponse );
			break;
		}
	}

}
