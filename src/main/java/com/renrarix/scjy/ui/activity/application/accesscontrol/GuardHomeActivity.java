/*
 * Serves as the guard's home screen. One shared click listener routes each button to another
 * screen. A scanned QR result opens a reservation detail, and tapping the avatar fetches the
 * user's profile over HTTP. On create it wires the views and starts the message service if it is
 * not already running. On every start it tries to set up Bluetooth printing: it asks the system to
 * enable the adapter when it is off, and otherwise connects the static BluetoothService to the
 * printer address saved in ShareManager. Base-class broadcast hooks handle logout, relink and
 * print requests, and the HTTP reply to the profile request.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.http.request.UserInfoRequest;
import com.renrarix.scjy.http.response.UserInfoResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.service.BluetoothService;
import com.renrarix.scjy.service.MessageService;
import com.renrarix.scjy.ui.activity.MoreActivity;
import com.renrarix.scjy.ui.activity.account.LoginActivity;
import com.renrarix.scjy.ui.activity.account.UserInfoActivity;
import com.renrarix.scjy.util.android.AppInfoUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.io.BluetoothPrintUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.BluetoothPrintActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Class: GuardHomeActivity   
 * Description: 门卫主页
 *
 */
public class GuardHomeActivity extends BaseActivity
{
		
	/**
	 * Static, so one service instance is shared across instances of this activity. It is created
	 * lazily in openBluetoothPrint once the adapter is enabled, and stopped in onDestroy.
	 */
	public static BluetoothService mService = null;
	
	/**
	 * Request codes told apart in onActivityResult: 1 for the QR scanner, 2 for the system
	 * Bluetooth enable prompt.
	 */
	public static final int REQUEST_CODE = 1;	 
	public static final int REQUEST_ENABLE_BT = 2;
	
	/**
	 * Set in startService and again in initBluetooth. It stays null on a device without Bluetooth,
	 * which openBluetoothPrint treats as nothing to do.
	 */
	private BluetoothAdapter mBluetoothAdapter = null;
	
	/**
	 * Single listener for every button registered in initViews, dispatching on view id. The two
	 * student buttons open the same screen and differ only in extra_student_type: 0 for in, 1 for
	 * out.
	 */
	private View.OnClickListener		mOnClickListener	= new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.div_avatar:
					requestUserInfo();
					break;
					
				case R.id.btn_code:
					// Started for result so the scanned text comes back to onActivityResult under
					// REQUEST_CODE.
					Intent intent = new Intent(mBaseActivity, CaptureActivity.class);
					startActivityForResult(intent, REQUEST_CODE);						
					break;
					
				case R.id.btn_setting:
					intent = new Intent(mBaseActivity, MoreActivity.class);
					startActivity(intent);
					break;
					
				case R.id.btn_visitor:
					intent = new Intent(mBaseActivity, ACVisitorActivity.class);
					startActivity(intent);
					break;
					
				case R.id.btn_homepage:
					intent = new Intent(mBaseActivity, GuardVisitorListActivity.class);
					startActivity(intent);
					break;
					
				case R.id.btn_student_in:
					intent = new Intent(mBaseActivity, StudentInOrOutActivity.class);
					intent.putExtra("extra_student_type", 0);
					startActivity(intent);
					break;
					
				case R.id.btn_student_out:
					intent = new Intent(mBaseActivity, StudentInOrOutActivity.class);
					intent.putExtra("extra_student_type", 1);
					startActivity(intent);
					break;
					
				case R.id.btn_inspect:
					intent = new Intent(mBaseActivity, SignPatrolListActivity.class);
					startActivity(intent);
					break;
					
				case R.id.btn_mail:
					intent = new Intent(mBaseActivity, ExpressListActivity.class);
					intent.putExtra("extra_express_type", 1);
					startActivity(intent);
					break;
					
