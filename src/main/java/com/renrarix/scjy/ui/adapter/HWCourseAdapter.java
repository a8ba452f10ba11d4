/*
 * Fills a popup list with homework courses and tracks the chosen row by position in mSelected. The
 * chosen row is drawn in blue with its arrow visible. A tap records the position and reports it to
 * OnPopReportTypeListener, but does not redraw, so the highlight appears on the next refresh.
 * Replacing the list clears the selection.
 */
package com.renrarix.scjy.ui.adapter;

import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.homework.CourseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * desc：作业科目选择列表
 */
public class HWCourseAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<CourseEntity> mCourses = new ArrayList<CourseEntity>();
    /**
     * -1 means that nothing is selected. It matches no row index, so every row draws unselected.
     */
    private int mSelected = -1;//选中的科目
    private OnPopReportTypeListener mOnPopReportTypeListener;//回调接口

    public HWCourseAdapter(Context context) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    public void setOnPopReportTypeListener(OnPopReportTypeListener onPopReportTypeListener) {
        mOnPopReportTypeListener = onPopReportTypeListener;
    }

    public void setCourses(List<CourseEntity> courses) {
        mCourses = courses;
        // The old index would point at an unrelated course in the new list, so it is cleared.
        mSelected = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCourses.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_popup_window, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_course);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        CourseEntity item = mCourses.get(position);

        holder.tvName.setText(item.getName());
        holder.tvName.setTextColor(position == mSelected ? mContext.getResources().getColor(R.color.blue_default) : mContext.getResources().getColor(R.color.black));
        // INVISIBLE keeps the arrow's space reserved on unselected rows.
        holder.ivArrow.setVisibility(position == mSelected ? View.VISIBLE : View.INVISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the field changes here. Rows keep their old colours until getView runs
                // again.
                mSelected = position;

                // A listener must be set before any row is tapped, because this call has no null
                // check.
                mOnPopReportTypeListener.OnPopReportType(position);
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        public TextView            tvName;
        public ImageView           ivArrow;

    }

    /**
     * 接口定义
     */
    public interface OnPopReportTypeListener {
        void OnPopReportType(int position);
    }
}
