/*
 * Binds homework entries to list rows, with one row layout for teacher accounts and another for
 * other accounts, chosen on every getView call. Rows come from two lists: entries still being
 * published come first, then the loaded homework, and getHomeworkEntity maps a list position
 * across both. Each bind fills a ViewHolder cached on the recycled row, hides the date header when
 * it repeats the previous row's date, and rebuilds the image grid. Image views are registered with
 * the owning activity before they load and unregistered before a recycled row drops them. Delete
 * and mark-read taps are passed to the OpertionListener, which must be set before the user can tap
 * them.
 */
package com.renrarix.scjy.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.data.entity.homework.HomeworkEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.application.homework.HWDetailsActivity;
import com.renrarix.scjy.ui.activity.message.SendMessageActivity;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.ViewImageActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeworkAdapter extends BaseAdapter
{

    /**
     * Holds the child views of one row so a recycled row skips findViewById. The teacher layout
     * fills llSubClass and ibDel, the student layout fills btnRead, divAvatar and tvTeacherName,
     * and the remaining fields are shared by both.
     */
    public static class ViewHolder
    {
        public LinearLayout llImages;
        public LinearLayout llSubClass;
        public TextView     tvTime;
        public TextView     tvDate;
        public TextView     tvCourse;
        public TextView     tvContent;
        public ImageButton  ibDel;
        public ProgressBar  pb;

        public TextView     tvTeacherName;

        public DynamicImageView divAvatar;

        public Button       btnRead;
    }

    /**
     * Callback for row actions the adapter does not handle itself: deleting a homework after the
     * user confirms, and marking one as read.
     */
    public interface OpertionListener
    {
        public void DelHomeWork(HomeworkEntity homeworkEntity);

        public void readHomeWork(HomeworkEntity homeworkEntity);
    }

    private BaseActivity        mBaseActivity;

    private OpertionListener    mOpertionListener;

    private List<HomeworkEntity> mHomeworks          = new ArrayList<HomeworkEntity>();

    /**
     * Entries still being published; they occupy the first positions of the list, ahead of
     * mHomeworks.
     */
    private List<HomeworkEntity> mHomeworkPublish    = new ArrayList<HomeworkEntity>();

    private LayoutInflater      mLayoutInflater;

    /**
     * Overwritten on each teacher row bind with that row's class entries, so it only ever holds
     * the entries of the most recently bound row.
     */
    private String[]            mClassList;

    public HomeworkAdapter(BaseActivity baseActivity)
    {
        mBaseActivity = baseActivity;

        mLayoutInflater = (LayoutInflater)baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOpertionListener(OpertionListener opertionListener)
    {
        mOpertionListener = opertionListener;
    }

    public void setHomeworks(List<HomeworkEntity> homeworks)
    {
        mHomeworks = homeworks;

        notifyDataSetChanged();
    }

    /**
     * Unlike setHomeworks this does not call notifyDataSetChanged, so the list shows the new
     * entries only after the next refresh.
     */
    public void setHomeworkPublish(List<HomeworkEntity> homeworkPublish)
    {
        mHomeworkPublish = homeworkPublish;
    }

    /**
     * Marks the first publishing entry whose batch number matches as complete and stops searching.
     * The list is refreshed even when nothing matched.
     */
    public void replacePublish(HomeworkEntity homework)
    {
        for (HomeworkEntity h : mHomeworkPublish)
        {
            if (h.getBatchNumber() == homework.getBatchNumber())
            {
                h.setPublishComplete(true);

                break;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // The publishing entries and the loaded homework are counted as one list, in that order.
        return mHomeworks.size() + mHomeworkPublish.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    public HomeworkEntity getHomeworkEntity(int position)
    {
        // Positions below the publishing count index mHomeworkPublish, and the rest are shifted
        // past it. With 2 publishing entries, position 1 gives mHomeworkPublish.get(1) and
        // position 3 gives mHomeworks.get(3 - 2), which is mHomeworks.get(1).
        return position < mHomeworkPublish.size() ? mHomeworkPublish.get(position) : mHomeworks.get(position - mHomeworkPublish.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The row type depends only on the account type, not on the item at this position.
        return XxtUtil.isTeacherAccount(mBaseActivity) ? getTeacherView(position, convertView, parent) : getStudentView(position, convertView, parent);
    }

    /**
     * Adds one class row for entry sub[position]. The entry must hold at least two comma-separated
     * fields: the first is shown as the class and the second as the count, otherwise data[1]
     * throws. A tap opens the homework details screen for the given id.
     */
    private void addSubView(String[] sub, final int position, final String id, LinearLayout subClassView)
    {
        View view = mLayoutInflater.inflate(R.layout.item_hw_read_detail, null);

        view.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mBaseActivity, HWDetailsActivity.class);

                intent.putExtra("extra_id", id);

                mBaseActivity.startActivity(intent);
            }
        });

        TextView tvClass = (TextView)view.findViewById(R.id.tv_class);
        TextView tvNum = (TextView)view.findViewById(R.id.tv_num);

        String[] data = sub[position].split(",");

        tvClass.setText(data[0]);

        tvNum.setText(data[1]);

        subClassView.addView(view);
    }

    private void showDelDialog(final HomeworkEntity item)
    {
        // Only the confirm button forwards the delete to the listener; cancel has a null listener
        // and just closes the dialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                mOpertionListener.DelHomeWork(item);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);

        builder.setTitle(R.string.msg_alert_title);
        builder.setMessage(R.string.hw_delete_prompt);
        builder.setPositiveButton(R.string.confirm, listener);
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Unregisters every DynamicImageView from the activity before the row drops it, searching
     * nested row layouts recursively because the multi-image grid places images inside per-row
     * LinearLayouts. Only the outer layout calls removeAllViews; the nested rows leave together
     * with their children.
     */
    private void clearDynamicImageView(LinearLayout ll)
    {
        for (int i = 0; i < ll.getChildCount(); i++)
        {
            View v = ll.getChildAt(i);

            if (v instanceof DynamicImageView)
            {
                mBaseActivity.removeBroadcastView((DynamicImageView)v);
            }
            else if (v instanceof LinearLayout)
            {
                clearDynamicImageView((LinearLayout)v);
            }
        }

        ll.removeAllViews();
    }

    /**
     * Builds one image view with a fixed size and left margin. A tap opens the image viewer on all
     * of the item's images, and pos selects which one is shown first.
     */
    private DynamicImageView createDynamicImageView(int width, int height, int leftMargin, final HomeworkEntity item, final int pos)
    {
        DynamicImageView div = new DynamicImageView(mBaseActivity);

        div.setScaleType(ImageView.ScaleType.CENTER_CROP);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);

        lp.leftMargin = leftMargin;

        div.setLayoutParams(lp);
        div.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Joins every image URL of the item with a trailing comma after each one. Ids that
                // contain "/" are used as they are; other ids are turned into URLs through
                // getGZImageUrl with its last flag false, while requestImage passes true for the
                // thumbnails.
                String urls = "";

                for (String imageId : item.getImageIds())
                {
                    if (!imageId.contains("/"))
                    {
                        String url = XxtUtil.getGZImageUrl(mBaseActivity, imageId, 27, false);

                        urls += url + ",";
                    }
                    else
                    {
                        urls += imageId + ",";
                    }
                }

                Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);

                intent.putExtra("extra_urls", urls);
                intent.putExtra("extra_pos", pos);
                intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
                mBaseActivity.startActivity(intent);
            }
        });

        return div;
    }

    private void requestImage(DynamicImageView div, String attachId)
    {
        // The view is registered with the activity before the request starts, and
        // clearDynamicImageView undoes this when the row is rebound.
        mBaseActivity.addBroadcastView(div);

        // A value that contains "/" is taken as a ready path and requested as it is; any other
        // value is an id that must first be turned into a URL.
        if (attachId.contains("/"))
        {
            div.requestImage(attachId, "");
        }
        else
        {
            String imageUrl = XxtUtil.getGZImageUrl(mBaseActivity, attachId, 27, true);

            div.requestImage(imageUrl);
        }
    }

    private View getTeacherView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            ViewHolder holder = new ViewHolder();

            convertView = mLayoutInflater.inflate(R.layout.item_hw_home, null);
            holder.llSubClass = (LinearLayout)convertView.findViewById(R.id.ll_sub_class);
            holder.llImages = (LinearLayout)convertView.findViewById(R.id.ll_images);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
            holder.tvDate = (TextView)convertView.findViewById(R.id.tv_date);
            holder.tvCourse = (TextView)convertView.findViewById(R.id.tv_course);
            holder.tvContent = (TextView)convertView.findViewById(R.id.tv_content);
            holder.ibDel = (ImageButton)convertView.findViewById(R.id.ib_delete);
            holder.pb = (ProgressBar)convertView.findViewById(R.id.pb);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();
        final HomeworkEntity item = getHomeworkEntity(position);

        // The date header appears only on the first row and where the date changes. For dates [d1,
        // d1, d2], row 0 shows d1, row 1 hides its header and row 2 shows d2.
        if (position != 0)
        {
            HomeworkEntity homework = getHomeworkEntity(position - 1);
            String date = homework.getDate();

            if (item.getDate().equals(date))
            {
                holder.tvDate.setVisibility(View.GONE);
            }
            else
            {
                holder.tvDate.setVisibility(View.VISIBLE);

                holder.tvDate.setText(item.getDate());
            }
        }
        else
        {
            holder.tvDate.setVisibility(View.VISIBLE);

            holder.tvDate.setText(item.getDate());
        }

        // While an entry is still publishing, the course line shows a placeholder text and the
        // progress bar below is visible; after replacePublish marks it complete, both switch back.
        if (item.isPublishing() && !item.isPublishComplete())
        {
            holder.tvCourse.setText(R.string.hw_publishing);
        }
        else
        {
            holder.tvCourse.setText(item.getAlias());
        }

        if (StringUtil.isEmpty(item.getContent()))
        {
            holder.tvContent.setVisibility(View.GONE);
        }
        else
        {
            holder.tvContent.setVisibility(View.VISIBLE);

            holder.tvContent.setText(item.getContent());
        }

        if (item.isPublishing() && !item.isPublishComplete())
        {
            holder.pb.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.pb.setVisibility(View.GONE);
        }

        holder.tvTime.setText(item.getTime());
        // A new listener is set on every bind so a recycled row deletes the item it currently
        // shows.
        holder.ibDel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showDelDialog(item);
            }
        });

        int imageSize = item.getImageIds().size();

        holder.llImages.setVisibility(imageSize > 0 ? View.VISIBLE : View.GONE);

        // The old images are cleared only when the new item has images; when it has none, the
        // layout is just hidden.
        if (imageSize > 0)
        {
            clearDynamicImageView(holder.llImages);

            int padding = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size10);
            int splitPix = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size7);

            // Three tiles fit across the screen, after two gaps and four paddings. With a screen
            // width of 1080, gaps of 14 and padding of 20: (1080 - 28 - 80) / 3 = 324.
            int itemPix = (NormalUtil.getScreenWidth(mBaseActivity) - splitPix * 2 - padding * 4) / 3;

            if (imageSize == 1)
            {
                // A single image spans two tiles plus the gap between them, at a 4:3 ratio. With
                // tiles of 324 and a gap of 14, width is 662 and height is 662 * 3 / 4 = 496.
                int width = itemPix * 2 + splitPix;

                DynamicImageView div = createDynamicImageView(width, width * 3 / 4, 0, item, 0);

                div.setThumbnailHeight(250f);
                div.setThumbnailWidth(250f);
                div.setDefaultSrcResId(R.drawable.bg_gz_img1);
                holder.llImages.addView(div);
                requestImage(div, item.getImageIds().get(0));
            }
            else
            {
                // One horizontal row per three images, rounding up: 2 images give (2 - 1) / 3 + 1
                // = 1 row and 4 images give 2 rows. Each row after the first gets a top gap.
                for (int i = 0; i < (imageSize - 1) / 3 + 1; i++)
                {
                    LinearLayout ll = new LinearLayout(mBaseActivity);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    lp.topMargin = i > 0 ? splitPix : 0;
                    ll.setLayoutParams(lp);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    holder.llImages.addView(ll);
                }

                for (int i = 0; i < imageSize; i++)
                {
                    // Image i goes into row i / 3, and every image except the first in its row
                    // gets a left gap. The rows must exist before this loop because getChildAt(i /
                    // 3) relies on them.
                    DynamicImageView div = createDynamicImageView(itemPix, itemPix, i % 3 == 0 ? 0 : splitPix, item, i);

                    div.setThumbnailHeight(250f);
                    div.setThumbnailWidth(250f);
                    div.setDefaultSrcResId(R.drawable.bg_gz_imgn);
                    LinearLayout itemView = (LinearLayout)holder.llImages.getChildAt(i / 3);

                    itemView.addView(div);
                    requestImage(div, item.getImageIds().get(i));
                }
            }
        }

        // A recycled row may still hold the previous item's class rows, so they are removed before
        // any new ones are added.
        holder.llSubClass.removeAllViews();
        holder.llSubClass.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity) ? View.VISIBLE : View.GONE);

        if (XxtUtil.isTeacherAccount(mBaseActivity) && !StringUtil.isEmpty(item.getClassList()))
        {
            // Class entries are separated by ";" and the fields inside each entry by ",", which
            // addSubView splits again.
            mClassList = item.getClassList().split(";");

            for (int i = 0; i < mClassList.length; i++)
            {
                addSubView(mClassList, i, item.getId(), holder.llSubClass);
            }
        }

        return convertView;
    }

    private View getStudentView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            ViewHolder holder = new ViewHolder();

            convertView = mLayoutInflater.inflate(R.layout.item_hw_home_student, null);
            holder.llImages = (LinearLayout)convertView.findViewById(R.id.ll_images);
            holder.btnRead = (Button)convertView.findViewById(R.id.btn_read);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
            holder.tvDate = (TextView)convertView.findViewById(R.id.tv_date);
            holder.tvCourse = (TextView)convertView.findViewById(R.id.tv_course);
            holder.tvContent = (TextView)convertView.findViewById(R.id.tv_content);
            holder.divAvatar = (DynamicImageView)convertView.findViewById(R.id.div_avatar);
            holder.tvTeacherName = (TextView)convertView.findViewById(R.id.tv_name);
            holder.pb = (ProgressBar)convertView.findViewById(R.id.pb);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();
        final HomeworkEntity item = getHomeworkEntity(position);

        if (position != 0)
        {
            HomeworkEntity homework = getHomeworkEntity(position - 1);
            String date = homework.getDate();

            if (item.getDate().equals(date))
            {
                holder.tvDate.setVisibility(View.GONE);
            }
            else
            {
                holder.tvDate.setVisibility(View.VISIBLE);

                holder.tvDate.setText(item.getDate());
            }
        }
        else
        {
            holder.tvDate.setVisibility(View.VISIBLE);

            holder.tvDate.setText(item.getDate());
        }

        if (item.isPublishing() && !item.isPublishComplete())
        {
            holder.tvCourse.setText(R.string.hw_publishing);
        }
        else
        {
            holder.tvCourse.setText(item.getAlias());
        }

        if (StringUtil.isEmpty(item.getContent()))
        {
            holder.tvContent.setVisibility(View.GONE);
        }
        else
        {
            holder.tvContent.setVisibility(View.VISIBLE);

            holder.tvContent.setText(item.getContent());
        }

        // The avatar is looked up by the item's SN. The default avatar for that SN is shown at
        // once and kept as the fallback while the circular image loads.
        String url = XxtUtil.getAvatarUrl(mBaseActivity, item.getSN(), true);

        mBaseActivity.addBroadcastView(holder.divAvatar);

        int resId = XxtUtil.getDefaultAvatarResid(mBaseActivity, item.getSN());

        holder.divAvatar.setImageResource(resId);
        holder.divAvatar.setDefaultSrcResId(resId);
        holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
        holder.divAvatar.requestImage(url);
        // Tapping the avatar opens the message screen addressed to the sender, whose SN and name
        // are packed in a SendEntity.
        holder.divAvatar.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                SendEntity sendEntity = new SendEntity();

                sendEntity.setSNs(item.getSN());
                sendEntity.setNames(item.getName());

                Intent intent = new Intent(mBaseActivity, SendMessageActivity.class);

                intent.putExtra("extra_sends", sendEntity);
                mBaseActivity.startActivity(intent);
            }
        });
        holder.tvTeacherName.setText(item.getName());

        holder.tvTime.setText(item.getTime());

        // Once an item is read, the button switches to the read background and is disabled, so the
        // listener is only reached for unread items.
        holder.btnRead.setBackgroundResource(item.isRead() ? R.drawable.btn_hw_read : R.drawable.btn_hw_noread);
        holder.btnRead.setEnabled(!item.isRead());
        holder.btnRead.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mOpertionListener.readHomeWork(item);
            }
        });

        int imageSize = item.getImageIds().size();

        holder.llImages.setVisibility(imageSize > 0 ? View.VISIBLE : View.GONE);

        if (imageSize > 0)
        {
            clearDynamicImageView(holder.llImages);

            int padding = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size10);
            int splitPix = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size7);

            int itemPix = (NormalUtil.getScreenWidth(mBaseActivity) - splitPix * 2 - padding * 4) / 3;

            if (imageSize == 1)
            {
                int width = itemPix * 2 + splitPix;

                DynamicImageView div = createDynamicImageView(width, width * 3 / 4, 0, item, 0);

                div.setThumbnailHeight(250f);
                div.setThumbnailWidth(250f);
                div.setDefaultSrcResId(R.drawable.bg_gz_img1);
                holder.llImages.addView(div);
                requestImage(div, item.getImageIds().get(0));
            }
            else
            {
                for (int i = 0; i < (imageSize - 1) / 3 + 1; i++)
                {
                    LinearLayout ll = new LinearLayout(mBaseActivity);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    lp.topMargin = i > 0 ? splitPix : 0;
                    ll.setLayoutParams(lp);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    holder.llImages.addView(ll);
                }

                for (int i = 0; i < imageSize; i++)
                {
                    DynamicImageView div = createDynamicImageView(itemPix, itemPix, i % 3 == 0 ? 0 : splitPix, item, i);

                    div.setThumbnailHeight(250f);
                    div.setThumbnailWidth(250f);
                    div.setDefaultSrcResId(R.drawable.bg_gz_imgn);
                    LinearLayout itemView = (LinearLayout)holder.llImages.getChildAt(i / 3);

                    itemView.addView(div);
                    requestImage(div, item.getImageIds().get(i));
                }
            }
        }

        return convertView;
    }
}
