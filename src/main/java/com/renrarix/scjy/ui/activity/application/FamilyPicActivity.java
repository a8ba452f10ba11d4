/*
 * Shows the user's family photo album from the server. It has a view mode and an edit mode where
 * entries can be renamed, deleted, replaced or added, up to three. getFamilyPhotos starts a
 * request, and broadcastHttp receives the reply, fills the shared mFamilyInfos list and redraws in
 * view mode. In edit mode, a picked local image is stored as the entry's tag id, a path containing
 * ".". Saving copies the typed names and order into the list, uploads those local images one at a
 * time, swaps in the server's tag ids, then submits the whole list. On success it reloads.
 */
package com.renrarix.scjy.ui.activity.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.MessageResultEntity;
import com.renrarix.scjy.data.entity.familyinfo.FamilyInfoEntity;
import com.renrarix.scjy.data.entity.familyinfo.FamilyInfoListEntity;
import com.renrarix.scjy.http.request.familyinfo.GetFamilyPhotosRequest;
import com.renrarix.scjy.http.request.familyinfo.SubmitFamilyPhotosRequest;
import com.renrarix.scjy.http.request.familyinfo.UpdateFamilyPicRequest;
import com.renrarix.scjy.http.response.familyinfo.GetFamilyPhotosResponse;
import com.renrarix.scjy.http.response.familyinfo.SubmitFamilyPhotosResponse;
import com.renrarix.scjy.http.response.familyinfo.UpdateFamilyPicResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.io.BitmapUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.SelectPicActivity;
import com.renrarix.scjy.util.ui.activity.ViewImageActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 家庭相册
 */
public class FamilyPicActivity extends BaseActivity
{
	/**
	 * REQUEST SELECT PIC
	 */
	public static final int REQUEST_SELECT_PHOTO		= 1;
	
	/**
	 * REQUEST REPLACE PHOTO
	 */
	public static final int REQUEST_REPLACE_PHOTO		= 2;
	
	/**
	 * 照片数量
	 */
	private static final int PIC_INFO_COUNT				= 3;
	
	/**
	 * 家庭照片信息
	 */
	private List<FamilyInfoEntity> mFamilyInfos			= new ArrayList<FamilyInfoEntity>();
	
	/**
	 * 是否在编辑状态
	 */
	private boolean mEditting;
	
