/*
 * A ViewPager adapter that shows one draggable image per string in an array, building a
 * DragImageView for each page on demand and registering it with the hosting activity while it is
 * attached. While an image is dragged, the shared drag listener passes the flag to the
 * BanSlidViewPager through setBanSlid, so that paging and dragging do not act on the same gesture.
 * When type is 1, taps are forwarded to a DragImageListener, and long presses open a choice dialog
 * that leads to save or share. That listener must be set before such a gesture, since it is called
 * without a null check.
 */
package com.renrarix.scjy.ui.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.ui.widget.BanSlidViewPager;
import com.renrarix.scjy.ui.widget.DragImageView;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.downloads.FileTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

public class ImagesAdapter extends PagerAdapter
{
    private BaseActivity                mBaseActivity;

    private String[]                    mImages;

    private int                         mDefaultResid;

    private boolean                     mReload;

    private BanSlidViewPager            mBanSlidViewPager;

    private int                         mHttpRequestType;
    private int                         mType;

    /**
     * One instance is shared by every page, and it passes the drag flag straight to setBanSlid on
     * the pager.
     */
    private DragImageView.OnDragedListener mOnDragedListener = new DragImageView.OnDragedListener()
                                                          {

                                                              @Override
                                                              public void drag(boolean will)
                                                              {
                                                                  mBanSlidViewPager.setBanSlid(will);
                                                              }
                                                          };
    private DragImageListener           mDragImageListener;

    /**
     * images must be non-null, because its length is the page count and each entry is both a view
     * tag and a request key. An httpRequestType of 2 turns off the token and the host check, and a
     * type of 1 enables the click handlers.
     */
    public ImagesAdapter(BaseActivity baseActivity, BanSlidViewPager vp, String[] images, int defaultResid, boolean reload, int httpRequestType, int type)
    {
        mBaseActivity = baseActivity;
        mImages = images;
        mDefaultResid = defaultResid;
        mReload = reload;
        mBanSlidViewPager = vp;
        mHttpRequestType = httpRequestType;
        mType = type;
    }

    public void setDragImageListener(DragImageListener dragImageListener)
    {
        mDragImageListener = dragImageListener;
    }

    @Override
    public int getCount()
    {
        return mImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The object is the view returned by instantiateItem, so removing it and unregistering it
        // here undoes what that method added; the cast assumes every page is a DynamicImageView.
        View v = (View)object;

        container.removeView(v);

        DynamicImageView div = (DynamicImageView)v;

        mBaseActivity.removeBroadcastView(div);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        DragImageView div = new DragImageView(mBaseActivity);

        div.setTag(mImages[position]);
        div.setOnDragedListener(mOnDragedListener);
        div.setmActivity(mBaseActivity);
        // The visible frame's top is subtracted from the display height, so a 1920-pixel display
        // with frame.top of 72 gives a screen height of 1848.
        Rect frame = new Rect();

        mBaseActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        WindowManager manager = mBaseActivity.getWindowManager();

        div.setScreen_W(manager.getDefaultDisplay().getWidth());
        div.setScreen_H(manager.getDefaultDisplay().getHeight() - frame.top);
        // The view is registered here and unregistered in destroyItem, which keeps the activity's
        // registrations matched to the attached pages.
        mBaseActivity.addBroadcastView(div);
        div.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        div.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
        div.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
        div.setShowType(FileTask.ShowType.NONE);
        div.setReload(mReload);
        div.setNeedToken(mHttpRequestType != 2);
        // The default resource is shown until the request completes, and it is also passed as the
        // default source.
        div.setImageResource(mDefaultResid);
        div.setDefaultSrcResId(mDefaultResid);
        div.setScaleTypes(ImageView.ScaleType.FIT_CENTER);

        // A URL that lacks the host address from ShareManager slot 9 is cleared and then requested
        // with an empty second argument, unless httpRequestType is 2. Every other URL uses the
        // one-argument request.
        if (!mImages[position].contains(ShareManager.getHttpHostAddress(mBaseActivity, 9)) && mHttpRequestType != 2)
        {
            div.clearImage(mImages[position], "");
            div.requestImage(mImages[position], "");
        }
        else
        {
            div.requestImage(mImages[position]);
        }
        div.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if (mType == 1)
                    showOpertionDialog();
                // Returning true only for type 1 consumes the long press; for any other type the
                // event is left unhandled.
                return mType == 1;
            }
        });
        div.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only type 1 forwards taps, and mDragImageListener must be non-null at that
                // point.
                if (mType == 1)
                    mDragImageListener.ClickImage();
            }
        });
        container.addView(div);

        return div;
    }

    private void showOpertionDialog()
    {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Index 0 saves and any other index shares, so the order of entries in the string
                // array decides which action each item triggers.
                if (which == 0)
                {
                    mDragImageListener.SaveImage();
                }
                else
                {
                    mDragImageListener.ShareImage();
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
        String [] strs = mBaseActivity.getResources().getStringArray(R.array.view_image_save);

        builder.setItems(strs, listener);
        builder.create().show();
    }

    /**
     * No position is passed to these callbacks, so the implementer has to find out itself which
     * page is current.
     */
    public interface DragImageListener
    {
        void SaveImage();

        void ShareImage();

        void ClickImage();
    }

}
