/*
 * Shows a swipeable full-screen pager of images whose URLs arrive as one comma-separated intent
 * extra, in one of two modes chosen by EXTRA_TYPE. In viewing mode a page counter is shown, and
 * the adapter's image callbacks can save the current bitmap to storage, share it or close the
 * screen. In preview mode a title bar, a per-image choice toggle and a finish button let the user
 * pick images; back or finish returns the picked URLs to the caller. onCreate must run initDatas
 * before initViews and the refresh methods, because they all index mUrls and mSelects by mPos,
 * which the page listener keeps current.
 */
package com.renrarix.scjy.util.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.ui.adapter.ImagesAdapter;
import com.renrarix.scjy.ui.widget.BanSlidViewPager;
import com.renrarix.scjy.ui.widget.DragImageView;
import com.renrarix.scjy.util.android.AppInfoUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.android.SystemInfoUtil;
import com.renrarix.scjy.util.umeng.UmShareManager;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片展看页面
 * @ClassName ViewImageActivity
 */
public class ViewImageActivity extends BaseActivity
{
	/** 
	 * HTTP请求类型</p>
	 * 1.普通</p>
	 * 2.更新页码
	 */
	public static final String EXTRA_HTTP_REQUEST_TYPE = "extra_http_request_type";
	
	/** 
	 * HTTP请求类型</p>
	 * 1.普通</p>
	 * 2.更新页码
	 */
	public static final int TYPE_HTTP_NORMAL = 1;
	
	/** 
	 * 2.更新页码
	 */
	public static final int TYPE_HTTP_REQUEST = 2;
	
	/**
	 * Key of the mode extra; initDatas defaults it to TYPE_IMAGE_VIEW.
	 */
	public static final String EXTRA_TYPE = "extra_type";
	
	/**
	 * Viewing mode: shows tv_number, hides the title bar and tools row, and makes the choice
	 * toggle invisible.
	 */
	public static final int TYPE_IMAGE_VIEW = 1;
	
	/**
	 * Preview mode: shows the title bar, tools row and choice toggle; leaving the screen sets a
	 * result with the selected URLs.
	 */
	public static final int TYPE_PREVIEW = 2;
	
	/** 输入参数，图片URL列表，以逗号分隔  */
	public static final String EXTRA_URLS = "extra_urls";
	
	/** 输入参数，图片位置  */
	public static final String EXTRA_POS = "extra_pos";
	
	/** 输入参数，默认图片资源ID  */
	public static final String EXTRA_DEFAULT_RESID = "extra_default_resid";
	
	/** 输入参数，若URL存在则重新加载  */
	public static final String EXTRA_RELOAD = "extra_reload";
	
	/** 图片URL列表 */
	private String[] mUrls;
	
	/** 当前图片位置 */
	private int mPos;
	
	/** 默认图片资源ID */
	private int mDefaultResid;
	
	/** 控制滑动事件的ViewPager */
	private BanSlidViewPager mBanSlidViewPager;

	/** 适配器 */
	private ImagesAdapter mImagesAdapter;

	/** 是否有效重新加载 */
	private boolean mReload;
	
	/**
	 * Mode read from EXTRA_TYPE; it decides view visibility and whether back() sets a result.
	 */
	private int mType;
	
	/**
	 * One flag per URL, same length and index as mUrls; all start true.
	 */
	private boolean []mSelects;
	
	/**
	 * File path of the last JPEG written by SavePhoto, passed to the media scanner.
	 */
	private String mNewFilePath;
	
	/**
	 * Read from EXTRA_HTTP_REQUEST_TYPE and passed to the adapter unchanged.
	 */
	private int mHttpRequestType;
	
