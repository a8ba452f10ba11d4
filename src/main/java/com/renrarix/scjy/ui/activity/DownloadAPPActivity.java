/*
 * Downloads an app update through DownloadService and shows its progress, then offers an install
 * button after success or a retry button after failure. startDownloadAPP sends the stored download
 * URL to the service. BaseActivity reports the service's result through
 * broadcastDownloadAPPSuccess with one of the status codes declared here. The back key is blocked
 * while this screen is showing.
 */
package com.renrarix.scjy.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.service.DownloadService;
import com.renrarix.scjy.util.android.AppInfoUtil;
import com.renrarix.scjy.util.io.FileUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.io.File;

public class DownloadAPPActivity extends BaseActivity{
	//下载APP成功
	public static final int DOWNLOAD_APP_SUCCESS = 0;
	//下载APP失败
	public static final int DOWNLOAD_APP_FAIL     = 1;
	//下载APP当前百分比
	public static final int DOWNLOAD_APP_PROGRESS   = 2;
	//下载APP开始下载
	public static final int DOWNLOAD_APP_START = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_app);
        //启动下载APP的Service
        startDownloadAPP();
	}
	
	/**
	 * Left empty so the back key does nothing and the user stays on this screen while the download
	 * runs.
	 */
	@Override
	public void onBackPressed() {
		// 下载页面,屏蔽返回键
	}
	
	/**
	 * Also used for retry, so it shows the progress area again after a success or failure has
	 * hidden it.
	 */
	private void startDownloadAPP(){
		//显示进度,显示文字(正在加载)
		findViewById(R.id.ll_progress).setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText(R.string.download_app_loading);
		Intent service = new Intent(this, DownloadService.class);
		// The service reads the address from the "url" extra, taken from the URL stored in
		// ShareManager.
		service.putExtra("url", ShareManager.getDownloadAppUrl(mBaseActivity));
		startService(service);
	}
	/**
	 * DOWNLOAD_APP_START and any unknown code leave the screen unchanged.
	 */
	@Override
	protected void broadcastDownloadAPPSuccess(int successType, int progress) {
		if(successType == DOWNLOAD_APP_SUCCESS){
			//下载成功,显示安装按钮
			View progressView = findViewById(R.id.ll_progress);
			progressView.setVisibility(View.GONE);
			View installBtn = findViewById(R.id.btn_install);
			installBtn.setVisibility(View.VISIBLE);
			installBtn.setOnClickListener(mOnClickListener);
			((TextView)findViewById(R.id.tv_title)).setText(R.string.download_app_successed);
		}else if(successType == DOWNLOAD_APP_FAIL){
			View progressView = findViewById(R.id.ll_progress);
			progressView.setVisibility(View.GONE);
			// The retry button reuses mOnClickListener, which hides it again and restarts the
			// download.
			View againBtn = findViewById(R.id.btn_again);
			againBtn.setVisibility(View.VISIBLE);
			againBtn.setOnClickListener(mOnClickListener);
			((TextView)findViewById(R.id.tv_title)).setText(R.string.download_app_fail);
		}else if(successType == DOWNLOAD_APP_PROGRESS){
			//刷新下载（进度）
			refreshView(progress);
		}
	}
	
	/**
	 * For example, progress 45 shows "45" followed by the download_percentage text and sets the
	 * bar to 45.
	 */
	private void refreshView(int progress){
		TextView tvProgress = ((TextView)findViewById(R.id.tv_progress));
		tvProgress.setText(progress + getString(R.string.download_percentage));
		ProgressBar pbLoading = (ProgressBar)findViewById(R.id.pb);
		pbLoading.setProgress(progress);
	}

	private  View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_install://点击安装
				openfile();
				break;
			case R.id.btn_again://再次下载
				// Only the retry button is hidden here, because the install button is never shown
				// after a failure.
				View againBtn = findViewById(R.id.btn_again);
				againBtn.setVisibility(View.GONE);
				startDownloadAPP();//启动下载
				break;

			default:
				break;
			}
		}
	};
	
	public void openfile(){
		// Combines the app file directory with a fixed relative APK path, then sends it to the
		// system as a package-archive VIEW intent so the installer opens it.
		String  filePath = AppInfoUtil.getAppFilePath(this) + "/renrarix/scjy/apk/download/renrarix.apk";
		File file = FileUtil.createFile(filePath);
		Uri Url = Uri.fromFile(file);
        Intent intent=new Intent("android.intent.action.VIEW");
        // Needed so the installer can be started as a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Url, "application/vnd.android.package-archive");    
        startActivity(intent);
	} 
	
	
}
