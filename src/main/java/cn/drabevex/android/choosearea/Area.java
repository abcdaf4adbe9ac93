/*
 * Serializable holder of one area row; parentId is stored but has no getter, so only id and
 * areaname can be read.
 */
package cn.drabevex.android.choosearea;

import java.io.Serializable;

/**
 * One row of /api/common/arealist: a province, city or district under parentId.
 */
public class Area implements Serializable {

    private int id;
    private int parentId;
    private String areaname;

    public int getId() {
        return id;
    }

    public String getAreaname() {
        return areaname;
    }
}
