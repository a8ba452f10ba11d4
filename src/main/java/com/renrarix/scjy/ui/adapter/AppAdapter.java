/*
 * Renders a map of app groups as a list with one row per map key, laying each group's apps out
 * four to a sub-row. Keys are sorted on every getView so position n maps to the n-th key in sorted
 * order, while getCount only counts keys. getView clears the reused row, splits the group into
 * chunks of up to four and calls addSubView once per chunk; each filled cell starts an action
 * through startActivityByType using the app's type, value and name. setApps does not refresh the
 * list, so callers must call notifyDataSetChanged themselves.
 */
package com.renrarix.scjy.ui.adapter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.AppEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.account.WebActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppAdapter extends BaseAdapter {

    private Context           mContext;
    private LayoutInflater    mLayoutInflater;
    /**
     * Keys are Strings, so Arrays.sort orders them lexicographically: "10" sorts before "2".
     */
    private Map<String, List<AppEntity>> mApps    = new HashMap<>();


    public AppAdapter(Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's map without refreshing; the list shows the new groups only after the
     * caller notifies it.
     */
    public void setApps(Map<String, List<AppEntity>> apps) {
        mApps = apps;
    }

    @Override
    public int getCount() {
        // Key order does not matter here since only the count is used.
        Object[] key = mApps.keySet().toArray();
        return key.length;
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
            convertView = mLayoutInflater.inflate(R.layout.item_app_group, null);
            holder.llSubApps = (LinearLayout) convertView.findViewById(R.id.ll_sub_apps);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // A recycled row still holds the previous group's sub-rows; without clearing, the new
        // group's sub-rows would be appended after them.
        holder.llSubApps.removeAllViews();

        Object[] key = mApps.keySet().toArray();
        Arrays.sort(key);
        // An empty group yields no sub-rows, leaving the row blank; a key mapped to null would
        // fail at items.size().
        List<AppEntity> items = mApps.get(key[position]);


        // Sub-row count is size / 4 rounded up: 9 apps give 2 + 1 = 3 sub-rows holding 4, 4 and 1
        // apps.
        for (int i = 0; i < items.size() / 4 + (items.size() % 4 > 0 ? 1 : 0); i++) {
            List<AppEntity> apps = new ArrayList<AppEntity>();
            // Copies indices i*4 up to the smaller of size and (i+1)*4, exclusive; for 9 apps and
            // i = 2 only index 8 is taken.
            for (int j = i * 4; j < items.size() && j < (i + 1) * 4; j++) {
                apps.add(items.get(j));
            }

            addSubView(apps, i, holder.llSubApps);
        }

        return convertView;
    }

    /**
     * Same dispatch as in the advertisement adapter, except types 3 and 4 start WebActivity even
     * when value is empty; type 1 still throws NumberFormatException for a non-numeric value.
     */
    public void startActivityByType(int type, String value, String name) {
        Intent intent;
        switch (type) {
            case 1:
                XxtUtil.startActivity(mContext, Integer.parseInt(value));
                break;
            case 3:
                intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("extra_title", name);
                intent.putExtra("extra_url", value +"&token="+ GlobalManager.getToken(mContext));
                mContext.startActivity(intent);
                break;
            case 4:
                intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("extra_title", name);
                intent.putExtra("extra_url", value);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates a four-slot row and fills only the first items.size() slots; the remaining slots
     * keep their layout defaults and get no click listener.
     */
    private void addSubView(final List<AppEntity> items, int row, LinearLayout llSubApps) {
        View v = mLayoutInflater.inflate(R.layout.item_app, null);
        TextView tvApp1 = (TextView) v.findViewById(R.id.tv_app1);
        TextView tvApp2 = (TextView) v.findViewById(R.id.tv_app2);
        TextView tvApp3 = (TextView) v.findViewById(R.id.tv_app3);
        TextView tvApp4 = (TextView) v.findViewById(R.id.tv_app4);
        List<TextView> mTextViews = new ArrayList<>();
        mTextViews.add(tvApp1);
        mTextViews.add(tvApp2);
        mTextViews.add(tvApp3);
        mTextViews.add(tvApp4);

        DynamicImageView divApp1 = (DynamicImageView) v.findViewById(R.id.div_app1);
        DynamicImageView divApp2 = (DynamicImageView) v.findViewById(R.id.div_app2);
        DynamicImageView divApp3 = (DynamicImageView) v.findViewById(R.id.div_app3);
        DynamicImageView divApp4 = (DynamicImageView) v.findViewById(R.id.div_app4);
        List<DynamicImageView> mDivs = new ArrayList<>();
        mDivs.add(divApp1);
        mDivs.add(divApp2);
        mDivs.add(divApp3);
        mDivs.add(divApp4);

        LinearLayout rlApp1 = (LinearLayout) v.findViewById(R.id.rl_app1);
        LinearLayout rlApp2 = (LinearLayout) v.findViewById(R.id.rl_app2);
        LinearLayout rlApp3 = (LinearLayout) v.findViewById(R.id.rl_app3);
        LinearLayout rlApp4 = (LinearLayout) v.findViewById(R.id.rl_app4);
        List<LinearLayout> mRlApps = new ArrayList<>();
        mRlApps.add(rlApp1);
        mRlApps.add(rlApp2);
        mRlApps.add(rlApp3);
        mRlApps.add(rlApp4);

        // items must hold at most four entries, since the slot lists have exactly four elements;
        // getView's chunking keeps it at four or fewer.
        for (int i = 0; i < items.size(); i++) {
            mTextViews.get(i).setText(items.get(i).getName());
            int iconID;
            // Picture ids longer than four characters pass "0" as the last argument to
            // getApplicationIcon, shorter ones pass "".
            if (items.get(i).getPictureID().length() > 4) {
                iconID = XxtUtil.getApplicationIcon(mContext, items.get(i).getPictureID(), "0");
            } else {
                iconID = XxtUtil.getApplicationIcon(mContext, items.get(i).getPictureID(), "");
            }
            mDivs.get(i).setBackgroundResource(iconID);

            // The loop index is copied into a final local so the anonymous listener can capture
            // it.
            final int itemIndex = i;
            mRlApps.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityByType(items.get(itemIndex).getType(), items.get(itemIndex).getValue(), items.get(itemIndex).getName());
                }
            });

        }
        // Each call adds one sub-row, so sub-rows appear in chunk order.
        llSubApps.addView(v);
    }

    public static class ViewHolder {
        public LinearLayout llSubApps;
    }


}
