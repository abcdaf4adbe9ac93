/*
 * Turns one string of image paths into a single path, an array or a list. The input may be one
 * path, paths separated by ';', or a JSON array of strings parsed through GsonUtils. The form is
 * chosen by whether ';', '[' and ']' appear. The ';' form wins over the JSON form.
 */
package cn.drabevex.easyandroid.util.image;

import android.text.TextUtils;

import cn.drabevex.easyandroid.util.gson.GsonUtils;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 单张图片、多张图片、JsonArray类型的图片等处理
 */
public class ImagePathUtils {

    public static boolean isSinglePic(String imageCollection) {
        // Returns true only for a non-empty string with no ';', '[' or ']'. This matches the first
        // branch of getPicArray.
        return !TextUtils.isEmpty(imageCollection) && !imageCollection.contains(";") && !imageCollection.contains("[") && !imageCollection.contains("]");
    }

    public static String getFirstPic(String imageCollection) {
        String[] result = getPicArray(imageCollection);
        // Returns "" both for input that cannot be parsed and for an empty result, so callers
        // never get null.
        if(result != null && result.length > 0) {
            return result[0];
        }
        return "";
    }

    public static String[] getPicArray(String imageCollection) {
        String[] resultArray = null;
        if(!TextUtils.isEmpty(imageCollection)) {
            // The order of checks decides the form. "a.jpg;b.jpg" splits into two paths, and
            // "a.jpg;" into ["a.jpg"] because split drops trailing empty strings. ";" splits to
            // nothing and contains no brackets, so it returns null, as does input with '[' but no
            // ']'.
            if(!imageCollection.contains(";") && !imageCollection.contains("[") && !imageCollection.contains("]")) {
                resultArray = new String[]{imageCollection};
            } else if(imageCollection.contains(";") && imageCollection.split(";").length > 0) {
                resultArray = imageCollection.split(";");
            } else if(imageCollection.contains("[") && imageCollection.contains("]")){
                JsonArray jsonArray = GsonUtils.fromJson(imageCollection, JsonArray.class);
                resultArray = new String[jsonArray.size()];
                for(int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
                    resultArray[i] = jsonArray.get(i).getAsString();
                }
            }
        }
        return resultArray;
    }

    public static List<String> getPicList(String imageCollection) {
        List<String> resultList = null;
        if(!TextUtils.isEmpty(imageCollection)) {
            if(!imageCollection.contains(";") && !imageCollection.contains("[") && !imageCollection.contains("]")) {
                resultList = new ArrayList<>();
                resultList.add(imageCollection);
            } else if(imageCollection.contains(";") && imageCollection.split(";").length > 0) {
                // Arrays.asList returns a fixed-size list, unlike the ArrayList returned by the
                // other branches, so adding to or removing from it throws.
                resultList = Arrays.asList(imageCollection.split(";"));
            } else if(imageCollection.contains("[") && imageCollection.contains("]")){
                JsonArray jsonArray = GsonUtils.fromJson(imageCollection, JsonArray.class);
                resultList = new ArrayList<>();
                for(int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
                    resultList.add(jsonArray.get(i).getAsString());
                }
            }
        }
        return resultList;
    }

}
