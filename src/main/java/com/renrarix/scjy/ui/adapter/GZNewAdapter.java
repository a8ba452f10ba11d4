/*
 * Binds group-zone posts to list rows and sends user actions out through an OpertionListener that
 * the host sets. Posts still being published come first, then fetched posts; getGZNewEntity maps
 * each position to one of the two lists. getView fills each row with the avatar, name, text, an
 * image grid, the time, the praise line and the comments, plus a bar that expands or collapses the
 * comments. One PopupWindow, built in the constructor, is reused for every row. A row's operation
 * icon tags the popup's buttons with that row's entity, and mOnClickListener reads it back from
 * the tag. Praise-line mode and comment collapse are stored on the entities, and each change is
 * redrawn with notifyDataSetChanged.
 */
package com.renrarix.scjy.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.gradezone.GZCommentEntity;
import com.renrarix.scjy.data.entity.gradezone.GZNewEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.normal.TimeUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.ViewImageActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人群组动态adapter 
 *  
 */
public class GZNewAdapter extends BaseAdapter
{
    /**
     * In normal mode, a row with more than three comments in total shows the expand/collapse bar,
     * and a collapsed row draws at most three loaded comments.
     */
    public static final int TYPE_NORMAL = 0 ;
    /**
     * In this mode every loaded comment is drawn, whatever the collapse flag says, and the
     * expand/collapse bar stays hidden.
     */
    public static final int TYPE_NEW_COMMENTS = 1 ;
    
    private LayoutInflater mLayoutInflater ;
    private BaseActivity mBaseActivity ;
    /**
     * One of TYPE_NORMAL or TYPE_NEW_COMMENTS, fixed at construction; getView checks it when
     * choosing how many comments to draw and whether to show the bar.
     */
    private int mType ;
    
    /**
     * One action bar shared by all rows and anchored to whichever row's operation icon was tapped
     * last; its buttons carry that row's entity as their tag.
     */
    private PopupWindow mPopupWindow ;
    /**
     * Posts that have been fetched; they appear after every entry of mGZPublishNews.
     */
    private List<GZNewEntity> mGZNews = new ArrayList<GZNewEntity>() ;
    /**
     * Locally published posts; they take positions 0 to size-1. The setter stores the caller's
     * list object itself, so later changes to that list show through.
     */
    private List<GZNewEntity> mGZPublishNews = new ArrayList<GZNewEntity>() ;
    private List<GZCommentEntity> mGZComments = new ArrayList<GZCommentEntity>() ;
    
    /**
     * May be null; every call site checks it first, so actions are simply dropped until a listener
     * is set.
     */
    private OpertionListener mOpertionListener ;
    
    /**
     * For comment, type 1 means commenting on the post from the popup and type 2 means replying to
     * a tapped comment; sn is the target's SN and pos is the row's adapter position.
     */
    public interface OpertionListener
    {
        void zan(GZNewEntity gzNew) ;
        void favNew(GZNewEntity gzNew) ;
        void comment(String hint , GZNewEntity gzNew , String sn , int type , int pos) ;
        void deleteComment(GZNewEntity gzNew , GZCommentEntity gzComment) ;
        void deleteNew(GZNewEntity gzNew) ;
        void moreComments(GZNewEntity gzNew) ;
        void onClickAvatar(GZNewEntity gzNew) ;
    }
    
    public GZNewAdapter(BaseActivity baseActivity , int type)
    {
        mBaseActivity = baseActivity ;
        mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mType = type ;
        
        // Builds the popup at once, so the activity must be able to inflate layouts when the
        // adapter is constructed.
        initPopWindow() ;
    }
    
    public void setOpertionListener(OpertionListener listener)
    {
        mOpertionListener = listener ;
    }
    
