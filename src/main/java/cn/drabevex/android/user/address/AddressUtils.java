/*
 * Builds display strings for an Address: getAddressContent joins province, city, district and the
 * address field with spaces, and getAddress puts the name and phone in front.
 */
package cn.drabevex.android.user.address;

public class AddressUtils {

    public static CharSequence format(CharSequence name, CharSequence phone, CharSequence addressContent) {
        return name + "        " + phone + "\n" + addressContent;
    }

    public static CharSequence getAddress(Address address) {
        return format(address.getName(), address.getPhone(), getAddressContent(address));
    }

    public static CharSequence getAddressContent(Address address) {
        return address.getProvince() + " " + address.getCity() + " " + address.getDistrict() + " " + address.getAddress();
    }
}