				default:
					break;
			}			
		}
		
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guard_home);
		
		// Views are wired first. startService also assigns mBluetoothAdapter, which onStart relies
		// on when it runs after onCreate.
		initViews();		
		
		startService();
	}

	// 启动消息服务
	private void startService()
	{
		// The check is by class name string, so it must match MessageService's full name; an
		// already running service gets no extra start call.
		boolean isRunning = AppInfoUtil.isServiceRunning(this, "com.renrarix.scjy.service.MessageService");
		if (!isRunning)
		{
			
			Intent intent = new Intent(this, MessageService.class);
			startService(intent);
		}
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
	}
	
	private void initBluetooth() 
	{

		// The saved printer value is read as semicolon-separated text whose second field is the
		// device address, e.g. "name;AA:BB:CC:DD:EE:FF" yields "AA:BB:CC:DD:EE:FF".
		if (!StringUtil.isEmpty(ShareManager.getBlueToothPrint(mBaseActivity, "")))
		{
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	        // Discovery is cancelled before connecting, since an ongoing scan slows a Bluetooth
	        // connection.
	        mBluetoothAdapter.cancelDiscovery();
	        
	        String address = ShareManager.getBlueToothPrint(mBaseActivity, "").split(";")[1];
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
	        // Connects only when getState() returns 0 or 1. Any other state skips connect, so the
	        // repeated calls from onStart and broadcasts do not call connect again in those
	        // states.
	        if (mService.getState() == 1 || mService.getState() == 0) 
	        {
	        	mService.connect(device);
	        }
	        
		}
        
	}
	private void initViews()
	{
		View viewBtn = findViewById(R.id.btn_mail);
		viewBtn.setOnClickListener(mOnClickListener);
		
		viewBtn = findViewById(R.id.btn_visitor);
		viewBtn.setOnClickListener(mOnClickListener);
		
		viewBtn = findViewById(R.id.btn_student_in);
		viewBtn.setOnClickListener(mOnClickListener);
		
		viewBtn = findViewById(R.id.btn_student_out);
		viewBtn.setOnClickListener(mOnClickListener);
		viewBtn = findViewById(R.id.btn_homepage);
		viewBtn.setOnClickListener(mOnClickListener);
		
		viewBtn = findViewById(R.id.btn_code);
		viewBtn.setOnClickListener(mOnClickListener);
			
		viewBtn = findViewById(R.id.btn_inspect);
		viewBtn.setOnClickListener(mOnClickListener);
		
		viewBtn = findViewById(R.id.btn_setting);
		viewBtn.setOnClickListener(mOnClickListener);
		
		DynamicImageView divAvatar = (DynamicImageView) findViewById(R.id.div_avatar);
		divAvatar.setOnClickListener(mOnClickListener);
		
		// The default avatar is set as the background first, then requestImage loads the remote
		// one as a circle over it; the view is registered with addBroadcastView before the
		// request.
		int resId = XxtUtil.getDefaultAvatarResid(mBaseActivity, GlobalManager.getSN(mBaseActivity));
		divAvatar.setBackgroundResource(resId);
		
		String url = XxtUtil.getAvatarUrl(mBaseActivity, GlobalManager.getSN(mBaseActivity), true);
		addBroadcastView(divAvatar);
		divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
		divAvatar.requestImage(url);
		
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(GlobalManager.getRealName(mBaseActivity));
			
		TextView tvSchool = (TextView) findViewById(R.id.tv_school);
		tvSchool.setText(GlobalManager.getAccount(mBaseActivity).getSchoolName());
		
		// Prompts for printer setup only on the first launch with no saved printer. The flag is
		// cleared right away, so the dialog appears at most once, even if the user cancels.
		if (ShareManager.isBlueToothFirst(mBaseActivity)
				&& StringUtil.isEmpty(ShareManager.getBlueToothPrint(mBaseActivity, "")))
		{
			showPromptDialog();				
			ShareManager.setBlueToothFirst(mBaseActivity, false);
		}
		
	}
		
	/**
	 * 请求用户信息
	 */
	private void requestUserInfo()
	{
		showLoadingView();
		
		// The reply arrives asynchronously in broadcastHttp. The 1 given to UserInfoResponse is
		// the request type that broadcastHttp checks, and the loading view shown here is dismissed
		// there.
		UserInfoRequest request = new UserInfoRequest(PersonEntity.class, GlobalManager.getToken(mBaseActivity));
		UserInfoResponse response = new UserInfoResponse(1);
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	

	private void openBluetoothPrint() 
	{
		// A null default adapter means the device has no Bluetooth, so printing setup is skipped.
		if (mBluetoothAdapter == null)
		{
			return;
		}
		if (!mBluetoothAdapter.isEnabled()) 
		{
			 // Asks the user to turn Bluetooth on. The answer returns to onActivityResult under
			 // REQUEST_ENABLE_BT, which calls this method again on success.
			 Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	         startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}
		else
		{
			 if (mService == null)
			 {
				 mService = new BluetoothService(this, mHandler);
			 }
			 
			 initBluetooth();
		}

	}
	@Override
	public void onStart() 
	{
	    super.onStart();
	    // Runs on every start, so returning from the printer settings screen retries the
	    // connection.
	    openBluetoothPrint();
	}
	
	@Override
	protected void onDestroy() 
	{
	    super.onDestroy();
	    // The field is not cleared here, so a later openBluetoothPrint finds it non-null and
	    // reuses this stopped instance rather than creating one.
	    if (mService != null) mService.stop();
	    
	}
 

	@Override
	protected void broadcastLogout()
	{
		Intent intent = new Intent(mBaseActivity, LoginActivity.class);
		startActivity(intent);
		// Finishing removes the home screen, so back navigation from login does not return to it.
		finish();
	}
	@Override
	protected void broadcastBluetoothLink()
	{
		openBluetoothPrint();
	}
	@Override
	protected void broadcastBluetoothPrint(String message)
	{
		// Sets up the adapter and service before printing. If Bluetooth is off, this only starts
		// the enable prompt, and the message is still passed on with whatever mService holds.
		openBluetoothPrint();
		
		List<String> mPrintMessage = new ArrayList<String>();
		// Each semicolon-separated field becomes one list entry, e.g. "a;b;c" gives three entries
		// for BluetoothPrintUtil.
		String mMessage[] = message.split(";");
		for (int i = 0; i < mMessage.length; i++) 
		{
			mPrintMessage.add(mMessage[i]);
		}
		BluetoothPrintUtil.sendBlueMessage(mBaseActivity, mPrintMessage,mService);
		
	}
	
	private void showPromptDialog() 
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The positive button opens the printer settings screen; the negative button just
				// closes the dialog, since its listener is null.
				Intent intent = new Intent(mBaseActivity, BluetoothPrintActivity.class);
				startActivity(intent);
				
			}
			
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.bluetooth_empty);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm, listener);
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
		case REQUEST_CODE:						//二维码扫描
			if (resultCode == Activity.RESULT_OK) 
			{
				Bundle bundle = data.getExtras();								 
				String codeInfo = bundle.getString("result");
								
				// Accepted codes contain "002;" and carry a numeric id as the second semicolon
				// field, e.g. "002;1234" opens the reservation detail for id 1234.
				if (!StringUtil.isEmpty(codeInfo) && codeInfo.contains("002;"))
				{
					long entityId;
					try
					{
						entityId = Long.parseLong(codeInfo.split(";")[1]);
					}
					catch (RuntimeException e)
					{
						XxtUtil.resultCodeInfo(mBaseActivity, getString(R.string.qrcode_err), false);
						break;
					}
					Intent intent = new Intent(mBaseActivity, GuardReserveDetailActivity.class);
					intent.putExtra("extra_entity", entityId);
					startActivity(intent);	
				}
				else
				{
					XxtUtil.resultCodeInfo(mBaseActivity, getString(R.string.qrcode_err), false);
				}
			}
			break;

		case REQUEST_ENABLE_BT:
	        if (resultCode == Activity.RESULT_OK) 
	        {
	        	NormalUtil.showToast(mBaseActivity, R.string.bluetooth_open);
	        	openBluetoothPrint();
	        } 
	        else 
	        {
	            NormalUtil.showToast(mBaseActivity, R.string.bluetooth_un_open);
	        } 
		 break;
		}

	}
	
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		// Other response classes and other request types are ignored here. The loading view is
		// dismissed only for request type 1, after either outcome.
		if (response instanceof UserInfoResponse)
		{
			UserInfoResponse userInfoResponse = (UserInfoResponse) response;
			if (userInfoResponse.getRequestType() == 1)
			{
				if (response.getTaskError() == AsyncTask.TaskError.NONE)
				{
					PersonEntity entity = (PersonEntity) response.getBaseEntity();
					// Code 0 leads to the profile screen with the entity as an extra; any other
					// code shows the entity's errReason instead.
					if (entity.getCode() == 0)
					{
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
				
				dismissLoadingView();
			}
		}
	}


}
