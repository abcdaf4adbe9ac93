/*
 * Binds circle posts into a header/footer-aware RecyclerView adapter. Each row shows the author,
 * relative post time, reply count, upvote state, a bold title, the first non-empty text block and
 * up to three image thumbnails. Tapping upvote updates the row at once, records the post as
 * upvoted locally, then submits to CircleHttpClient; on a zero result code the matching item's
 * stored count is raised and its row re-bound. Tapping the row opens either the post's own action
 * or the detail screen. getItemContentImageList applies the same image filter that convert uses.
 */
package cn.drabevex.android.circle;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;

import cn.drabevex.android.R;
import cn.drabevex.android.circle.content.ContentInfo;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.time.DateTimeFormatUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

public class CirclePostListAdapter extends CommonHeaderFooterAdapter<CirclePost> {
    public CirclePostListAdapter(EasyActivity activity) {
        super(activity, R.layout.circle_post_list_item);
    }

    public CirclePostListAdapter(EasyActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    /**
     * Collects content blocks whose data type equals "image" ignoring case, keeping their order; a
     * null item, null content or empty content yields an empty list, never null.
     */
    public ArrayList<ContentInfo> getItemContentImageList(CirclePost item) {
        ArrayList<ContentInfo> imageList = new ArrayList<>();
        if (item != null && item.getPostContent() != null && item.getPostContent().size() > 0) {
            for (int i = 0; i < item.getPostContent().size(); i++) {
                if ("image".equalsIgnoreCase(item.getPostContent().get(i).getDataType())) {
                    imageList.add(item.getPostContent().get(i));
                }
            }
        }
        return imageList;
    }

    @Override
    public void convert(final ViewHolder holder, final CirclePost item, int position) {
        // A null item binds nothing, so the recycled view keeps whatever it showed before.
        if(item!=null){
            // 会员头像
            holder.setImageUrl(R.id.circle_post_list_item_user_avatar, activity, item.getCreateUserAvatar(), R.drawable.avatar_default, true);
            // 会员昵称
            holder.setText(R.id.circle_post_list_item_user_nickname, "" + item.getCreateUserName());
            // 发布时间
            holder.setText(R.id.circle_post_list_item_createat, "" + DateTimeFormatUtils.formatRelativeTime(activity, item.getCreateAt()));

            // 回复量
            holder.setText(R.id.circle_post_list_item_reply_qty, "" + item.getReplyQty());

            // 点赞量
            holder.setText(R.id.circle_post_list_item_upvote, item.getUpvoteQty() <= 0 ? activity.getString(R.string.circle_post_upvote) : "" + item.getUpvoteQty());
            // The selected look comes from the local record in CircleUtils, not from the server
            // count, so it survives until that record changes.
            holder.setSelected(R.id.circle_post_list_item_upvote, CircleUtils.isCirclePostSelected(activity, item));
            holder.setOnClickListener(R.id.circle_post_list_item_upvote, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //过滤多次点击
                    if (ClickUtils.isFastClick()) {
                        // Drops a tap that ClickUtils reports as too soon after the previous one,
                        // so a double press sends one upvote.
                        return;
                    }
                    // Shows the new count before the server answers: a count of 4 shows "5", and a
                    // count of 0 or less shows "1". The item's stored count is not changed here,
                    // so a rebind before success shows the old number again.
                    holder.setText(R.id.circle_post_list_item_upvote, item.getUpvoteQty() <= 0 ? "1" : ("" + (item.getUpvoteQty() + 1)));
                    holder.setSelected(R.id.circle_post_list_item_upvote, true);
                    // The post id is kept as a tag on the button under the key R.string.app_name;
                    // the success handler reads it back to find the post by id rather than by
                    // adapter position.
                    holder.setTag(R.id.circle_post_list_item_upvote, R.string.app_name, item.getPostId());
                    //本地记录
                    CircleUtils.setCirclePostSelected(activity, item, true);
                    //提交
                    CircleHttpClient.postUpvote(activity, item.getPostId() + "").observeToEasyBase().subscribe(new Consumer<EasyBaseEvent>() {
                        @Override
                        public void accept(EasyBaseEvent e) throws Throwable {
                            // Code 0 is success; any other code shows the server's message as a
                            // toast and leaves the optimistic label in place.
                            if(e.code==0){
                                //更新列表
                                String upvotePostId = holder.getView(R.id.circle_post_list_item_upvote).getTag(R.string.app_name).toString();
                                // Linear scan of the loaded items; only the first item with a
                                // matching id is updated, then the loop stops.
                                for(int i=0;i<getList().size();i++){
                                    if(TextUtils.equals(getItem(i).getPostId()+"",upvotePostId)){
                                        getItem(i).setUpvoteQty(getItem(i).getUpvoteQty()+1);
                                        // Adapter positions count header rows first, so list index
                                        // i is shifted by getHeadersCount(); with one header, item
                                        // 2 is notified at position 3.
                                        notifyItemChanged(i+getHeadersCount());
                                        break;
                                    }
                                }
                            }else{
                                ToastUtils.show(activity,e.message+"");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            // Request failures show the throwable's message as a toast; the local
                            // selected record set earlier stays.
                            ToastUtils.show(activity,throwable.getMessage()+"");
                        }
                    });
                }
            });

            //标题
            if(!TextUtils.isEmpty(item.getPostTitle())){
                // A non-empty title is shown in bold through a StyleSpan; an empty or null title
                // is cleared and hidden so a recycled row shows no stale title.
                holder.setText(R.id.circle_post_list_item_title, new Spanny(item.getPostTitle(), new StyleSpan(Typeface.BOLD)));
                holder.setVisible(R.id.circle_post_list_item_title, true);
            }else{
                holder.setText(R.id.circle_post_list_item_title,"");
                holder.setVisible(R.id.circle_post_list_item_title, false);
            }

            // 帖子内容
            ArrayList<ContentInfo> imageList = new ArrayList<>();
            // Only the first non-empty text block is shown: blocks [text "", image, text "hi"]
            // give contentText "hi" and one image.
            String contentText = null;
            if (item.getPostContent() != null && item.getPostContent().size() > 0) {
                for (int i = 0; i < item.getPostContent().size(); i++) {
                    if ("image".equalsIgnoreCase(item.getPostContent().get(i).getDataType())) {
                        imageList.add(item.getPostContent().get(i));
                    }
                    if ("text".equalsIgnoreCase(item.getPostContent().get(i).getDataType())&&TextUtils.isEmpty(contentText)) {
                        contentText = item.getPostContent().get(i).getDataContent();
                    }
                }
            }
            if (!TextUtils.isEmpty(contentText)) {
                holder.setText(R.id.circle_post_list_item_content_text, contentText);
                holder.setVisible(R.id.circle_post_list_item_content_text, true);
            } else {
                holder.setText(R.id.circle_post_list_item_content_text, "");
                holder.setVisible(R.id.circle_post_list_item_content_text, false);
            }
            if (imageList.size() > 0) {
                holder.setVisible(R.id.circle_post_list_item_content_image_layout, true);
                // The total label appears only above three images; with 5 images the three slots
                // are filled and the label reads "共5张".
                holder.setVisible(R.id.circle_post_list_item_content_image_size, imageList.size() > 3);
                holder.setText(R.id.circle_post_list_item_content_image_size, "共" + imageList.size() + "张");
                for (int i = 0; i < 3; i++) {
                    // The thumbnail ids are looked up by name,
                    // "circle_post_list_item_content_image_0" to "_2", so the layout must define
                    // all three.
                    int imageId = ResourceUtils.getId(activity, "circle_post_list_item_content_image_" + i);
                    if (i < imageList.size()) {
                        holder.setVisibility(imageId, View.VISIBLE);
                        holder.setImageUrl(imageId, activity, imageList.get(i).getDataContent(), R.drawable.image_default);
                    } else {
                        // Unused slots are INVISIBLE rather than GONE, so they keep their space
                        // and the filled slots do not move.
                        holder.setVisibility(imageId, View.INVISIBLE);
                    }
                }
            } else {
                holder.setVisible(R.id.circle_post_list_item_content_image_layout, false);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //过滤多次点击
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    // A server-supplied action takes precedence. Otherwise the detail screen opens
                    // with the argument "postId=" followed by the id, for example "postId=12".
                    if (!TextUtils.isEmpty(item.getAction())) {
                        // Both branches log the same analytics event and label before navigating.
                        AppAgentUtils.onEvent(activity, "CIRCLE_POST_LIST_ITEM_CLICK", "CIRCLE_POST_DETAIL");
                        EasyTypeAction.startAction(activity, item.getTitle(), item.getType(), item.getAction(), item.getArgs(), item.getAppid(), item.getGhid());
                    } else {
                        AppAgentUtils.onEvent(activity, "CIRCLE_POST_LIST_ITEM_CLICK", "CIRCLE_POST_DETAIL");
                        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.circle.CirclePostDetailActivity", "postId=" + item.getPostId());
                    }
                }
            });
        }

    }

}
