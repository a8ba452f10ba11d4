/*
 * Shows the images of the album passed in the intent as a grid, lets the user toggle a selection
 * up to a limit, and returns the chosen paths to the caller as one comma-joined string plus an
 * action code. The selection is held in three places that every handler keeps in step: each image
 * entity's select flag, mChooseCount and mPaths. Preview sends the current paths to
 * ViewImageActivity. When it returns, the selection is either rebuilt from the paths it sends back
 * or those paths are passed straight on to the caller.
 */
package com.renrarix.scjy.util.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.entity.sysimage.AlbumEntity;
import com.renrarix.scjy.util.entity.sysimage.SysImageEntity;
import com.renrarix.scjy.util.io.FileUtil;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.ui.adapter.SysImageAdapter;

import java.util.ArrayList;

/**
 * 系统相册
 * @ClassName SysImageActivity
 */
public class SysImageActivity extends BaseActivity
{
	public static final String EXTRA_ALBUM = "extra_album";
	
	public static final String EXTRA_ACTION = "extra_action";
	
	public static final int ACTION_CANCEL = 1;
	
	public static final int ACTION_OK = 2;
	/**图片预览的requestcode*/
	private static final int REQUEST_PIC = 1;

	/** 照片数量 */
	private int mPhotoCount;
	
	/** 选中数量 */
	private int mChooseCount;

	private AlbumEntity mAlbum;

	private SysImageAdapter mSysImageAdapter;
	
