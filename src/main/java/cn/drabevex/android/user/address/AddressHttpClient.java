/*
 * Builds unsent POST requests to add, update, delete and list a user's addresses. Each request
 * starts from the base map given by ArgsParseUtils.parseArgs, adds its fields as strings plus the
 * user_package resource, and takes its URL from a string resource. No cache, signing or encryption
 * options are set here. Callers such as AddressEditActivity observe and subscribe to the returned
 * EasyHttpPost.
 */
package cn.drabevex.android.user.address;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.ArgsParseUtils;

public class AddressHttpClient {
    /**
     * addressType is sent as its decimal text. Every text field goes through concatenation, so a
     * null becomes "null".
     */
    public static EasyHttpPost addressAdd(Context context, int addressType, String title, String name, String phone, String province, String city, String district, String address) {
        ArrayMap<String, String> map = ArgsParseUtils.parseArgs(context);
        map.put("addressType", "" + addressType);
        map.put("title", "" + title);
        map.put("name", "" + name);
        map.put("phone", "" + phone);
        map.put("province", "" + province);
        map.put("city", "" + city);
        map.put("district", "" + district);
        map.put("address", "" + address);
        map.put("userPackage", "" + context.getString(R.string.user_package));
        return EasyHttp.post(context).url(context.getString(R.string.api_address_add)).params(map);
    }

    /**
     * The record is found by addressId. No addressType is sent, so this call does not change an
     * address's type.
     */
    public static EasyHttpPost addressUpdate(Context context, String addressId, String title, String name, String phone, String province, String city, String district, String address) {
        ArrayMap<String, String> map = ArgsParseUtils.parseArgs(context);
        map.put("addressId", "" + addressId);
        map.put("title", "" + title);
        map.put("name", "" + name);
        map.put("phone", "" + phone);
        map.put("province", "" + province);
        map.put("city", "" + city);
        map.put("district", "" + district);
        map.put("address", "" + address);
        map.put("userPackage", "" + context.getString(R.string.user_package));
        return EasyHttp.post(context).url(context.getString(R.string.api_address_update)).params(map);
    }

    /**
     * Only the id and package are added to the base map.
     */
    public static EasyHttpPost addressDelete(Context context, String addressId) {
        ArrayMap<String, String> map = ArgsParseUtils.parseArgs(context);
        map.put("addressId", "" + addressId);
        map.put("userPackage", "" + context.getString(R.string.user_package));
        return EasyHttp.post(context).url(context.getString(R.string.api_address_delete)).params(map);
    }

    /**
     * Returns the unsent list request for one address type, such as 1 for physical addresses.
     */
    public static EasyHttpPost addressList(Context context, int addressType) {
        ArrayMap<String, String> map = ArgsParseUtils.parseArgs(context);
        map.put("addressType", "" + addressType);
        map.put("userPackage", "" + context.getString(R.string.user_package));
        return EasyHttp.post(context).url(context.getString(R.string.api_address_list)).params(map);
    }
}
