/*
 * Lists attendance records, one row per AttendRecordEntity, showing the attendance time, a
 * shortened date, the address name and the address. setAttends replaces the list with the caller's
 * own list and refreshes; getView binds each record into a recycled or newly inflated row through
 * the cached holder.
 */
package com.renrarix.scjy.ui.adapter;

import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.register.AttendRecordEntity;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AttendHistoryAdapter extends BaseAdapter {

    private BaseActivity mBaseActivity;
    private LayoutInflater mLayoutInflater;
    /**
     * Replaced as a whole by setAttends; getCount calls size() on it, so it must not be null.
     */
    private List<AttendRecordEntity> mAttends = new ArrayList<AttendRecordEntity>();

    public AttendHistoryAdapter(BaseActivity baseActivity) {
        mBaseActivity = baseActivity;
        mLayoutInflater = (LayoutInflater) mBaseActivity
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    public void setAttends(List<AttendRecordEntity> attends) {
        mAttends = attends;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAttends.size();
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
            convertView = mLayoutInflater.inflate(R.layout.item_attend_history, null);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvAdd = (TextView) convertView.findViewById(R.id.tv_add);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        AttendRecordEntity item = mAttends.get(position);

        holder.tvTime.setText(item.getAttendTime());
        // Keeps the second and third dash-separated parts: "a-b-c" shows as "b-c". Parts after the
        // third are dropped, and a value with fewer than two dashes throws
        // ArrayIndexOutOfBoundsException.
        String date = item.getAttendDate().split("-")[1]+"-"+item.getAttendDate().split("-")[2];
        holder.tvDate.setText(date);
        // The address name goes into tvName and the address itself into tvAdd.
        holder.tvName.setText(item.getUserAddressName());
        holder.tvAdd.setText(item.getUserAddress());

        return convertView;
    }

    public static class ViewHolder {
        public TextView tvTime;
        public TextView tvDate;
        public TextView tvName;
        public TextView tvAdd;
    }

}
