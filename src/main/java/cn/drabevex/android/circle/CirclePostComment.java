/*
 * Read-only holder for one comment; with no setters, its fields keep whatever values the object
 * was built with. It is Serializable, so it can be put in an Intent or Bundle.
 */
package cn.drabevex.android.circle;

import cn.drabevex.android.circle.content.ContentInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A comment on a circle post; the user's comment list also names the post it belongs to.
 */
public class CirclePostComment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String commentId;
    private String postId;
    private String postTitle;
    /**
     * The comment body uses the same block list as a post, so ContentInfoUtils and
     * ContentInfoLayoutUtils work on it unchanged.
     */
    private List<ContentInfo> commentContent;
    private String createUserName;
    private String createUserAvatar;
    private String createAt;

    public String getCommentId() {
        return commentId;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public List<ContentInfo> getCommentContent() {
        return commentContent;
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
}