	/**
	 * Created in onCreate; used by shareImage and closed in onConfigurationChanged.
	 */
	private UmShareManager uMShareManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_image);
		
		uMShareManager = new UmShareManager(this);
		
		// initDatas fills mUrls and mSelects, which initViews and the refresh calls index.
		initDatas();
		initViews();
		refreshTitle();
		refreshFinishButton();
		refreshButton();
	}
	
	private void initDatas()
	{
		// EXTRA_URLS must be present; "a,b,c" gives three entries, and a trailing comma adds no
		// empty entry because split drops trailing empty strings.
		mUrls = getIntent().getStringExtra(EXTRA_URLS).split("\\,");
		mPos = getIntent().getIntExtra(EXTRA_POS, 0);
		mDefaultResid = getIntent().getIntExtra(EXTRA_DEFAULT_RESID, R.drawable.ic_default_big_img);
		mReload = getIntent().getBooleanExtra(EXTRA_RELOAD, false);
		mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_IMAGE_VIEW); 
		mHttpRequestType = getIntent().getIntExtra(EXTRA_HTTP_REQUEST_TYPE, TYPE_HTTP_NORMAL);
		// Every image starts selected, so the finish button first counts all of them.
		mSelects = new boolean[mUrls.length];
		for(int i = 0;i<mSelects.length;i++) {
			mSelects[i] = true;
		}
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);
		
		v = findViewById(R.id.btn_save);
		v.setOnClickListener(mOnClickListener);
		
		v = findViewById(R.id.btn_choice);
		v.setOnClickListener(mOnClickListener);
		// INVISIBLE rather than GONE keeps the toggle's layout space in viewing mode.
		v.setVisibility(mType == TYPE_PREVIEW ? View.VISIBLE : View.INVISIBLE);
		
		
		
		v = findViewById(R.id.rl_tools);
		v.setVisibility(mType == TYPE_PREVIEW ? View.VISIBLE : View.GONE);
		
		v = findViewById(R.id.tv_number);
		v.setVisibility(mType == TYPE_IMAGE_VIEW ? View.VISIBLE : View.GONE);
		
		v = findViewById(R.id.rl_title_bar);
		v.setVisibility(mType == TYPE_PREVIEW ? View.VISIBLE : View.GONE);
		

		v = findViewById(R.id.btn_finish);
		v.setOnClickListener(mOnClickListener);
		
		mBanSlidViewPager = (BanSlidViewPager)findViewById(R.id.vp);
		mImagesAdapter = new ImagesAdapter(mBaseActivity, mBanSlidViewPager, mUrls, mDefaultResid, mReload,mHttpRequestType,mType);
		mImagesAdapter.setDragImageListener(mDragImageListener);
		mBanSlidViewPager.setAdapter(mImagesAdapter);
		mBanSlidViewPager.setOnPageChangeListener(mOnPageChangeListener);
		// The listener is attached first; onCreate also calls refreshTitle and refreshButton
		// directly, so the UI is set even if no page-selected callback fires.
		mBanSlidViewPager.setCurrentItem(mPos);
	}

	/**
	 * Counts true flags; with zero the button is disabled and greyed, otherwise white, e.g. 3 of 5
	 * selected formats pic_selected with 3.
	 */
	private void refreshFinishButton() {
		int count = 0;
		for(int i = 0;i<mSelects.length;i++) {
			if(mSelects[i]) {
				count += 1;
			}
		}
		
		Button btn = (Button)findViewById(R.id.btn_finish);
		
		btn.setTextColor(count > 0 ? mBaseActivity.getResources().getColor(R.color.white) : mBaseActivity.getResources().getColor(R.color.img_preview));
		btn.setEnabled(count > 0);
		String str = getString(R.string.pic_selected, count);
		btn.setText(str);
	}
	
	private void refreshButton() {
		View v = findViewById(R.id.btn_choice);
		// Shows whether the visible page is selected; mPos must be a valid index into mSelects.
		v.setSelected(mSelects[mPos]);
	}
	
	private void refreshTitle()
	{
		TextView tv = (TextView)findViewById(R.id.tv_title);
		// Shown 1-based: mPos 0 with 4 URLs gives "1/4". Both views are set because the mode shows
		// only one of them.
		tv.setText(mPos + 1 + "/" + mUrls.length);
		TextView tvNum = (TextView)findViewById(R.id.tv_number);
		tvNum.setText(mPos + 1 + "/" + mUrls.length);
	}
	
	@Override
	public void onBackPressed() {
		back();
    }
	
	/**
	 * In preview mode, flags true,false,true over a,b,c give the path "a,c," with ACTION_CANCEL
	 * and RESULT_OK; viewing mode only finishes.
	 */
	private void back() {
		if(mType == TYPE_PREVIEW) {
			String path = "";
			for(int i = 0;i<mUrls.length;i++) {
				if(mSelects[i]) {
					path += mUrls[i] + ",";
				}
			}
			Intent intent = new Intent();
			intent.putExtra(SysImageActivity.EXTRA_ACTION, SysImageActivity.ACTION_CANCEL);
			intent.putExtra("extra_path", path);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener()
	{

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageSelected(int pos)
		{
			// Keeps mPos on the visible page so save, share and the choice toggle act on it.
			mPos = pos;
			refreshTitle();
			refreshButton();
		}
	};
	
	/**
	 * Adapter image callbacks: save, a plain tap that closes without a result, and share.
	 */
	private ImagesAdapter.DragImageListener mDragImageListener = new ImagesAdapter.DragImageListener() {
		@Override
		public void SaveImage() {
			SavePhoto();
		}

		@Override
		public void ClickImage() {
			finish();
		}

		@Override
		public void ShareImage() {
			shareImage();
		}
	};

	@SuppressLint("NewApi")
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
				{
					back();
				}
				break;
				case R.id.btn_save:
					SavePhoto();
					break;
				// Builds the same comma-joined path as back(), but with ACTION_OK so the caller
				// can tell confirm from cancel.
				case R.id.btn_finish:
				{
					String path = "";
					for(int i = 0;i<mUrls.length;i++) {
						if(mSelects[i]) {
							path += mUrls[i] + ",";
						}
					}
					Intent intent = new Intent();
					intent.putExtra(SysImageActivity.EXTRA_ACTION, SysImageActivity.ACTION_OK);
					intent.putExtra("extra_path", path);
					setResult(RESULT_OK, intent);
					
					finish();	
				}
				break;
				case R.id.btn_choice:
				{
					// Flips the toggle, stores its new state for the current page, then recounts
					// for the finish button.
					v.setSelected(!v.isSelected());
					mSelects[mPos] = v.isSelected();
					refreshFinishButton();
					
				}
				default:
					break;
			}
		}
	};
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void SavePhoto() {
		// Pages are tagged with their URL; if no view carries that tag, nothing is saved.
		DragImageView iv = (DragImageView)mBanSlidViewPager.findViewWithTag(mUrls[mPos]);
		
		if(iv != null) {
			// Needs a decoded bitmap and mounted storage; missing storage shows an error toast.
			if(iv.getSrcBitmap() != null && SystemInfoUtil.isSDCardMounted()) {
				
				// For one manufacturer name, the bitmap goes into the system gallery through
				// MediaStore instead of a file.
				if (Build.MANUFACTURER.contains("Meizu")) {
					MediaStore.Images.Media.insertImage(getContentResolver(), iv.getSrcBitmap(), "", "");
				} else {
					// 保存图片文件的路径
					File file = new File(AppInfoUtil.getAppFilePath(mBaseActivity) + "/renrarix/scjy/images/camera/");
					if (!file.exists()) {
						file.mkdir();
					}
					// 图片文件路径
					mNewFilePath = AppInfoUtil.getAppFilePath(mBaseActivity) + "/renrarix/scjy/images/camera/" + System.currentTimeMillis() + ".jpg";
					File imageFile = new File(mNewFilePath);
					try {
						imageFile.createNewFile();
						FileOutputStream fos = new FileOutputStream(imageFile);
						// JPEG at quality 50; an IOException returns before the scan and the
						// success toast.
						iv.getSrcBitmap().compress(Bitmap.CompressFormat.JPEG, 50, fos);
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
				}

				// API 19 and up scans just the new file; older versions broadcast media-mounted
				// for all external storage to trigger a rescan.
				if (Build.VERSION.SDK_INT >= 19) {
					MediaScannerConnection.scanFile(mBaseActivity, new String[]{mNewFilePath}, null, null);
				} else {
					getBaseContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				}
				
				
				NormalUtil.showToast(mBaseActivity, R.string.view_image_save_successed);
			} else if(!SystemInfoUtil.isSDCardMounted()) {
				NormalUtil.showToast(mBaseActivity, R.string.view_image_sdcard_error);
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void shareImage() {
		//最后的Bitmap
		DragImageView iv = (DragImageView)mBanSlidViewPager.findViewWithTag(mUrls[mPos]);
		// Only a non-null bitmap is handed to the share helper as an image share.
		Bitmap shareBitmap = iv.getSrcBitmap();
		if (shareBitmap != null) {
			uMShareManager.setBitmap(shareBitmap);
			uMShareManager.shareInitialize(this,UmShareManager.SHARE_HTTPIMAGE,null);
		}
	}
	
	
	
	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // Forwards results to the share SDK so its share screens can report back.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);  
    }


    /**
     * 屏幕翻转时友盟作为监听来关闭
     * */
    @Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);  
        // Closes the share UI when the configuration changes, such as on rotation.
        uMShareManager.shareClose();
    }

   
    
    
	
}
