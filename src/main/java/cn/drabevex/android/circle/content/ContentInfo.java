/*
 * Mutable pair of a block type and its payload, the unit that posts and comments are built from.
 * Its setters let client code build blocks to send with postAdd or postCommentAdd.
 */
package cn.drabevex.android.circle.content;

import java.io.Serializable;

/**
 * One block of a post's or comment's content: dataType "text" with the text in dataContent, or
 * "image" with the image URL in dataContent.
 */
public class ContentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Readers compare dataType without case, so "Text" and "TEXT" both count as text.
     */
    private String dataType;
    private String dataContent;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDataContent() {
        return dataContent;
    }

    public void setDataContent(String dataContent) {
        this.dataContent = dataContent;
    }
}
