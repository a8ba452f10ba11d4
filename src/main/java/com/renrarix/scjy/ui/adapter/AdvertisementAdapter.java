/*
 * Shows one image row per AdvertisementEntity and opens the advertisement's link on tap. getView
 * resets each row to a placeholder drawable, sizes the image to the screen's width and height, and
 * requests the image URL with the token setting turned off. Clicks always go through
 * startActivityByType with type 4, which opens WebActivity with the advertisement's name as title
 * and its URL unchanged, and does nothing for an empty URL.
 */
package com.renrarix.scjy.ui.adapter;

import android.app.Service;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.homepageinfo.AdvertisementEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.account.WebActivity;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementAdapter extends BaseAdapter {


    private BaseActivity            mBaseActivity;
    /**
     * Replaced as a whole by setAdvertisements, which keeps the caller's list; getCount calls
     * size() on it, so it must not be null.
     */
    private List<AdvertisementEntity> advertisements = new ArrayList<>();
    private LayoutInflater          mLayoutInflater;

    public AdvertisementAdapter(BaseActivity baseActivity) {
        mLayoutInflater = (LayoutInflater) baseActivity
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        mBaseActivity = baseActivity;
    }


    public void setAdvertisements(List<AdvertisementEntity> advertisements) {
        this.advertisements = advertisements;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return advertisements.size();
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
            convertView = mLayoutInflater.inflate(R.layout.item_advertisement, null);
            holder.divImage = (DynamicImageView) convertView.findViewById(R.id.div);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        final AdvertisementEntity item = advertisements.get(position);

        // The placeholder is set before the request so a reused row does not show the previous
        // advertisement's image while the new one loads.
        holder.divImage.setImageResource(R.drawable.bg_gz_img1);
        mBaseActivity.addBroadcastView(holder.divImage);
        holder.divImage.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
        holder.divImage.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
        holder.divImage.setNeedToken(false);
        holder.divImage.requestImage(item.getImageUrl());


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is fixed at 4 here, so only the plain web branch of startActivityByType
                // is reached from a click in this adapter.
                startActivityByType(4, item.getADUrl(), item.getADName());
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        public DynamicImageView      divImage;

    }

    /**
     * Dispatches on type: 1 parses value as an int for XxtUtil.startActivity, so a non-numeric
     * value throws NumberFormatException; 3 and 4 open WebActivity with "extra_title" and
     * "extra_url" extras only when value is not empty; any other type does nothing.
     */
    public void startActivityByType(int type, String value, String name) {
        Intent intent;
        switch (type) {
            case 1:
                XxtUtil.startActivity(mBaseActivity, Integer.parseInt(value));
                break;
            case 4:

                if (!StringUtil.isEmpty(value)) {
                    intent = new Intent(mBaseActivity, WebActivity.class);
                    intent.putExtra("extra_title", name);
                    intent.putExtra("extra_url", value);
                    mBaseActivity.startActivity(intent);
                }
                break;
            case 3:

                if (!StringUtil.isEmpty(value)) {
                    intent = new Intent(mBaseActivity, WebActivity.class);
                    intent.putExtra("extra_title", name);
                    // The token is appended with "&", so value is expected to already carry a
                    // query string: "p?a=1" becomes "p?a=1&token=T" for token T.
                    intent.putExtra("extra_url", value + "&token=" + GlobalManager.getToken(mBaseActivity));
                    mBaseActivity.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
