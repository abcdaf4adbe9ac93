/*
 * Read-only holder for one address as parsed from JSON. It has no setters, so an edited address is
 * sent or parsed again rather than changed in place. All text fields are null when their key is
 * absent.
 */
package cn.drabevex.android.user.address;

import java.io.Serializable;

/**
 * One address of the signed-in user (/api/address/list); passed between the address screens as
 * JSON in the extra "address". addressType 1 is a postal address, any other a virtual account.
 */
public class Address implements Serializable {

    private String addressId;
    /**
     * addressType is an int, so a missing key reads as 0, and 0 falls into the non-postal case,
     * not the postal one.
     */
    private int addressType;
    private String title;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String district;
    private String address;

    public String getAddressId() {
        return addressId;
    }

    public int getAddressType() {
        return addressType;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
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

    public String getAddress() {
        return address;
    }
}
