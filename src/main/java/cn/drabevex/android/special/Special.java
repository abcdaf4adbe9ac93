/*
 * Data holder filled from server JSON. Its fields say how an entry looks (viewType, banner, logo,
 * img, color, button text) and what it launches (type, action, args, appid, ghid). Only viewType,
 * title, banner and the launch fields have setters, so code can build or rewrite an entry locally.
 * The id, name, description, logo, images, color, button text and content stay as parsed.
 */
package cn.drabevex.android.special;

import java.io.Serializable;
import java.util.List;

import cn.drabevex.android.circle.content.ContentInfo;

/**
 * A special (专题) as the server sends it: a banner, button or list entry, or one of the app's own
 * ads (the AdSpecial* subclasses), whose tap starts EasyTypeAction with type, action and args.
 */
public class Special implements Serializable {

    private String specialId;
    private String specialName;
    /**
     * Because viewType is settable, a caller can change how the same entry is rendered without
     * parsing it again.
     */
    private String viewType;
    private String title;
    private String description;
    private String banner;
    private String logo;
    /**
     * img is null when the JSON omits it, and getImg returns this same list instance, so any
     * caller that changes it changes the entry.
     */
    private List<String> img;
    private String bgColor;
    private String btnText;
    /**
     * type, action, args, appid and ghid are the launch values, and all five have setters, so a
     * caller can point an existing entry at a different target.
     */
    private String type;
    private String action;
    private String args;
    private String appid;
    private String ghid;
    /**
     * content holds ContentInfo items; like img, it is returned as the same list instance and is
     * null when absent.
     */
    private List<ContentInfo> content;

    public String getSpecialId() {
        return specialId;
    }

    public String getSpecialName() {
        return specialName;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getLogo() {
        return logo;
    }

    public List<String> getImg() {
        return img;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getBtnText() {
        return btnText;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getArgs() {
        return args;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getGhid() {
        return ghid;
    }

    public List<ContentInfo> getContent() {
        return content;
    }

    public void setGhid(String ghid) {
        this.ghid = ghid;
    }
}
