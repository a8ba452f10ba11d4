/*
 * Shows the classes for the class-circle picker with unread counts. Each class entity's isCheck
 * flag marks the one current selection. A tap clears that flag on every entity in the list, sets
 * it on the tapped one and passes the entity to OnPopReportTypeListener. The adapter does not
 * redraw after a tap, so the highlight and arrow change only when the owner calls setClasses or
 * otherwise refreshes.
 */
package com.renrarix.scjy.ui.adapter;

import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.gradezone.GZClassEntity;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * desc：班级圈班级选择列表（带未读数）
 */
public class GZClassesAdapter extends BaseAdapter {

    private BaseActivity mBaseActivity;
    private LayoutInflater mLayoutInflater;
    private List<GZClassEntity> mClasses = new ArrayList<GZClassEntity>();
    /**
     * Optional. A null listener still lets a tap move the selection flag.
     */
    private OnPopReportTypeListener mOnPopReportTypeListener;//回调接口

    public GZClassesAdapter(BaseActivity baseActivity) {
        mBaseActivity = baseActivity;
        mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnPopReportTypeListener(OnPopReportTypeListener onPopReportTypeListener) {
        mOnPopReportTypeListener = onPopReportTypeListener;
    }

    /**
     * Selection is not reset here. It comes from whatever isCheck values the new entities already
     * carry.
     */
    public void setClasses(List<GZClassEntity> classes) {
        mClasses = classes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mClasses.size();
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

        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_gz_classes, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_course);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        final GZClassEntity item = mClasses.get(position);

        holder.tvName.setText(item.getClassName());
        // The selected class is drawn in blue and the others in black.
        holder.tvName.setTextColor(item.isCheck() ? mBaseActivity.getResources().getColor(R.color.blue_default) : mBaseActivity.getResources().getColor(R.color.black));
        // The badge is hidden when the count is 0 or less, but its text is always set. For
        // example, 3 shows "3", and 0 sets "0" on a hidden view.
        holder.tvCount.setVisibility(item.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        holder.tvCount.setText("" + item.getUnreadCount());
        // Uses INVISIBLE rather than GONE, so the arrow keeps its space and the name does not
        // shift when the selection moves.
        holder.ivArrow.setVisibility(item.isCheck() ? View.VISIBLE : View.INVISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing every flag first keeps at most one class checked, even if the list
                // arrived with several checked.
                for (GZClassEntity entity : mClasses) {
                    entity.setCheck(false);
                }
                item.setCheck(true);

                if (mOnPopReportTypeListener != null) {
                    mOnPopReportTypeListener.OnPopReportType(item);
                }
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        public TextView            tvName;
        public TextView            tvCount;
        public ImageView           ivArrow;
    }

    /**
     * 接口定义
     */
    public interface OnPopReportTypeListener {
        void OnPopReportType(GZClassEntity gZClassEntity);
    }
}
