/*
 * Backs a list of stored accounts, one row per HHAccountEntity, each showing an avatar, the
 * account name and the school code. The row whose school code and account name match the values
 * saved in ShareManager is treated as the current account: it shows the state icon outside edit
 * mode, never shows the delete icon, and ignores clicks. Tapping any other row either asks to
 * delete it (edit mode, through showDelDialog) or shows a loading view and starts a
 * GetSchoolServerInfoRequest for that account. setAccounts and setEdit both refresh the list after
 * changing state.
 */
package com.renrarix.scjy.ui.adapter;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.HHAccountSet;
import com.renrarix.scjy.data.entity.HHAccountEntity;
import com.renrarix.scjy.data.entity.ServerInfoEntity;
import com.renrarix.scjy.http.request.GetSchoolServerInfoRequest;
import com.renrarix.scjy.http.response.GetSchoolServerInfoResponse;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * desc：账号切换
 */
public class AccountSwitchAdapter extends BaseAdapter {

    private BaseActivity                    mBaseActivity;
    /**
     * Replaced as a whole by setAccounts, which keeps the caller's list itself, so removals in
     * showDelDialog change that same list; getCount calls size() on it, so it must not be null.
     */
    private List<HHAccountEntity>           mAccounts = new ArrayList<HHAccountEntity>();
    private LayoutInflater                  mLayoutInflater;
    /**
     * When true the list is in delete mode: rows other than the current account show the delete
     * icon, and a click asks to delete instead of switching.
     */
    private boolean                         mEdit;

    public AccountSwitchAdapter(BaseActivity baseActivity) {
        mBaseActivity = baseActivity;
        mLayoutInflater = (LayoutInflater) mBaseActivity
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    public void setAccounts(List<HHAccountEntity> account) {
        mAccounts = account;
        notifyDataSetChanged();
    }

    public void setEdit(boolean edit){
        mEdit = edit;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAccounts.size();
    }

    /**
     * Rows are not exposed through the adapter: every position yields null here and 0 from
     * getItemId.
     */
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

        // A row is inflated only when no recycled view is offered; the holder caches its child
        // views so a reused row only needs the new data bound below.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_account, null);
            holder.divAvatar = (DynamicImageView) convertView.findViewById(R.id.div_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvCode = (TextView) convertView.findViewById(R.id.tv_code);
            holder.ivState = (ImageView) convertView.findViewById(R.id.iv_state);
            holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_del);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        final HHAccountEntity item = mAccounts.get(position);

        String url = XxtUtil.getAvatarUrl(mBaseActivity, item.getSn(), true);
        mBaseActivity.addBroadcastView(holder.divAvatar);
        // The default avatar is set both as the shown image and as the fallback before the URL
        // request, so a recycled row does not keep the previous account's picture while the new
        // one loads.
        int resId = XxtUtil.getDefaultAvatarResid(mBaseActivity, item.getSn());
        holder.divAvatar.setImageResource(resId);
        holder.divAvatar.setDefaultSrcResId(resId);
        holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
        holder.divAvatar.requestImage(url);

        holder.tvName.setText(item.getAccountName());
        holder.tvCode.setText(item.getSchoolCode());

        // For saved school code "A" and user id "u", the row A/u shows the state icon only when
        // mEdit is false; every row hides it in edit mode.
        holder.ivState.setVisibility(((item.getSchoolCode()).equals(ShareManager.getUserSchoolCode(mBaseActivity))&&item.getAccountName().equals(ShareManager.getUserId(mBaseActivity)) && !mEdit) ? View.VISIBLE : View.GONE);
        // The delete icon appears only when mEdit is true and the row is not the current account,
        // so the active account can never be deleted from here.
        holder.ivDel.setVisibility(((item.getSchoolCode()).equals(ShareManager.getUserSchoolCode(mBaseActivity))&&item.getAccountName().equals(ShareManager.getUserId(mBaseActivity)) || !mEdit) ? View.GONE : View.VISIBLE);

        // A new listener is attached on every bind so that it captures this position's item rather
        // than one from an earlier use of the recycled view.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both school code and account name must match; the same account name under
                // another school code is still a switch target.
                if (item.getSchoolCode().equals(ShareManager.getUserSchoolCode(mBaseActivity))
                        && item.getAccountName().equals(ShareManager.getUserId(mBaseActivity))) {
                    // 当前账号，不做任何响应
                } else {
                    if (mEdit) {
                        showDelDialog(item);
                    } else {
                        // The response is filled with the target account's school code, name,
                        // password and the switch type before the request starts, so the reply
                        // handler has the credentials to act on.
                        mBaseActivity.showLoadingView();
                        GetSchoolServerInfoRequest request = new GetSchoolServerInfoRequest(
                                ServerInfoEntity.class, item.getSchoolCode());
                        GetSchoolServerInfoResponse response = new GetSchoolServerInfoResponse();
                        response.setType(GetSchoolServerInfoResponse.TYPY_SWITCH);
                        response.setSchoolCode(item.getSchoolCode());
                        response.setUserName(item.getAccountName());
                        response.setPasscode(item.getAccountPassword());
                        HttpManager.startRequest(mBaseActivity, request, response);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Asks for confirmation; the positive button deletes the account from HHAccountSet by school
     * code and name, removes the entity from mAccounts (List.remove uses equals) and refreshes,
     * while cancel only closes the dialog.
     */
    private void showDelDialog(final HHAccountEntity item) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                HHAccountSet.deleteAccount(mBaseActivity, item.getSchoolCode(), item.getAccountName());
                mAccounts.remove(item);
                notifyDataSetChanged();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
        builder.setTitle(R.string.prompt);
        builder.setMessage(R.string.account_switch_del);
        builder.setPositiveButton(R.string.confirm, onClickListener);
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Caches one row's child views, stored as the row's tag.
     */
    public static class ViewHolder {
        public DynamicImageView divAvatar;
        public TextView         tvName;
        public TextView         tvCode;
        public ImageView        ivState;
        public ImageView         ivDel;
    }

}
