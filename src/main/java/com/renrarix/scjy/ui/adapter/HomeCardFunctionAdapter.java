package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.homepageinfo.HomeCardFunctionEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.account.WebActivity;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeCardFunctionAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private BaseActivity mBaseActivity;
	private List<HomeCardFunctionEntity> mCardFunctions = new ArrayList<HomeCardFunctionEntity>();;
	
	public HomeCardFunctionAdapter(BaseActivity baseActivity) {
		mLayoutInflater = (LayoutInflater)baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBaseActivity = baseActivity;
	}
	
	public void setCardFunctions(List<HomeCardFunctionEntity> cardFunctions) {
		mCardFunctions = cardFunctions;
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mCardFunctions.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			ViewHolder holder = new ViewHolder();

			convertView = mLayoutInflater.inflate(R.layout.item_home_card_function, null);
			holder.divLogo = (DynamicImageView)convertView.findViewById(R.id.div_logo);
			holder.divImage = (DynamicImageView)convertView.findViewById(R.id.div_image);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tvDate = (TextView)convertView.findViewById(R.id.tv_date);
			holder.tvContent = (TextView)convertView.findViewById(R.id.tv_content);
			holder.tvMemo = (TextView)convertView.findViewById(R.id.tv_memo);
			
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder)convertView.getTag();

		final HomeCardFunctionEntity item = mCardFunctions.get(position);

		int iconID;
		//logo长度超过4位时，以"0"为参数取图标
		if(item.getFunctionLogo().length() > 4){
			iconID = XxtUtil.getCardFunctionIcon(item.getFunctionLogo(),"0");
		}else {
			iconID = XxtUtil.getCardFunctionIcon(item.getFunctionLogo(),"");
		}
		holder.divLogo.setBackgroundResource(iconID);
		
		holder.tvName.setText(item.getFunctionName());
		holder.tvDate.setText(item.getFunctionCreateDate());
		
		if(StringUtil.isEmpty(item.getFunctionImage())){
			holder.divImage.setVisibility(View.GONE);
		}else{
			holder.divImage.setVisibility(View.VISIBLE);
			holder.divImage.setImageResource(R.drawable.bg_default_img);
			holder.divImage.setDefaultSrcResId(R.drawable.bg_default_img);
			holder.divImage.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
			holder.divImage.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
			mBaseActivity.addBroadcastView(holder.divImage);
			holder.divImage.setNeedToken(false);
			holder.divImage.requestImage(item.getFunctionImage());
		}
		
		holder.tvContent.setText(item.getFunctionTitle());
		
		holder.tvMemo.setVisibility(StringUtil.isEmpty(item.getFunctionMemo()) ? View.GONE : View.VISIBLE);
		holder.tvMemo.setText(item.getFunctionMemo());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityByType(item.getFunctionType(), item.getFunctionValue(), item.getFunctionName());
			}
		});
				
		return convertView;
	}

	/**
	 * 根据条目事件类型与目标值跳转到指定页面
	 *
	 * @param type  类型type（功能模块|网页）
	 * @param key   类型key
	 * @param functionName  页面标题
	 */
	public void startActivityByType(int type, String key, String functionName) {
		switch (type) {
			case 1:
				XxtUtil.startActivity(mBaseActivity, Integer.parseInt(key));
				break;
			case 3:
				Intent intent3 = new Intent(mBaseActivity, WebActivity.class);
				intent3.putExtra("extra_title", functionName);
				intent3.putExtra("extra_url", key + "&token=" + GlobalManager.getToken(mBaseActivity));
				mBaseActivity.startActivity(intent3);
				break;
			case 4:
				Intent intent4 = new Intent(mBaseActivity, WebActivity.class);
				intent4.putExtra("extra_title", functionName);
				intent4.putExtra("extra_url", key);
				mBaseActivity.startActivity(intent4);
				break;
			default:
				break;
		}
	}

	public static class ViewHolder {
		public DynamicImageView divLogo;
		public DynamicImageView divImage;
		public TextView tvName;
		public TextView tvDate;
		public TextView tvContent;
		public TextView tvMemo;
	}
}
