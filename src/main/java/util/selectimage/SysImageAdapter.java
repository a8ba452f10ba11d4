/*
 * Binds a list of SysImageEntity items to a three-column grid of square thumbnails, each with a
 * check overlay for selected entries. The list reference is kept rather than copied, so selection
 * flags changed on those same entities show after notifyDataSetChanged. A ViewHolder stored as the
 * row tag avoids repeated view lookups.
 */
package util.selectimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.entity.sysimage.SysImageEntity;

import java.util.ArrayList;
import java.util.List;

import util.base.MobilePhoneUtil;
import util.image.BitmapDecodeEntity;
import util.widget.DynamicImageView;

public class SysImageAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private List<SysImageEntity> images = new ArrayList<SysImageEntity>();

	public SysImageAdapter(Context context) {
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setImages(List<SysImageEntity> images) {
		this.images = images;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null root drops the layout params declared on the item's root
			// element.
			convertView = layoutInflater.inflate(R.layout.selectimage_item_sysimage, null);
			holder.div = (DynamicImageView) convertView.findViewById(R.id.div);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SysImageEntity item = images.get(position);
		// The square side is a third of the screen width left after five selectimage_size3 gaps;
		// e.g. 1080 px wide with a 10 px dimen gives 1030 / 3 = 343 px.
		int size = MobilePhoneUtil.getScreenWidth(context)
				- context.getResources().getDimensionPixelSize(R.dimen.selectimage_size3) * 5;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size / 3, size / 3);
		holder.div.setLayoutParams(lp);
		holder.div.setImageType(BitmapDecodeEntity.ImageType.CENTER_CROP);
		holder.div.setDefaultSrcResId(R.mipmap.selectimage_bg_sysimage);
		holder.div.requestLocalImage(item.getPath());
		// The check image is cleared for unselected items so a recycled row does not keep a
		// previous item's mark.
		if (item.isSelect()) {
			holder.iv.setImageResource(R.mipmap.selectimage_checked);
		} else {
			holder.iv.setImageBitmap(null);
		}
		return convertView;
	}

	public static class ViewHolder {
		public DynamicImageView div;
		public ImageView iv;
	}
}
