/*
 * Data holder for one post; the action fields come from the EasyTypeAction.TypeActionArgs base
 * class. Only upvoteQty has a setter, so it is the single field a caller can change after the
 * object is built. The class is Serializable, so a post can be put in an Intent or Bundle.
 */
package cn.drabevex.android.circle;

import cn.drabevex.android.circle.biz.BizInfo;
import cn.drabevex.android.circle.content.ContentInfo;
import cn.drabevex.easyandroid.EasyTypeAction;

import java.io.Serializable;
import java.util.List;

/**
 * A post in a circle: its title, its content blocks (text and images), the goods attached to it
 * and its author. A post may carry its own action (type, action, args), which a tap in the list
 * starts instead of the detail screen.
 */
public class CirclePost extends EasyTypeAction.TypeActionArgs implements Serializable {

    /**
     * Fixed version for Java serialization; changing it makes posts serialized under the old value
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String postId;
    private String postTitle;
    private List<ContentInfo> postContent;
    private List<BizInfo> bizInfo;
    private String createUserName;
    private String createUserAvatar;
    /**
     * createAt is kept as a plain string and is never parsed here.
     */
    private String createAt;
    private int upvoteQty;
    private int replyQty;

    public String getPostId() {
        return postId;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public List<ContentInfo> getPostContent() {
        return postContent;
    }

    public List<BizInfo> getBizInfo() {
        return bizInfo;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public String getCreateUserAvatar() {
        return createUserAvatar;
    }

    public String getCreateAt() {
        return createAt;
    }

    public int getUpvoteQty() {
        return upvoteQty;
    }

    public void setUpvoteQty(int upvoteQty) {
        this.upvoteQty = upvoteQty;
    }

    public int getReplyQty() {
        return replyQty;
    }
}
