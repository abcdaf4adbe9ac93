/*
 * Plain holder for one shelter: name, address, phone, position and distance. The class never
 * assigns its fields, so an unfilled position reads 0,0, which LocationUtils2.checkLatLng rejects.
 */
package cn.drabevex.earthquake.ui.tool;

/**
 * A shelter near the user, as refugeSearch lists it.
 */
public class ToolRefuge {
    private String name;
    private String address;
    private String tel;
    private double lat;
    private double lng;
    /** Metres from the position searched from. */
    private double distance;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getDistance() {
        return distance;
    }
}
