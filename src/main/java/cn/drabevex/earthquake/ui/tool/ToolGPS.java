/*
 * Plain holder for a reverse-geocoded place, from country down to township, plus the full address
 * line. Nothing in the class assigns the fields, so each stays null unless filled reflectively, as
 * a JSON reader does.
 */
package cn.drabevex.earthquake.ui.tool;

/**
 * The place at a position, as geocodeRegeo answers it.
 */
public class ToolGPS {
    private String country;
    private String province;
    private String city;
    private String district;
    private String township;
    private String address;

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTownship() {
        return township;
    }

    public String getAddress() {
        return address;
    }
}