	/**
	 * 待替换照片的位置
	 */
	private int mKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_pic);
		
		// Views start without content; the rows are only built once the album request answers and
		// broadcastHttp calls refreshView.
		initViews();
		
		getFamilyPhotos();
	}

	/**
	 * 初始化窗体元素
	 */
	private void initViews()
	{
		View view = findViewById(R.id.btn_back);
		view.setOnClickListener(mOnClickListener);
		
		view = findViewById(R.id.btn_edit);
		view.setOnClickListener(mOnClickListener);
		
		view = findViewById(R.id.btn_save);
		view.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * 刷新界面
	 */
	private void refreshView(boolean isEdit)
	{
		// mEditting is set first because the visibility rules below and the choice of rebuild
		// method both read it.
		mEditting = isEdit;
		
		View view = findViewById(R.id.ll_edit);
		view.setVisibility(mEditting ? View.VISIBLE : View.GONE);
		
		view = findViewById(R.id.ll_info);
		// The photo list shows only in view mode and only when there is at least one entry.
		view.setVisibility(!mEditting && mFamilyInfos.size() > 0 ? View.VISIBLE : View.GONE);
		
		view = findViewById(R.id.btn_edit);
		view.setVisibility(mEditting ? View.GONE : View.VISIBLE);
		
		view = findViewById(R.id.btn_save);
		view.setVisibility(mEditting ? View.VISIBLE : View.GONE);
			
		view = findViewById(R.id.iv_empty);
		// Since && binds tighter than ||, the empty placeholder shows only when not editing and
		// the list holds no entries.
		view.setVisibility(mEditting || mFamilyInfos.size() > 0 && mFamilyInfos != null  ? View.GONE : View.VISIBLE);
			
		
		if (mEditting)
		{
			refreshPicInfos();
		}
		else
		{
			refreshFamilyInfos();
		}
	}
	
	/**
	 * 刷新信息
	 */
	private void refreshFamilyInfos()
	{
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_info);
		// DynamicImageViews are unregistered from the activity before their rows are discarded, so
		// the rebuilt rows are the only ones registered.
		clearDynamicImageView(ll);
		ll.removeAllViews();
		
		for (int i = 0; i < mFamilyInfos.size(); i++)
		{
			View v = mLayoutInflater.inflate(R.layout.item_family_pic_info, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			v.setLayoutParams(lp);
			ll.addView(v);
			
			// The tag id here is a server id, so it is turned into a URL through XxtUtil with the
			// arguments shown.
			final String imageUrl = XxtUtil.getImageUrl(mBaseActivity, mFamilyInfos.get(i).getTagId(), 35, false);
			
			DynamicImageView div = (DynamicImageView) v.findViewById(R.id.div_photo);
			// Width and height are both the screen width, so each thumbnail is requested as a
			// square.
			div.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
			div.setThumbnailHeight(NormalUtil.getScreenWidth(mBaseActivity));
			div.setBackgroundResource(R.drawable.bg_album);
			div.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
					// Tapping a photo opens the viewer with just this one URL and a large default
					// image.
					intent.putExtra("extra_urls", imageUrl);
					intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
					mBaseActivity.startActivity(intent);
				}
			});
			// The view is registered with the activity before the image request, matching the
			// removeBroadcastView call in clearDynamicImageView.
			mBaseActivity.addBroadcastView(div);
			div.requestImage(imageUrl);
			
			TextView tv = (TextView) v.findViewById(R.id.tv_name);
			tv.setText(mFamilyInfos.get(i).getFamilyName());
		}
	}
	
	/**
	 * 刷新照片信息
	 */
	private void refreshPicInfos()
	{
		int size10 = getResources().getDimensionPixelSize(R.dimen.size10);
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_edit);
		clearDynamicImageView(ll);
		ll.removeAllViews();
		
		for (int i = 0; i < mFamilyInfos.size(); i++)
		{
			View v = mLayoutInflater.inflate(R.layout.item_family_pic_info_edit, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lp.topMargin = lp.bottomMargin = size10;
			v.setLayoutParams(lp);
			ll.addView(v);
			
			DynamicImageView div = (DynamicImageView) v.findViewById(R.id.div_photo);
			div.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
			div.setThumbnailHeight(NormalUtil.getScreenWidth(mBaseActivity));
			div.setBackgroundResource(R.drawable.bg_album);
			
			mBaseActivity.addBroadcastView(div);
			// A tag id containing "." is a local file path picked in edit mode and not yet
			// uploaded, the same test needUpLoadPicAndPosition uses. It is loaded directly, while
			// server ids are first turned into URLs.
			if (mFamilyInfos.get(i).getTagId().contains("."))
			{
				div.requestImage(mFamilyInfos.get(i).getTagId(), "");
			}
			else 
			{
				final String imageUrl = XxtUtil.getImageUrl(mBaseActivity, mFamilyInfos.get(i).getTagId(), 35, false);
				div.requestImage(imageUrl);
			}
			
			EditText etName = (EditText) v.findViewById(R.id.et_name);
			etName.setText(mFamilyInfos.get(i).getFamilyName());
			
			View vDelete = v.findViewById(R.id.tv_del);
			// The tag holds the row index, so the shared click listener can tell which list entry
			// to delete or replace. Rows are rebuilt after every change, which keeps these indices
			// in line with the list.
			vDelete.setTag(Integer.valueOf(i));
			vDelete.setOnClickListener(mOnClickListener);
			
			View vAdd = v.findViewById(R.id.tv_add);
			vAdd.setTag(Integer.valueOf(i));
			vAdd.setOnClickListener(mOnClickListener);
		}
		
		// The "add" row is appended only below three entries. So ll_edit holds size children when
		// full and size + 1 otherwise, which is why the name loops elsewhere stop one child early
		// unless the list is full.
		if (mFamilyInfos.size() < PIC_INFO_COUNT)
		{
			View v = mLayoutInflater.inflate(R.layout.item_family_pic_info_add, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = size10;
			v.setLayoutParams(lp);
			
			v.setOnClickListener(mAddPicListener);
			
			ll.addView(v);
		}
	}
	
	/**
	 * 清除DynamicImageView
	 * @param vp ViewGroup
	 */
	private void clearDynamicImageView(ViewGroup vp)
	{
		// Walks the tree depth-first, unregistering every DynamicImageView it finds at any depth,
		// then empties the group.
		for(int i = 0; i < vp.getChildCount(); i++)
		{			
			View v = vp.getChildAt(i);
			if(v instanceof DynamicImageView)
			{
				mBaseActivity.removeBroadcastView((DynamicImageView)v);
			}
			else if(v instanceof ViewGroup)
			{
				clearDynamicImageView((ViewGroup)v);
			}
		}

		vp.removeAllViews();	
	}
	
	/**
	 * Edit状态时保存名称和顺序
	 */
	private void setNameAndOrder()
	{
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_edit);
		// The bound skips the trailing "add" row. With 2 entries there are 3 children and i runs 0
		// and 1; with 3 entries there is no add row and all 3 children are read.
		for (int i = 0; i < (mFamilyInfos.size() == PIC_INFO_COUNT ? ll.getChildCount() : ll.getChildCount() - 1); i++)
		{
			EditText et = (EditText) ll.getChildAt(i).findViewById(R.id.et_name);
			// The typed name and on-screen position are written back into the entry. Callers run
			// this before changing the list, because rebuilding the rows would otherwise lose the
			// unsaved text.
			mFamilyInfos.get(i).setFamilyName(et.getText().toString().trim());
			mFamilyInfos.get(i).setPicOrderid(i);
		}
	}

	@Override
	public void onBackPressed()
	{		
		back();
	}
	
	/**
	 * 返回
	 */
	private void back()
	{
		// In edit mode, confirming discards all edits by reloading from the server, whose reply
		// redraws in view mode; cancelling stays in edit mode.
		if(mEditting)
		{	
			DialogInterface.OnClickListener l = new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					getFamilyPhotos();
				}
			};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.msg_alert_title);
			builder.setMessage(R.string.family_pic_exit);
			builder.setNegativeButton(R.string.cancel, null);
			builder.setPositiveButton(R.string.confirm, l);
			builder.create().show();
		}
		else
		{
			finish();
		}
	}
	
	/**
	 * 获取家庭照片
	 */
	private void getFamilyPhotos()
	{
		// The loading view is dismissed in broadcastHttp when the reply arrives.
		showLoadingView();
		
		GetFamilyPhotosRequest request = new GetFamilyPhotosRequest(FamilyInfoListEntity.class, GlobalManager.getToken(mBaseActivity));
		GetFamilyPhotosResponse response = new GetFamilyPhotosResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * 上传家庭照片
	 */
	private void upLoadPic(int position)
	{
		String imagePath = mFamilyInfos.get(position).getTagId();
		
		showLoadingView();
		
		// The local image is compressed first, and the compressed file path is what goes into the
		// upload request.
		String compressFilePath = BitmapUtil.compressBitmap(mBaseActivity, imagePath);
		UpdateFamilyPicRequest request = new UpdateFamilyPicRequest(MessageResultEntity.class, mBaseActivity, compressFilePath, Integer.toString(compressFilePath.length()));
		// The response carries the list position, so the tag id the server returns can be written
		// to the right entry.
		UpdateFamilyPicResponse response = new UpdateFamilyPicResponse(position);
		HttpManager.startRequest(mBaseActivity, request, response);
		
	}
	
	/**
	 * 保存家庭照片信息
	 */
	private void SubmitFamilyPhotos()
	{
		// Builds a JSON array by joining each entry's jsonToString output with commas and trimming
		// the last one. Two entries A and B give "A,B," then "A,B" then "[A,B]"; an empty list
		// gives "[]".
		String json = "";
		String outPutJson = "";
		for(int i=0;i<mFamilyInfos.size();i++)
		{					
			try
			{
				outPutJson = mFamilyInfos.get(i).jsonToString();
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			json += outPutJson +",";
		}
		
		json = StringUtil.isEmpty(json) ? json : json.substring(0, json.length() - ",".length());
		json = "[" + json +"]";
		SubmitFamilyPhotosRequest request = new SubmitFamilyPhotosRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), json);
		SubmitFamilyPhotosResponse response = new SubmitFamilyPhotosResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	private View.OnClickListener mAddPicListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Names are saved before leaving, because the rows are rebuilt when the picked image
			// returns.
			setNameAndOrder();
			Intent intent = new Intent(mBaseActivity, SelectPicActivity.class);
			intent.putExtra("extra_count", 1);
			intent.putExtra("extra_crop", false);
			startActivityForResult(intent, REQUEST_SELECT_PHOTO);
		}
		
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int index = -1;
			switch (v.getId())
			{
				case R.id.btn_back:
					back();
					break;
					
				case R.id.btn_edit:
					refreshView(true);
					break;
					
				case R.id.tv_del:
					// Typed names are kept before the row is removed; refreshPicInfos then re-tags
					// the remaining rows with their new indices.
					setNameAndOrder();
					index = ((Integer)v.getTag()).intValue();
					mFamilyInfos.remove(index);
					refreshPicInfos();
					break;
					
				case R.id.tv_add:
					setNameAndOrder();
					Intent intent = new Intent(mBaseActivity, SelectPicActivity.class);
					intent.putExtra("extra_count", 1);
					intent.putExtra("extra_crop", false);
					startActivityForResult(intent, REQUEST_REPLACE_PHOTO);
					// The selection result arrives later through onActivityResult, so mKey is set
					// in time for it to pick the entry to replace.
					mKey = (Integer)v.getTag();
					break;
					
				case R.id.btn_save:
					saveInfo();
					// The keyboard is hidden for each name field, skipping the add row the same
					// way setNameAndOrder does.
					LinearLayout ll = (LinearLayout) findViewById(R.id.ll_edit);
					for (int i = 0; i < (mFamilyInfos.size() == PIC_INFO_COUNT ? ll.getChildCount() : ll.getChildCount() - 1); i++)
					{
						EditText et = (EditText) ll.getChildAt(i).findViewById(R.id.et_name);
						NormalUtil.hideSoftInput(mBaseActivity, et);
					}
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			String path = "";
			switch (requestCode)
			{
				// A new entry gets the local path as its tag id and no name yet. Only the edit
				// rows are rebuilt, so the screen stays in edit mode.
				case REQUEST_SELECT_PHOTO:
					path = data.getStringExtra("extra_path");
					FamilyInfoEntity info = new FamilyInfoEntity();
					info.setTagId(path);
					mFamilyInfos.add(info);
					refreshPicInfos();
					break;
					
				case REQUEST_REPLACE_PHOTO:
					path = data.getStringExtra("extra_path");
					// The chosen entry keeps its name and order and only its tag id becomes the
					// new local path, so it will be uploaded on save.
					FamilyInfoEntity family = mFamilyInfos.get(mKey);
					family.setTagId(path);
					mFamilyInfos.set(mKey, family);
					refreshPicInfos();
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * 侦听接收现网广播
	 */
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetFamilyPhotosResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				FamilyInfoListEntity familyInfoList = (FamilyInfoListEntity)response.getBaseEntity();
				// Only code 0 replaces the list; a non-zero code leaves the list and views
				// unchanged.
				if (familyInfoList.getCode() == 0)
				{
					mFamilyInfos.clear();
					mFamilyInfos.addAll(familyInfoList.getFamilyInfos());
					refreshView(false);
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
		else if (response instanceof UpdateFamilyPicResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				MessageResultEntity entity = (MessageResultEntity) response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					UpdateFamilyPicResponse updateFamilyPic = (UpdateFamilyPicResponse)response;
					// After the server tag id is stored, the next entry still holding a local path
					// is uploaded. The early return keeps the loading view up across this chain,
					// and once none remain the list is submitted.
					mFamilyInfos.get(updateFamilyPic.getPicPosition()).setTagId(entity.getTagID());
					if (needUpLoadPicAndPosition() >= 0)
					{
						upLoadPic(needUpLoadPicAndPosition());
						return;
					}
					else
					{
						SubmitFamilyPhotos();
					}
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
		else if (response instanceof SubmitFamilyPhotosResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					// On a successful save, edit mode ends and the album is reloaded, and that
					// reply redraws in view mode.
					mEditting = false;
					getFamilyPhotos();
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
	}	
	
	/**
	 * 照片命名是否为空
	 */
	private boolean nameIsEmpty()
	{
		// A true result means some row's trimmed name is empty; it returns at the first empty one
		// found.
		boolean result = true;
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_edit);
		View v = null;
		EditText et = null;
		// Both branches read the same rows as setNameAndOrder: all children when the list is full,
		// otherwise all but the trailing add row.
		if (mFamilyInfos.size() == PIC_INFO_COUNT)
		{
			for (int i = 0; i < ll.getChildCount(); i++)
			{
				v = ll.getChildAt(i);
				et = (EditText) v.findViewById(R.id.et_name);
				if (StringUtil.isEmpty(et.getText().toString().trim()))
				{
					return result;
				}
			}
		}
		else
		{
			for (int i = 0; i < ll.getChildCount() - 1; i++)
			{
				v = ll.getChildAt(i);
				et = (EditText) v.findViewById(R.id.et_name);
				if (StringUtil.isEmpty(et.getText().toString().trim()))
				{
					return result;
				}
			}
		}
		return !result;
	}

	/**
	 * 保存信息
	 * 1. 照片名称为空 --- 提示用户
	 * 2. 将所有相片的名称和顺序赋值给mFamilyInfos的对应的position
	 * 3. 上传有照片没有tagid的相片 ---- 服务器返回tagid后赋值给mFamilyInfos的对应的position
	 * 4. 将关联信息保存至服务器
	 * 
	 */
	private void saveInfo()
	{
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_edit);
		// Nothing is saved or uploaded while any name is blank; the dialog only informs the user
		// and the screen stays in edit mode.
		if (nameIsEmpty())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.msg_alert_title);
			builder.setMessage(R.string.family_pic_name_empty);
			builder.setPositiveButton(R.string.confirm, null);
			builder.create().show();	
		}
		else
		{
			setNameAndOrder();
			// Starts the upload chain at the first local image; broadcastHttp continues it until
			// submission.
			if (needUpLoadPicAndPosition() >= 0)
			{
				upLoadPic(needUpLoadPicAndPosition());
			}
			else
			{
				SubmitFamilyPhotos();
			}
		}
	}
	
	/**
	 * 判断mFamilyInfos中的items的tagid中是否是有.的底层路径,即本地图片未上传至服务器
	 * @return 第一张需上传照片的位置,没有则返回-1
	 */
	private int needUpLoadPicAndPosition()
	{
		// Returns the index of the first entry whose tag id contains ".", that is the first local
		// image still to upload, or -1 when there is none.
		if (mFamilyInfos.size() > 0 || mFamilyInfos != null)
		{			
			for (int i = 0; i < mFamilyInfos.size(); i++)
			{
				if (mFamilyInfos.get(i).getTagId().contains("."))
				{
					return i;
				}
			}
			return -1;
		}
		else return -1;
	}
}
