/*
 * Shows the latest conversations stored locally in LastMessageSet and lets the user filter them
 * through the search field. onCreate loads the list. Each onResume starts a server request for new
 * messages. The base-class callbacks broadcastLastMessageChanged and broadcastHttp reload the list
 * when it changes. Search runs through a handler message delayed by 200 ms, so a burst of
 * keystrokes causes one search. Each search result is cached by its search text, and the cache is
 * cleared whenever the underlying list is reloaded or entries are deleted.
 */
package com.renrarix.scjy.ui.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.message.LastMessageSet;
import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.data.entity.MessageListEntity;
import com.renrarix.scjy.http.request.MessageRequest;
import com.renrarix.scjy.http.response.MessageResponse;
import com.renrarix.scjy.http.response.sp.NoFollowResponse;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.service.MessageService;
import com.renrarix.scjy.ui.adapter.MessageAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 微讯页面
 */
public class MessageActivity extends BaseActivity
{
	
	/**
	 * Handler code that re-runs the search filter against the current text.
	 */
	private static final int MSG_SEARCH_TEXT_CHANGED = 1;
	
	/**
	 * Handler code that scrolls the list to its first row.
	 */
	private static final int MSG_MOVE_TO_FIRST = 2;
	
	private ListView mLvMessage;
	
	private MessageAdapter mMessageAdapter;
	
	/**
	 * Full unfiltered list; the adapter shows either this list or a filtered result built from it.
	 */
	private List<MessageEntity> mMessages = new ArrayList<MessageEntity>();
	