    /**
     * A tap on the popup's root closes it. The inner ll and the four buttons all go to
     * mOnClickListener; ll has no case there, so a tap on the bar's background is absorbed and
     * does not reach the root's dismiss listener.
     */
    private void initPopWindow()
    {
        mPopupWindow = new PopupWindow(mBaseActivity) ;
        View popView = mLayoutInflater.inflate(R.layout.layout_gz_opertion, null) ;
        popView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                mPopupWindow.dismiss() ;
            }
        }) ;
        View ll = popView.findViewById(R.id.ll) ;
        ll.setOnClickListener(mOnClickListener) ;
        View btnGZDelete = popView.findViewById(R.id.btn_gz_delete) ;
        btnGZDelete.setOnClickListener(mOnClickListener) ;
        View btnGZFav = popView.findViewById(R.id.btn_gz_fav) ;
        btnGZFav.setOnClickListener(mOnClickListener) ;
        View btnGZReply = popView.findViewById(R.id.btn_gz_reply) ;
        btnGZReply.setOnClickListener(mOnClickListener) ;
        View btnGZZan = popView.findViewById(R.id.btn_gz_zan) ;
        btnGZZan.setOnClickListener(mOnClickListener) ;
        
        mPopupWindow.setContentView(popView) ;
        // The popup spans the full screen width and is size42 tall; getView uses the same height
        // to shift it when it is shown.
        int width = NormalUtil.getScreenWidth(mBaseActivity) ;
        int height = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size42) ;
        
        // 设置点击窗口外边窗口消失  
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());  
        mPopupWindow.setWidth(width);
        mPopupWindow.setHeight(height);
        mPopupWindow.setFocusable(true);  
        mPopupWindow.setTouchable(true) ;
        mPopupWindow.setOutsideTouchable(true) ;  
    }
    
    /**
     * Reads the post from the tapped button's tag, which the row's operation-icon listener set
     * just before the popup appeared. Every case except delete closes the popup at once.
     */
    private OnClickListener mOnClickListener = new OnClickListener(){
        @Override
        public void onClick(View v)
        {
            switch(v.getId()){
                case R.id.btn_gz_delete :
                    // The popup stays open here; it closes only if the delete confirmation dialog
                    // is accepted.
                    GZNewEntity gzNew = (GZNewEntity) v.getTag() ;
                    showDeleteDialog(gzNew) ;
                    break ;
                case R.id.btn_gz_fav :
                    mPopupWindow.dismiss() ;
                    gzNew = (GZNewEntity) v.getTag() ;
                    if(mOpertionListener != null){
                        mOpertionListener.favNew(gzNew) ;
                    }
                    break ;
                case R.id.btn_gz_reply :
                    mPopupWindow.dismiss() ;
                    gzNew = (GZNewEntity) v.getTag() ;
                    if(mOpertionListener != null){
                        // Type 1 with the post's own SN; the position comes from setPosition,
                        // which ran when this popup was opened.
                        mOpertionListener.comment(mBaseActivity.getString(R.string.gradezone_comment_hint), gzNew , gzNew.getSN() , 1 , gzNew.getPosition()) ;
                    }
                    break ;
                case R.id.btn_gz_zan :
                    mPopupWindow.dismiss() ;
                    gzNew = (GZNewEntity) v.getTag() ;
                    if(mOpertionListener != null){
                        mOpertionListener.zan(gzNew) ;
                    }
                    break ;
            }
        }
    } ;
    
    /**
     * Refreshes at once, unlike setGZPublishNews.
     */
    public void setGZNews(List<GZNewEntity> gzNews)
    {
        mGZNews = gzNews ;
        
        notifyDataSetChanged() ;
    }
    
    /**
     * Does not refresh; the new entries appear only on the next notifyDataSetChanged, for example
     * from setGZNews or replacePublishNew.
     */
    public void setGZPublishNews(List<GZNewEntity> gzPublishNews)
    {
        mGZPublishNews = gzPublishNews ;
    }
    
    /**
     * Finds the first pending entry with the same batch number and marks it complete, which hides
     * its progress bar. The entry stays in the list. If nothing matches, nothing is marked, but
     * the list is still refreshed.
     */
    public void replacePublishNew(GZNewEntity gzNewEntity)
    {
        for(GZNewEntity item : mGZPublishNews){
            if(item.getBatchNumber() == gzNewEntity.getBatchNumber()){
                item.setPublishComplete(true) ;
                break ;
            }
        }
        
        notifyDataSetChanged() ;
    }
    
    @Override
    public int getCount()
    {
        // Publishing entries and fetched entries share one position range; for example, 2 pending
        // plus 5 fetched gives 7 rows.
        return mGZNews.size() + mGZPublishNews.size() ;
    }
    
    @Override
    public Object getItem(int position) 
    {
        return null ;
    }
    
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    /**
     * Positions below the pending count index mPGZPublishNews; the rest are shifted down by that
     * count. With 2 pending, position 1 is pending entry 1 and position 4 is mGZNews.get(2).
     */
    public GZNewEntity getGZNewEntity(int position)
    {
        return position < mGZPublishNews.size() ? mGZPublishNews.get(position) : mGZNews.get(position - mGZPublishNews.size()) ;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = new ViewHolder() ;
        
        // A holder is filled only when a new row is inflated. Recycled rows keep the previous
        // post's view states, which is why every part below sets both its shown and hidden states.
        if (convertView == null)
        {
            holder = new ViewHolder() ;
            
            convertView = mLayoutInflater.inflate(R.layout.item_gz_new, null) ;
            holder.divAvatar = (DynamicImageView) convertView.findViewById(R.id.div_avatar) ;
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name) ;
            holder.llImages = (LinearLayout) convertView.findViewById(R.id.ll_images) ;
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time) ;
            holder.ivOpertion = (ImageView) convertView.findViewById(R.id.iv_opertion) ;
            holder.llZans = (LinearLayout) convertView.findViewById(R.id.ll_zan) ;
            holder.tvZans1 = (TextView) convertView.findViewById(R.id.tv_zans1) ;
            holder.tvZans2 = (TextView) convertView.findViewById(R.id.tv_zans2) ;
            holder.vSplit1 = convertView.findViewById(R.id.v_split1) ;
            holder.llReply = (LinearLayout) convertView.findViewById(R.id.ll_reply) ;
            holder.rlReplyMore = (RelativeLayout) convertView.findViewById(R.id.rl_reply_more) ;
            holder.tvReplyMore = (TextView) convertView.findViewById(R.id.tv_reply_more) ;
            holder.ivReplyMore = (ImageView) convertView.findViewById(R.id.iv_reply_more) ;
            holder.vSplit2 = convertView.findViewById(R.id.v_split2) ;
            holder.pb = (ProgressBar) convertView.findViewById(R.id.pb) ;
            
            convertView.setTag(holder) ;
        }
        
        holder = (ViewHolder) convertView.getTag() ;
        
        final GZNewEntity item = getGZNewEntity(position) ;
        // Looked up on every bind rather than cached at inflate time. A long press offers to copy
        // the post text, and returning false leaves the long press unconsumed.
        holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content) ;
        holder.tvContent.setOnLongClickListener(new OnLongClickListener(){
            @Override
            public boolean onLongClick(View v)
            {
                showOpertionDialog(item) ;
                
                return false ;
            }
        }) ;
        
        // The default avatar for this SN is shown at once and kept as the fallback while the
        // circular image loads. The view is registered with the activity, just as requestImage
        // does for post images.
        String url = XxtUtil.getAvatarUrl(mBaseActivity, item.getSN() , true) ;
        mBaseActivity.addBroadcastView(holder.divAvatar) ;
        int resId = XxtUtil.getDefaultAvatarResid(mBaseActivity, item.getSN()) ;
        holder.divAvatar.setImageResource(resId) ;
        holder.divAvatar.setDefaultSrcResId(resId) ;
        holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE) ;
        holder.divAvatar.requestImage(url) ;
        holder.divAvatar.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                if(mOpertionListener != null){
                    mOpertionListener.onClickAvatar(item) ;
                }
            }
        }) ;
        
        // INVISIBLE rather than GONE keeps the bar's space, so the row layout does not shift when
        // publishing completes.
        if(item.isPublishing() && !item.isPublishComplete()){
            holder.pb.setVisibility(View.VISIBLE) ;
        }else{
            holder.pb.setVisibility(View.INVISIBLE) ;
        }
        
        // Pending posts show the "me" string instead of a real name. At 316 their time is
        // formatted from the batch number, which is treated as epoch milliseconds.
        if(!item.isPublishing()){
            holder.tvName.setText(item.getRealName()) ;
        }else{
            holder.tvName.setText(mBaseActivity.getString(R.string.me)) ;
        } 
        holder.tvContent.setText(item.getContent()) ;
        int imageCount = item.getImageIds().size() ;
        holder.llImages.setVisibility(imageCount > 0 ? View.VISIBLE : View.GONE) ;
        // Removes the image views a recycled row holds from the last post and unregisters them
        // before new ones are added.
        if(imageCount > 0){
            clearDynamicImageView(holder.llImages) ;
            
            int margin = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size1) ;
            int width = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size70) ;
            // A single image is two cells wide plus the gap and is 3:4 in shape. With size70 =
            // 70px and size1 = 1px, the width is 141 and the height is 141*3/4 = 105 after integer
            // division.
            if(imageCount == 1){
                DynamicImageView div ;
                width = width * 2 + margin ;
                div = createDynamicImageView(width , width * 3 / 4 , 0 , item , 0) ;
                div.setDefaultSrcResId(R.drawable.bg_gz_img1) ;
                div.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity)) ;
                div.setThumbnailHeight(NormalUtil.getScreenWidth(mBaseActivity)) ;
                holder.llImages.addView(div) ;
                requestImage(div , item.getImageIds().get(0)) ;
            }else{
                // The loop below makes (n-1)/3+1 rows: 3 images give 1 row and 4 images give 2
                // rows. Only rows after the first get a top margin.
                DynamicImageView div ;

                // one horizontal row for every three images
                for(int i = 0 ; i < (imageCount - 1) / 3 + 1 ; i++){
                    LinearLayout ll = new LinearLayout(mBaseActivity) ;
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT) ;
                    lp.topMargin = i > 0 ? margin : 0 ;
                    ll.setLayoutParams(lp) ;
                    ll.setOrientation(LinearLayout.HORIZONTAL) ;
                    holder.llImages.addView(ll) ;
                }
                
                // Image i goes into row i/3 and gets a left margin unless it starts its row. For
                // example, i = 4 goes into row 1 with a margin, because 4 % 3 is 1.
                for(int i = 0 ; i < imageCount ; i++){
                    div = createDynamicImageView(width , width , i % 3 == 0 ? 0 : margin , item , i) ;
                    div.setDefaultSrcResId(R.drawable.bg_gz_imgn) ;
                    div.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity)) ;
                    div.setThumbnailHeight(NormalUtil.getScreenWidth(mBaseActivity)) ;
                    // This works because llImages was just cleared, so its children are exactly
                    // the rows created above, in order.
                    LinearLayout itemLL = (LinearLayout) holder.llImages.getChildAt(i / 3) ;
                    itemLL.addView(div) ;
                    requestImage(div , item.getImageIds().get(i)) ;
                }
            }
        }
        if(!item.isPublishing()){
            holder.tvTime.setText(item.getCreateDate()) ;
        }else{
            holder.tvTime.setText(TimeUtil.getFormatTimeByTimeMillis(item.getBatchNumber() , "yyyy-MM-dd HH:mm:ss")) ;
        }
        // Pending posts get no operation icon, so the popup's actions can only target published
        // posts.
        holder.ivOpertion.setVisibility(item.isPublishing() ? View.INVISIBLE : View.VISIBLE) ;
        holder.ivOpertion.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // showAsDropDown places the popup below the icon; shifting it up by its own height
                // makes its bottom edge line up with the icon's bottom edge.
                int height = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size42) ;
                mPopupWindow.showAsDropDown(v , 0, -height) ;
                // Stored on the entity so the reply button can pass the row position to the
                // listener.
                item.setPosition(position) ;
                View contentView = mPopupWindow.getContentView() ;
                View v2 = contentView.findViewById(R.id.btn_gz_delete) ;
                v2.setTag(item) ;
                v2 = contentView.findViewById(R.id.btn_gz_reply) ;
                v2.setTag(item) ;
                v2 = contentView.findViewById(R.id.btn_gz_fav) ;
                v2.setTag(item) ;
                v2 = contentView.findViewById(R.id.btn_gz_zan) ;
                // The praise button shows as selected when the current user already has a praise
                // id on this post.
                v2.setSelected(item.getMyPraiseId() > 0) ;
                v2.setTag(item) ;
                
                // Delete appears only for the current user's own posts, and reply only when
                // getAllowComment is 1. These visibilities are reset on every open because the
                // popup is shared.
                boolean isMyself = GlobalManager.getSN(mBaseActivity).equals(item.getSN()) ;
                v2 = contentView.findViewById(R.id.btn_gz_delete) ;
                v2.setVisibility(isMyself ? View.VISIBLE : View.GONE) ;
                
                v2 = contentView.findViewById(R.id.btn_gz_reply) ;
                v2.setVisibility(item.getAllowComment() == 1 ? View.VISIBLE : View.GONE) ;
            }
        }) ;
        // Both TextViews hold the same praise text; the single-line flag on the entity chooses
        // which one is visible. Toggling it redraws the list.
        holder.llZans.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                item.setZanSingleLine(!item.isZanSingleLine()) ;
                notifyDataSetChanged() ;
            }
        }) ;
        if(item.getPraises().size() <= 0){
            holder.llZans.setVisibility(View.GONE) ;
        }else{
            holder.llZans.setVisibility(View.VISIBLE) ;
            holder.tvZans1.setText(item.getPraisesString()) ;
            holder.tvZans1.setVisibility(item.isZanSingleLine() ? View.VISIBLE : View.GONE) ;
            holder.tvZans2.setText(item.getPraisesString()) ;
            holder.tvZans2.setVisibility(item.isZanSingleLine() ? View.GONE : View.VISIBLE) ;
        }
        // vSplit1 separates praises from comments, so it needs both; vSplit2 shows when there is
        // either.
        boolean show = item.getPraises().size() > 0 && item.getCommentCount() > 0 ;
        holder.vSplit1.setVisibility(show ? View.VISIBLE : View.GONE) ;
        show = item.getPraises().size() > 0 || item.getCommentCount() > 0 ;
        holder.vSplit2.setVisibility(show ? View.VISIBLE : View.GONE) ;
        // Comment views are rebuilt from scratch on every bind.
        holder.llReply.removeAllViews() ;
        if(item.getCommentCount() > 0){
            holder.llReply.setVisibility(View.VISIBLE) ;
            mGZComments.clear() ;
            // Collapsed rows in normal mode draw min(3, loaded). With 7 loaded comments that gives
            // 3 in TYPE_NORMAL and all 7 in TYPE_NEW_COMMENTS. The row shows when getCommentCount
            // is positive even if no comments are loaded.
            int count = item.isReplyClosed() && mType != TYPE_NEW_COMMENTS ? Math.min(3 , item.getComments().size()) : item.getComments().size() ;
            for(int i = 0 ; i < count ; i++){
                final GZCommentEntity commentItem = item.getComments().get(i) ;
                TextView tv = new TextView(mBaseActivity) ;
                tv.setBackgroundResource(R.drawable.bg_gz_delete_comment) ;
                tv.setTextSize(15) ;
                // Tapping a comment starts a reply: type 2, the comment author's SN, and a hint
                // formatted with the author's name.
                tv.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v)
                    {
                        if(mOpertionListener != null){
                            mOpertionListener.comment(mBaseActivity.getString(R.string.gradezone_reply_hint, commentItem.getRealName()), item , commentItem.getSN() , 2 , position) ;
                        }
                    }
                }) ;
                // If the current user owns the post or wrote the comment, the dialog offers copy
                // and delete; otherwise it offers copy only. Returning true consumes the long
                // press so the click does not also fire.
                tv.setOnLongClickListener(new OnLongClickListener(){
                    @Override
                    public boolean onLongClick(View v)
                    {
                        String mySN = GlobalManager.getSN(mBaseActivity) ;
                        if(item.getSN().equals(mySN) || commentItem.getSN().equals(mySN)){
                            showReplyOpertionDialog(false , item , commentItem) ;
                        }else{
                            showReplyOpertionDialog(true , item , commentItem) ;
                        }
                        
                        return true ;
                    }
                }) ;
                // The text is built as name, then for category 2 with a receiver the reply word
                // and receiver name, then a colon, an optional newline, and the comment.
                String str = commentItem.getRealName() ;
                if(!StringUtil.isEmpty(commentItem.getReceivedRealName()) && commentItem.getCategory() == 2){
                    str += mBaseActivity.getString(R.string.gradezone_reply) + commentItem.getReceivedRealName() ;
                }
                str += mBaseActivity.getString(R.string.colon) ;
                // A line break is put before a comment longer than 20 characters whose first
                // character StringUtil.isChinese rejects.
                if(commentItem.getComment().length() > 20 && !StringUtil.isChinese(commentItem.getComment().substring(0 , 1))){
                    str += "\n" ;
                }
                str += commentItem.getComment() ;
                // The first span colours the author's name. The receiver span starts two
                // characters after the name, the width the gradezone_reply text is taken to have.
                // For example, a 3-character author and a 2-character receiver colour characters 0
                // to 3 and 5 to 7.
                int index = commentItem.getRealName().length() ;
                
                int color = mBaseActivity.getResources().getColor(R.color.gz_blue) ;
                SpannableStringBuilder ssb = new SpannableStringBuilder(str); 
                ssb.setSpan(new ForegroundColorSpan(color), 0, index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                if(!StringUtil.isEmpty(commentItem.getReceivedRealName()) && commentItem.getCategory() == 2){
                    ssb.setSpan(new ForegroundColorSpan(color), index + 2, index + 2 + commentItem.getReceivedRealName().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                tv.setText(ssb) ;
                
                holder.llReply.addView(tv) ;
            }
        }else{
            holder.llReply.setVisibility(View.GONE) ;
        }
        // The bar uses the total comment count, not the loaded count, and appears only in
        // TYPE_NORMAL.
        show = item.getCommentCount() > 3 && mType == TYPE_NORMAL ;
        holder.rlReplyMore.setVisibility(show ? View.VISIBLE : View.GONE) ;
        // The label and icon follow the collapse flag; the flag starts whichever way the entity
        // sets it.
        holder.tvReplyMore.setText(item.isReplyClosed() ? R.string.gradezone_reply_more : R.string.gradezone_reply_recycle_more) ;
        holder.ivReplyMore.setBackgroundResource(item.isReplyClosed() ? R.drawable.ic_gz_comment_show_all : R.drawable.ic_gz_comment_show) ;
        // When the row is collapsed and every comment is already loaded (loaded size equals total
        // count), it expands locally. When it is collapsed and not every comment is loaded, it
        // asks the listener for more and leaves the flag unchanged. When it is expanded, it
        // collapses.
        holder.rlReplyMore.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                if(item.isReplyClosed()){
                    if(item.getComments().size() == item.getCommentCount()){
                        item.setReplyIsClosed(false) ;
                        notifyDataSetChanged() ;
                    }else{
                        if(mOpertionListener != null){
                            mOpertionListener.moreComments(item) ;
                        }
                    }
                }else{
                    item.setReplyIsClosed(true) ;
                    notifyDataSetChanged() ;
                }
            }
        }) ;
        
        return convertView ;
    }
    
    /**
     * Walks nested row layouts recursively, unregistering every image view from the activity, then
     * removes only the direct children.
     */
    private void clearDynamicImageView(LinearLayout ll)
    {
        for(int i = 0 ; i < ll.getChildCount() ; i++){
            View v = ll.getChildAt(i) ;
            if(v instanceof DynamicImageView){
                mBaseActivity.removeBroadcastView((DynamicImageView) v) ;
            }else if(v instanceof LinearLayout){
                clearDynamicImageView((LinearLayout) v) ;
            }
        }
        ll.removeAllViews() ;
    }
    
    /**
     * Tapping an image opens ViewImageActivity at index pos with a comma-joined list of every
     * image of the post. Ids without "/" become URLs with the flag false; ids with "/" are passed
     * as they are. For ["a", "/x.jpg"] the list is url(a) + "," + "/x.jpg" + ",", ending in a
     * trailing comma.
     */
    private DynamicImageView createDynamicImageView(int width , int height , int leftMargin , final GZNewEntity item , final int pos)
    {
        DynamicImageView div = new DynamicImageView(mBaseActivity) ;
        div.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP) ;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width , height) ;
        lp.leftMargin = leftMargin ;
        div.setLayoutParams(lp);
        div.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                String urls = "" ;
                for(String str : item.getImageIds()){
                    if(!str.contains("/")){
                        String url = XxtUtil.getGZImageUrl(mBaseActivity , str , 4 , false) ;
                        urls += url + "," ;
                    }else{
                        urls += str + "," ;
                    }
                }
                
                Intent intent = new Intent(mBaseActivity , ViewImageActivity.class) ;
                intent.putExtra("extra_urls" , urls) ;
                intent.putExtra("extra_pos" , pos) ;
                intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img) ;
                mBaseActivity.startActivity(intent) ;
            }
        }) ;
        
        return div ;
    }
    
    /**
     * Uses the same "/" test as the viewer: ids with "/" go to the two-argument request with an
     * empty second argument, and the rest become URLs with the flag true, unlike the viewer's
     * false.
     */
    private void requestImage(DynamicImageView div , String id)
    {
        mBaseActivity.addBroadcastView(div) ;
        if(id.contains("/")){
            div.requestImage(id , "") ;
        }else{
            String imageUrl = XxtUtil.getGZImageUrl(mBaseActivity, id , 4 , true) ;
            div.requestImage(imageUrl) ;
        }
    }
    
    /**
     * Confirming calls deleteComment; Cancel has no listener and only closes the dialog.
     */
    private void showDeleteDialog(final GZNewEntity item , final GZCommentEntity commentItem)
    {
        DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(mOpertionListener != null){
                    mOpertionListener.deleteComment(item, commentItem) ;
                }
            }
        } ;

        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
        builder.setTitle(R.string.delete);  
        builder.setMessage(R.string.gradezone_delete_blog_comment_prompt);  
        builder.setPositiveButton(R.string.confirm, itemListener);  
        builder.setNegativeButton(R.string.cancel, null);  
        builder.create().show() ;
    }
    
    /**
     * Only confirming closes the shared popup; if the dialog is cancelled, the popup stays open
     * over the row.
     */
    private void showDeleteDialog(final GZNewEntity item)
    {
        DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                mPopupWindow.dismiss() ;
                if(mOpertionListener != null){
                    mOpertionListener.deleteNew(item) ;
                }
            }
        } ;

        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
        builder.setTitle(R.string.delete);  
        builder.setMessage(R.string.gradezone_delete_blog_prompt);  
        builder.setPositiveButton(R.string.confirm, itemListener);  
        builder.setNegativeButton(R.string.cancel, null);  
        builder.create().show() ;
    }
    
    /**
     * The list has one copy entry, and any tap copies the post's content through the android.text
     * ClipboardManager.
     */
    private void showOpertionDialog(final GZNewEntity item)
    {
        DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ClipboardManager cmb = (ClipboardManager) mBaseActivity.getSystemService(Context.CLIPBOARD_SERVICE); 
                cmb.setText(item.getContent());
            }
        } ;
        String[] strs ;
        List<String> strings = new ArrayList<String>() ;
        strings.add(mBaseActivity.getString(R.string.copy)) ;
        strs = new String[strings.size()] ;
        for(int i = 0 ; i < strings.size() ; i++){
            strs[i] = strings.get(i) ;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
        builder.setItems(strs, itemListener);  
        builder.create().show() ;
    }
    
    /**
     * The order of entries must match the which indexes: 0 copies the comment text and 1 opens the
     * delete confirmation. With single set, only index 0 can occur.
     */
    private void showReplyOpertionDialog(boolean single , final GZNewEntity item , final GZCommentEntity commentItem)
    {
        DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(which == 0){
                    ClipboardManager cmb = (ClipboardManager) mBaseActivity.getSystemService(Context.CLIPBOARD_SERVICE); 
                    cmb.setText(commentItem.getComment());
                }else if(which == 1){
                    showDeleteDialog(item, commentItem) ;
                }
            }
        } ;
        String[] strs ;
        List<String> strings = new ArrayList<String>() ;
        if(single){
            strings.add(mBaseActivity.getString(R.string.copy)) ;
        }else{
            strings.add(mBaseActivity.getString(R.string.copy)) ;
            strings.add(mBaseActivity.getString(R.string.delete)) ;
        }
        strs = new String[strings.size()] ;
        for(int i = 0 ; i < strings.size() ; i++){
            strs[i] = strings.get(i) ;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
        builder.setItems(strs, itemListener);  
        builder.create().show() ;
    }
    
    /**
     * Created once per inflated row and stored as the row view's tag; tvContent is filled on each
     * bind.
     */
    public static class ViewHolder
    {
        public DynamicImageView divAvatar ;
        public TextView tvName ;
        public TextView tvContent ;
        public LinearLayout llImages ;
        public TextView tvTime ;
        public ImageView ivOpertion ;
        public LinearLayout llZans ;
        public TextView tvZans1 ;
        public TextView tvZans2 ;
        public View vSplit1 ;
        public LinearLayout llReply ;
        public RelativeLayout rlReplyMore ;
        public TextView tvReplyMore ;
        public ImageView ivReplyMore ;
        public View vSplit2 ;
        public ProgressBar pb ;
    }
}
