/*
 * Read-only record of one sent feedback; images holds URLs, not local paths, and createAt stays
 * the string it was given.
 */
package cn.drabevex.android.feedback;

import java.io.Serializable;
import java.util.List;

/**
 * A feedback the user sent: its tag (kind), text, the uploaded image URLs and when it was sent.
 */
public class Feedback implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tag;
    private String content;
    private List<String> images;
    private String createAt;

    public String getTag() {
        return tag;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImages() {
        return images;
    }

    public String getCreateAt() {
        return createAt;
    }
}
