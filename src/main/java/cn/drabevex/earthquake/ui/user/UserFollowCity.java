/*
 * Plain holder for a followed city: its id, its name and uFlag. The class never assigns these
 * fields itself.
 */
package cn.drabevex.earthquake.ui.user;

/**
 * A city the user follows for quake pushes.
 */
public class UserFollowCity {
    private String id;
    private String city;
    /** 1 for the user's own city, which cannot be deleted; 0 for one added in the list. */
    private int uFlag;

    public String getId() {
        return id;
    }

    public String getCity() {
        return city;
    }

    public int getuFlag() {
        return uFlag;
    }
}