	/*
	 * 记录每次搜索记录
	 */
	private Map<String, List<MessageEntity>> mSearchResult = new HashMap<String, List<MessageEntity>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		initViews();
		// Loads stored messages and schedules a search, so any text already in the search field is
		// applied.
		refreshView();
	}
	
	private void initViews()
	{
		mLvMessage = (ListView) findViewById(R.id.lv_message);
		
		View v = findViewById(R.id.sms_iv_empty);
		mLvMessage.setEmptyView(v);
		
		mMessageAdapter = new MessageAdapter(mBaseActivity);
		mMessageAdapter.setOnMessageOpertionListener(mOnMessageOpertionListener);
		mLvMessage.setAdapter(mMessageAdapter);
		
		/*
		 * 屏蔽输入法
		 */
		mLvMessage.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Touching the list hides the keyboard and makes the search field unfocusable, so
				// it cannot keep focus while the user scrolls. mOnTouchListener makes it focusable
				// again.
				EditText et = (EditText) findViewById(R.id.et_search);
				NormalUtil.hideSoftInput(mBaseActivity, et);
				et.setFocusableInTouchMode(false);
				et.setFocusable(false);
				// Returning false leaves the touch unconsumed, so the list still scrolls and
				// clicks.
				return false;
			}
		});
		
		v = findViewById(R.id.ib_search_clear);
		v.setOnClickListener(mOnClickListener);
		// Hidden until afterTextChanged sees non-empty text.
		v.setVisibility(View.INVISIBLE);
		
		EditText et = (EditText) findViewById(R.id.et_search);
		et.addTextChangedListener(mTextWatcher);
		et.setOnTouchListener(mOnTouchListener);
	}
	
	private void refreshView()
	{
		mMessages = LastMessageSet.getMessageEntitys(mBaseActivity);
		mMessageAdapter.setMessages(mMessages);
		// Cached results were filtered from the previous list, so they are dropped.
		mSearchResult.clear();
		
		/*
		 * 重新加载全部消息后，按当前搜索内容重新搜索一遍
		 */
		mHandler.removeMessages(MSG_SEARCH_TEXT_CHANGED);
		mHandler.sendEmptyMessageDelayed(MSG_SEARCH_TEXT_CHANGED, 200);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		requestMessage();
	}
	
	@Override
	public void onBackPressed()
	{
		/*
		 * 不退出直接返回桌面
		 */
		Intent intent = new Intent();
		// Sends the user to the home screen instead of finishing this activity.
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
	
	private void requestMessage()
	{
		MessageService.mMsgRequesting = true;
		MessageRequest request = new MessageRequest(MessageListEntity.class, this);
		MessageResponse response = new MessageResponse();
		HttpManager.startRequest(this, request, response);
	}
	
	@Override
	protected void broadcastLastMessageChanged(boolean isSetSelection)
	{
		/*
		 * 刷新消息列表，需要时滚动到第一条
		 */
		refreshView();
		if (isSetSelection)
		{
			mHandler.removeMessages(MSG_MOVE_TO_FIRST);
			// Queued after the search message that refreshView scheduled with the same delay, so
			// the scroll applies to the refreshed list.
			mHandler.sendEmptyMessageDelayed(MSG_MOVE_TO_FIRST, 200);
		}
	}
	
	private String getSearchString()
	{
		EditText et = (EditText) findViewById(R.id.et_search);
		return et.getText().toString().trim();
	}
	
	private String getPreSearchString()
	{
		String str = getSearchString();
		// Drops two characters, not one. For example, "abcd" looks up the cached result for "ab".
		// Text of two characters or fewer yields "".
		if (str.length() > 2)
		{
			return str.subSequence(0, str.length() - 2).toString();
		}
		return "";
	}
	
	private void clearSearch()
	{
		EditText et = (EditText) findViewById(R.id.et_search);
		et.setText("");
		
		// Reopens the keyboard so the user can type a new search right away.
		NormalUtil.showSoftInput(mBaseActivity, et);
		
		mHandler.removeMessages(MSG_SEARCH_TEXT_CHANGED);
		// Schedules a search even though the text changed listener also fires, so the full list is
		// restored.
		mHandler.sendEmptyMessageDelayed(MSG_SEARCH_TEXT_CHANGED, 200);
	}
	
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		// Only a successful NoFollowResponse with entity code 0 reloads the list.
		if (response instanceof NoFollowResponse && response.getTaskError() == AsyncTask.TaskError.NONE)
		{
			BaseEntity entity = response.getBaseEntity();
			if (entity.getCode() == 0)
			{
				/*
				 * 刷新整个页面
				 */
				refreshView();
			}
		}
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_SEARCH_TEXT_CHANGED:
				List<MessageEntity> list;
				
				// An empty filter means no search, and the full list is shown.
				String filter = StringUtil.getPatterString(getSearchString());
				/*
				 * 进行搜索
				 */
				if (!StringUtil.isEmpty(filter))
				{
					// The cache is keyed by the trimmed raw text, not by the filter pattern.
					list = mSearchResult.get(getSearchString());
					if (list == null)
					{
						/*
						 * 优先在较短搜索内容的结果中继续筛选
						 */
						list = mSearchResult.get(getPreSearchString());
						if (list != null)
						{
							list = XxtUtil.filterMessages(list, filter);
						}
						else
						{
							list = XxtUtil.filterMessages(mMessages, filter);
						}
						
						// A null result is not cached and is passed to the adapter as is.
						if (list != null)
						{
							mSearchResult.put(getSearchString(), list);
						}
					}
				}
				else
				{
					list = mMessages;
				}
				mMessageAdapter.setMessages(list);
				break;
			case MSG_MOVE_TO_FIRST:
				mLvMessage.setSelection(0);
				break;
		}
	}
	
	private TextWatcher mTextWatcher = new TextWatcher()
	{
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			mHandler.removeMessages(MSG_SEARCH_TEXT_CHANGED);
			mHandler.sendEmptyMessageDelayed(MSG_SEARCH_TEXT_CHANGED, 200);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
			// Once the text is empty, the clear button is hidden and the full list is shown again.
			if (StringUtil.isEmpty(s.toString()))
			{
				findViewById(R.id.ib_search_clear).setVisibility(View.INVISIBLE);
				mHandler.removeMessages(MSG_SEARCH_TEXT_CHANGED);
				mHandler.sendEmptyMessageDelayed(MSG_SEARCH_TEXT_CHANGED, 200);
			}
			if (!StringUtil.isEmpty(s.toString()))
			{
				findViewById(R.id.ib_search_clear).setVisibility(View.VISIBLE);
			}
		}
	};
	
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
	{
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (v.getId())
			{
				case R.id.et_search:
					EditText et = (EditText) findViewById(R.id.et_search);
					// Undoes the focus lock set when the list is touched, so the field can take
					// input.
					et.setFocusableInTouchMode(true);
					et.setFocusable(true);
					break;
			}
			return false;
		}
	};
	
	private MessageAdapter.OnMessageOpertionListener mOnMessageOpertionListener = new MessageAdapter.OnMessageOpertionListener()
	{
		
		@Override
		public void onMessageDeleteAll(List<MessageEntity> msgs)
		{
			// Cached results may still contain the deleted entries.
			mSearchResult.clear();
			List<MessageEntity> msgss = new ArrayList<MessageEntity>();
			
			// Builds a new list without the deleted items instead of changing mMessages in place.
			msgss.addAll(mMessages);
			for (MessageEntity item : msgs)
			{
				msgss.remove(item);
			}
			mMessages = msgss;
		}
		

		@Override
		public void onMessageDeleteSingle(MessageEntity msg)
		{
			mSearchResult.clear();
			// Removes the entry from the full list in place; the displayed list is left to the
			// adapter.
			mMessages.remove(msg);
		}
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.ib_search_clear:
					// Empties the field, reopens the keyboard and restores the full list.
					clearSearch();
					break;
			}
		}
	};
}
