/*
 * Shows a code string from the launching intent as a square QR image under a title, and lets the
 * user save that image to the gallery. initDatas must run before initViews, because the view setup
 * reads the title and code fields it fills. Saving reads the bitmap back from the ImageView. It
 * either inserts it into the system media store or writes it as a JPEG under the app file path. It
 * then asks the media scanner to index it and shows a toast.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.android.AppInfoUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.android.SystemInfoUtil;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.xys.libzxing.zxing.encoding.EncodingUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 显示并保存二维码
 * 
 */
public class PatrolTwoCodeActivity extends BaseActivity
{
	public static final String EXTRA_TITLE_NAME = "extra_title_name";
	public static final String EXTRA_ENTITY = "extra_entity";

	private String mTitleName;
	private String mCode;
	private String mNewFilePath;

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			switch (v.getId())
			{
				case R.id.btn_back: // 点击返回按钮
					finish();
					break;
				case R.id.btn_save: // 保存图片
					SavePhoto();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		// 加载界面资源文件
		setContentView(R.layout.activity_patrol_two_code);

		initDatas();
		initViews();
	}

	/**
	 * 初始化传递数据
	 */
	private void initDatas()
	{
		mTitleName = getIntent().getStringExtra(EXTRA_TITLE_NAME);
		mCode = getIntent().getStringExtra(EXTRA_ENTITY);
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_save);
		v.setOnClickListener(mOnClickListener);

		TextView tv = (TextView) findViewById(R.id.tv_title);

		// An empty or absent title falls back to the default string resource.
		if ( StringUtil.isEmpty(mTitleName) )
		{
			tv.setText(R.string.ac_patrol_two_code);
		}
		else
		{
			tv.setText(mTitleName);
		}

		// The same pixel size is used for width and height, so the QR bitmap is square.
		int width = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size200);
		Bitmap bitmap = EncodingUtils.createQRCode(mCode, width, width, null);
		ImageView iv = (ImageView) findViewById(R.id.iv_photo);
		iv.setImageBitmap(bitmap);
	}

	/**
	 * 设置保存相册
	 */
	@SuppressLint("NewApi")
	private void SavePhoto()
	{
		ImageView iv = (ImageView) findViewById(R.id.iv_photo);
		// The bitmap is read back from the drawable that setImageBitmap installed in initViews, so
		// the saved image is exactly what is displayed.
		Bitmap bm = ((BitmapDrawable) iv.getDrawable()).getBitmap();

		if ( iv != null )
		{
			// Saving needs both a bitmap and mounted storage. If storage is not mounted, an error
			// toast is shown. If storage is mounted but there is no bitmap, nothing happens.
			if ( (bm != null) && SystemInfoUtil.isSDCardMounted() )
			{
				// 魅族特殊处理
				if ( Build.MANUFACTURER.contains("Meizu") )
				{
					// For devices whose manufacturer string matches, the bitmap goes straight into
					// the media store with an empty title and description, and no file is written.
					MediaStore.Images.Media.insertImage(getContentResolver(), bm, "", "");
				}
				else
				{
					File file = new File(AppInfoUtil.getAppFilePath(mBaseActivity) + "/renrarix/scjy/images/camera/");

					if ( !file.exists() )
					{
						file.mkdirs();
					}

					// The file name is the current time in milliseconds plus ".jpg", so each save
					// normally produces a new file rather than overwriting an earlier one.
					mNewFilePath = AppInfoUtil.getAppFilePath(mBaseActivity) + "/renrarix/scjy/images/camera/" + System.currentTimeMillis() + ".jpg";
					File file1 = new File(mNewFilePath);

					try
					{
						file1.createNewFile();
						FileOutputStream fos = new FileOutputStream(file1);

						// The image is written as a JPEG at quality 50.
						bm.compress(Bitmap.CompressFormat.JPEG, 50, fos);

						fos.flush();
						fos.close();
					}
					catch ( IOException e )
					{
						e.printStackTrace();
						// On a write failure the method returns before the scan and the success
						// toast.
						return;
					}
				}

				// On KitKat and later only the single new file is scanned. Older versions
				// broadcast a media-mounted intent for the whole external storage to trigger a
				// rescan.
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
				{
					MediaScannerConnection.scanFile(mBaseActivity, new String[] { mNewFilePath }, null, null);
				}
				else
				{
					getBaseContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				}

				NormalUtil.showToast(mBaseActivity, R.string.view_image_save_successed);
			}
			else if ( !SystemInfoUtil.isSDCardMounted() )
			{
				NormalUtil.showToast(mBaseActivity, R.string.view_image_sdcard_error);
			}
		}
	}
}
