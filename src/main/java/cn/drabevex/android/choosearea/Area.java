package cn.drabevex.android.choosearea;

/**
 * One area of the national area list (/api/common/arealist): its code and name.
 */
public class Area {
    private int id;
    private String areaname;

    public int getId() {
        return id;
    }

    public String getAreaname() {
        return areaname;
    }
}
