/*
 * Lists patrol records waiting to be uploaded, merging entries from PatrolInfoSet and
 * PatrolInfoResultSet into one adapter list. The "upload all" button moves every entry in the
 * result set into the publish set and then sends one broadcast. The publish-new, complete and
 * delete broadcast hooks each rebuild the list from both stores, so the screen follows changes
 * made elsewhere.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.patrol.PatrolInfoResultSet;
import com.renrarix.scjy.data.database.patrol.PatrolInfoSet;
import com.renrarix.scjy.data.entity.accesscontrol.PatrolInfoEntity;
import com.renrarix.scjy.ui.adapter.PatrolUploadAdapter;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PatrolUploadActivity extends BaseActivity
{
	/**
	 * One list instance is cleared and refilled on each refresh and handed to the adapter again.
	 */
	private List<PatrolInfoEntity>	mPatrols				= new ArrayList<PatrolInfoEntity>();
	private PatrolUploadAdapter 	mPatrolUploadAdapter;

	private View.OnClickListener	mOnClickListener		= new View.OnClickListener()
															{
																@Override
																public void onClick( View v )
																{
																	switch ( v.getId() )
																	{
																		case R.id.btn_back: // 点击返回按钮
																		{
																			finish();
																			break;
																		}
																		case R.id.btn_all_upload: // 全部上传
																		{
																			// Each entry is deleted from the result set and then
																			// re-inserted into the publish set with the same
																			// point ID, batch number, note and photo paths.
																			List <PatrolInfoEntity> patrols = PatrolInfoResultSet.getPatrolInfoEntitys(mBaseActivity);
																			
																			for (PatrolInfoEntity patrolEntity : patrols)
																			{
																				PatrolInfoResultSet.deletePatrolInfo(mBaseActivity, patrolEntity);
																				PatrolInfoSet.insertPublishNew(mBaseActivity, patrolEntity.getPatrolPointID(), patrolEntity.getBatchNumber(),
																						patrolEntity.getNote(), patrolEntity.getPhotoPaths());																				
																			}
																			
																			//发送广播
																			Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, 26));
																			mBaseActivity.sendBroadcast(intent);
																			break;
																		}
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
		setContentView(R.layout.activity_patrol_upload);

		initViews();
		refreshView();
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_all_upload);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.sms_iv_empty);
		ListView lv = (ListView) findViewById(R.id.lv);
		// The empty-state view replaces the list whenever the adapter has no items.
		lv.setEmptyView(v);

		mPatrolUploadAdapter = new PatrolUploadAdapter(mBaseActivity);
		lv.setAdapter(mPatrolUploadAdapter);
	}

	private void refreshView()
	{
		//更新数据
		mPatrols.clear();
		
		// Entries from PatrolInfoSet come first, followed by those from PatrolInfoResultSet.
		List <PatrolInfoEntity> patrolInfoSet = PatrolInfoSet.getPatrolInfoEntitys(mBaseActivity);
		
		for (PatrolInfoEntity item : patrolInfoSet)
		{
			mPatrols.add(item);
		}
		
		List <PatrolInfoEntity> patrolInfoResultSet = PatrolInfoResultSet.getPatrolInfoEntitys(mBaseActivity);
		
		for (PatrolInfoEntity item : patrolInfoResultSet)
		{
			mPatrols.add(item);
		}
		
		// Passes the refilled list to the adapter so the ListView shows the current contents of
		// both stores.
		mPatrolUploadAdapter.setmPatrols(mPatrols);
	}

	/**
	 * Each of the three patrol broadcasts triggers a full reload from both stores.
	 */
	@Override
	protected void broadcastPatrolPublishNew()
	{
		refreshView();
	}

	@Override
	protected void broadcastPatrolPublishNewComplete()
	{
		refreshView();
	}

	@Override
	protected void broadcastPatrolPublishDelete()
	{
		refreshView();
	}
}
