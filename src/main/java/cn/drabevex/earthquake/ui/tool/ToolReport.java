/*
 * A felt report, read as an Earthquake with report fields added. equals and hashCode use rid
 * alone, so collections treat two objects with the same rid as one report, even if their quake
 * fields or text differ.
 */
package cn.drabevex.earthquake.ui.tool;

import cn.drabevex.earthquake.ui.Earthquake;

import java.util.List;
import java.util.Objects;

/**
 * A felt report: the quake's fields plus the reporter's position, pictures, tag and text.
 */
public class ToolReport extends Earthquake {
    private String rid;
    /**
     * The reporter's own position, kept apart from the quake position inherited from Earthquake.
     */
    private double uLat;
    private double uLng;
    private List<String> images;
    private String avatar;
    private String nickName;
    private String tag;
    private String content;
    private String createAt;
    /** 1 when the report is shown to others. */
    private int state;

    public String getRid() {
        return rid;
    }

    public double getuLat() {
        return uLat;
    }

    public double getuLng() {
        return uLng;
    }

    public List<String> getImages() {
        return images;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTag() {
        return tag;
    }

    public String getContent() {
        return content;
    }

    public String getCreateAt() {
        return createAt;
    }

    public int getState() {
        return state;
    }

    /** A report is one by its rid: a quake has many. */
    @Override
    public boolean equals(Object o) {
        // Two reports that both have a null rid compare equal, because Objects.equals(null, null)
        // is true.
        return o instanceof ToolReport && Objects.equals(rid, ((ToolReport) o).rid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(rid);
    }
}
