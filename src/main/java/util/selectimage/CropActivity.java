/*
 * Shows the image at the path given in the intent in a CropImageView, with a CropOperateView
 * overlay for choosing the crop area, and returns the cropped file's path. The two views talk only
 * through this activity: the image view reports its bitmap size to the overlay, and the overlay
 * sends image and view corner points back for the image view to redraw. Complete reads the
 * overlay's start and end points, gets the cropped file path from the image view and finishes with
 * RESULT_OK; cancel finishes without a result.
 */
package util.selectimage;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renrarix.scjy.R;

import util.baseui.BaseActivity;

public class CropActivity extends BaseActivity
{
	public static final String TAG = "CropActivity";
	
	public static final String EXTRA_PATH = "extra_path";
	
	private String path = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
							WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.selectimage_activity_crop);
		
		initDatas();
		initViews();
	}

	private void initDatas()
	{
		path = getIntent().getStringExtra(EXTRA_PATH);
	}
	
	private void initViews()
	{		
		View viewInclude = findViewById(R.id.btn_complete);
		viewInclude.setOnClickListener(onClickListener);
		
		viewInclude = findViewById(R.id.btn_cancel);
		viewInclude.setOnClickListener(onClickListener);
		
		viewInclude = findViewById(R.id.btn_rotate);
		viewInclude.setOnClickListener(onClickListener);
		
		CropImageView civ = (CropImageView) findViewById(R.id.civ);
		civ.setThumbnailWidth(4000);
		civ.setThumbnailHeight(4000);
		civ.setBitmapSizeListener(bitmapSizeListener);
		civ.setScaleTypes(ImageView.ScaleType.FIT_CENTER);
		civ.requestLocalImage(path);
		
		CropOperateView cov = (CropOperateView) findViewById(R.id.cov);
		cov.setCropOperateListener(cropOperateListener);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		CropOperateView cov = (CropOperateView) findViewById(R.id.cov);
		// Bitmap refresh on the overlay is switched off while paused and switched on again only by
		// the rotate button.
		cov.setCanRefreshBitmap(false);
	}
	
	private CropImageView.BitmapSizeListener bitmapSizeListener = new CropImageView.BitmapSizeListener()
	{		
		@Override
		public void notifyBitmapSize(int imageWidth, int imageHeight)
		{
			CropOperateView cov = (CropOperateView) findViewById(R.id.cov);
			cov.setBitmapSize(imageWidth, imageHeight);
		}
	};
	
	private CropOperateView.CropOperateListener cropOperateListener = new CropOperateView.CropOperateListener() 
	{
		@Override
		public void notifyImageViewChanged(PointF imageStartPoint, PointF imageEndPoint, PointF viewStartPoint, PointF viewEndPoint) 
		{
			CropImageView civ = (CropImageView) findViewById(R.id.civ);
			civ.refreshRect(imageStartPoint, imageEndPoint, viewStartPoint, viewEndPoint);
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v.getId() == R.id.btn_complete)
			{	
				CropOperateView cov = (CropOperateView) findViewById(R.id.cov);
				// The overlay's touch flag gates both complete and rotate; complete clears it
				// before cropping, so a second tap while the crop runs returns here.
				if(cov.isTouchEnable() == false)
				{
					return;
				}
				cov.setTouchEnable(false);
				
				CropImageView civ = (CropImageView) findViewById(R.id.civ);
				// The crop area is the overlay's start and end points, which the image view turns
				// into a cropped file and returns as a path.
				String cropPath = civ.getCropImageFilePath(cov.getStartPoint(), cov.getEndPoint());
				
				Intent intent = new Intent();
				intent.putExtra(EXTRA_PATH, cropPath);
				setResult(RESULT_OK, intent);
				finish();
				
			}else if(v.getId() == R.id.btn_cancel)
			{
				finish();
			}else if(v.getId() == R.id.btn_rotate)
			{
				CropOperateView cov = (CropOperateView) findViewById(R.id.cov);
				if(cov.isTouchEnable() == false)
				{
					return;
				}
				// Refresh is enabled before rotating so the overlay can take the rotated bitmap's
				// new size from the size listener.
				cov.setCanRefreshBitmap(true);
				
				CropImageView civ = (CropImageView) findViewById(R.id.civ);
				civ.rotateBitmap();
			}
		}
	};

	@Override
	protected String getHttpCallbackTag()
	{
		return TAG;
	}
	
}