	private ArrayList<String> mPaths = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_image);
		
		// initData must run before initViews, because the adapter is filled from mAlbum's images.
		initData();
		initViews();
		
		refreshButtons();
	}

	private void initData()
	{
		// With no count extra the limit is 1, which puts the screen in single-choice mode.
		mPhotoCount = getIntent().getIntExtra("extra_count", 1);
		mAlbum = (AlbumEntity)getIntent().getExtras().get(EXTRA_ALBUM);
	}
	
	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);
		
		v = findViewById(R.id.btn_cancel);
		v.setOnClickListener(mOnClickListener);
		
		v = findViewById(R.id.btn_preview);
		v.setOnClickListener(mOnClickListener);
		
		Button btn = (Button)findViewById(R.id.btn_finish);
		btn.setOnClickListener(mOnClickListener);

		GridView gv = (GridView)findViewById(R.id.gv);
		// A fully transparent selector hides the grid's default press highlight.
		gv.setSelector(new ColorDrawable(0));
		mSysImageAdapter = new SysImageAdapter(this);
		mSysImageAdapter.setImages(mAlbum.getImages());
		gv.setAdapter(mSysImageAdapter);
		gv.setOnItemClickListener(mOnItemClickListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK)
		{	
			if(requestCode == REQUEST_PIC) {
				// A missing action counts as cancel, meaning the user left preview and the
				// selection it returned is kept.
				int action = data.getIntExtra(EXTRA_ACTION, ACTION_CANCEL);
				
				String paths = data.getStringExtra("extra_path");
				
				if(action == ACTION_CANCEL) {
					// All three selection stores are reset and rebuilt from the returned list.
					// Empty pieces, such as the one after the trailing comma in "a,b,", are
					// skipped.
					mChooseCount = 0;
					mPaths.clear();
					mAlbum.clearSelected();
					String []strs = paths.split("\\,");
					for(String string : strs) {
						if(!StringUtil.isEmpty(string)) {
							mPaths.add(string);
							mChooseCount += 1;
							mAlbum.setSelected(string);
						}
					}
					
					refreshButtons();
					mSysImageAdapter.notifyDataSetChanged();
				} else {
					
					// Any other action forwards the returned paths to the caller as a finished
					// pick.
					Intent intent = new Intent();
					intent.putExtra(EXTRA_ACTION, ACTION_OK);
					intent.putExtra("extra_path", paths);
					setResult(RESULT_OK, intent);
					finish();
				}
				

			}
		}
		
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			SysImageEntity sysImage = (SysImageEntity)parent.getItemAtPosition(position);
			
			
			// In single-choice mode, tapping an unselected image first clears every selection, so
			// the toggle below leaves exactly one image chosen.
			if(mPhotoCount == 1 && !sysImage.isSelect()) {
				for(SysImageEntity item : mAlbum.getImages()) {
					item.setSelect(false);
					mChooseCount = 0;
					mPaths.clear();
				}
			}
			
			// The limit is checked only when selecting. For example, with a limit of 3 and 3
			// already chosen, tapping a fourth image shows the toast and changes nothing.
			if (!sysImage.isSelect() && mChooseCount >= mPhotoCount && mPhotoCount != 1)
			{
				String str = getString(R.string.pic_mun_error, mPhotoCount);
				NormalUtil.showToast(mBaseActivity, str);
				return;
			}

			boolean select = !sysImage.isSelect();
			sysImage.setSelect(select);
			// The count moves by one in the direction of the new state.
			mChooseCount += sysImage.isSelect() ? 1 : -1;

			mSysImageAdapter.notifyDataSetChanged();
			
			if(sysImage.isSelect()) {
				mPaths.add(sysImage.getPath());
				
			} else {
				mPaths.remove(sysImage.getPath());
			}

			refreshButtons();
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
					// Back finishes without setting a result, so the caller receives the default
					// cancelled result.
					finish();	
				}
				break;
				
				case R.id.btn_cancel:
				{
					// Cancel still reports RESULT_OK but carries ACTION_CANCEL, so the caller can
					// tell it apart from a finished pick.
					Intent intent = new Intent();
					intent.putExtra(EXTRA_ACTION, ACTION_CANCEL);
					setResult(RESULT_OK, intent);
					
					finish();
				}
				break;
				
				case R.id.btn_preview:
				{
					// Paths are joined with a trailing comma, for example "a,b,", the same format
					// that onActivityResult splits.
					String urls = "";
					for(String item : mPaths) {
						urls += item + ",";
					}
					Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
					intent.putExtra(ViewImageActivity.EXTRA_URLS, urls);
					intent.putExtra(ViewImageActivity.EXTRA_DEFAULT_RESID, R.drawable.ic_default_big_img);
					intent.putExtra(ViewImageActivity.EXTRA_TYPE, ViewImageActivity.TYPE_PREVIEW);
					
					startActivityForResult(intent, REQUEST_PIC);
				}
				break;

				case R.id.btn_finish:
				{
					String path = "";
					boolean isLost = false;
					// Files that FileUtil.isEmptyFile flags are dropped. If some remain, the user
					// is warned and the rest are returned. If none remain, an error toast is shown
					// and the screen stays open.
					for(String s : mPaths ) {
						if(FileUtil.isEmptyFile(s)) {
							isLost = true;
						} else {
							path += s + ",";
						}
					}
					
					if(!StringUtil.isEmpty(path)) {
						if(isLost) {
							NormalUtil.showToast(mBaseActivity, R.string.pic_file_exist_broken);
						}
						Intent intent = new Intent();
						intent.putExtra(EXTRA_ACTION, ACTION_OK);
						intent.putExtra("extra_path", path);
						setResult(RESULT_OK, intent);
						
						finish();
					} else {

						NormalUtil.showToast(mBaseActivity, R.string.pic_file_broken);
					}
						
				}
				break;
				
				default:
					break;
			}
		}
	};
	
	private void refreshButtons()
	{
		Button btn = (Button)findViewById(R.id.btn_finish);
		// Finish and preview are both disabled at zero chosen. The finish label shows the count,
		// with its own wording in single-choice mode.
		btn.setEnabled(mChooseCount > 0);
		btn.setTextColor(mChooseCount > 0 ? mBaseActivity.getResources().getColor(R.color.white) : mBaseActivity.getResources().getColor(R.color.img_preview));
		String str = getString(mPhotoCount == 1 ? R.string.pic_selected_single : R.string.pic_selected, mChooseCount);
		btn.setText(str);
		
		btn = (Button)findViewById(R.id.btn_preview);
		btn.setEnabled(mChooseCount > 0);
		// The enabled preview colour depends on XxtUtil.isKindergarten.
		if(XxtUtil.isKindergarten(mBaseActivity)) {
			btn.setTextColor(mChooseCount > 0 ? mBaseActivity.getResources().getColor(R.color.orange_default) : mBaseActivity.getResources().getColor(R.color.img_preview));
		} else {
			btn.setTextColor(mChooseCount > 0 ? mBaseActivity.getResources().getColor(R.color.blue_default) : mBaseActivity.getResources().getColor(R.color.img_preview));
		}
		
	}

}
