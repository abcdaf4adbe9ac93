/*
 * Returns the device zone's current UTC offset in hours as a short string. For example, +8:00
 * gives "8.0", which becomes "8." and then "8"; +5:30 gives "5.5"; and -3:30 gives "-3.5".
 */
package cn.drabevex.easyandroid.util.time;

import java.util.Locale;

import org.threeten.bp.OffsetDateTime;

public class DateTimeZoneUtils {

    public static String getDateTimeZoneUTC(){
        float timezone = OffsetDateTime.now().getOffset().getTotalSeconds() / (float) 3600;
        String timezoneStr = String.format(Locale.CHINA, "%.1f", timezone);
        // 去掉小数末尾多余的0和小数点
        if(timezoneStr.indexOf(".") > 0){
            timezoneStr = timezoneStr.replaceAll("0+?$", "");
            timezoneStr = timezoneStr.replaceAll("[.]$", "");
        }
        return timezoneStr;
    }
}
