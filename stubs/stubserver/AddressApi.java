/*
 * Stands in for the server's address book (/api/address/*) as
 * cn.drabevex.android.user.address.AddressHttpClient calls it: a signed-in user's postal addresses
 * (addressType 1: receiver, phone, an area of areas.json and the street) and virtual accounts
 * (any other type: the account text only), kept in memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

import static stubserver.StubServer.*;

class AddressApi {

    /** Serialized with Gson in the fields cn.drabevex.android.user.address.Address reads. */
    static class Address {
        String addressId;
        int addressType;
        String title;
        String name;
        String phone;
        String province;
        String city;
        String district;
        String address;
        transient String userId;
    }

    private final StubServer server;
    private final List<Address> addresses = new ArrayList<>();
    private int nextId = 1;

    AddressApi(StubServer s) {
        server = s;
        s.route("/api/address/addressList", this::list);
        s.route("/api/address/addressAdd", this::add);
        s.route("/api/address/addressUpdate", this::update);
        s.route("/api/address/addressDelete", this::delete);
    }

    /** addressType 0 lists every type. */
    private JsonObject list(Req r) throws ApiError {
        String userId = r.user().userId;
        int type = r.getInt("addressType", 0);
        JsonArray data = new JsonArray();
        for (Address a : addresses) {
            if (a.userId.equals(userId) && (type == 0 || a.addressType == type)) {
                data.add(GSON.toJsonTree(a));
            }
        }
        return ok("", data, null);
    }

    private JsonObject add(Req r) throws ApiError {
        Address a = new Address();
        a.userId = r.user().userId;
        a.addressType = r.getInt("addressType", 1);
        fill(a, r);
        a.addressId = "" + nextId++;
        addresses.add(a);
        return ok("地址已添加", GSON.toJsonTree(a), null);
    }

    private JsonObject update(Req r) throws ApiError {
        Address a = mine(r);
        fill(a, r);
        return ok("地址已修改", GSON.toJsonTree(a), null);
    }

    private JsonObject delete(Req r) throws ApiError {
        addresses.remove(mine(r));
        return ok("地址已删除");
    }

    private Address mine(Req r) throws ApiError {
        String userId = r.user().userId;
        String id = r.need("addressId");
        for (Address a : addresses) {
            if (a.addressId.equals(id) && a.userId.equals(userId)) {
                return a;
            }
        }
        throw new ApiError(CODE_CONTENT_NOT_EXIST, "地址不存在");
    }

    /** Checks the fields the address's type needs and takes them. */
    private void fill(Address a, Req r) throws ApiError {
        String detail = r.need("address");
        if (a.addressType == 1) {
            String name = r.need("name");
            String phone = r.need("phone");
            if (!phone.matches("^1[3-9][0-9]{9}$")) {
                throw new ApiError(CODE_ERROR_PARAM, "请输入正确的手机号");
            }
            String province = r.need("province");
            String city = r.need("city");
            String district = r.get("district");
            if (!server.common.isArea(province, city, district)) {
                throw new ApiError(CODE_ERROR_PARAM, "请选择正确的地区");
            }
            a.name = name;
            a.phone = phone;
            a.province = province;
            a.city = city;
            a.district = district;
        } else {
            a.name = "";
            a.phone = "";
            a.province = "";
            a.city = "";
            a.district = "";
        }
        a.title = r.get("title");
        a.address = detail;
    }
}
