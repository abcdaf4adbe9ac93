/*
 * Turns a local timestamp in "yyyy-MM-dd HH:mm:ss" form into a relative phrase: a count followed
 * by a localised "ago" string. Units are tried from years down to seconds, and the first unit with
 * a whole count above zero wins. Each unit string passes through HanziFantiUtils.convert before
 * the count is prefixed.
 */
package cn.drabevex.easyandroid.util.time;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.character.HanziFantiUtils;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

public class DateTimeFormatUtils {

    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Input that does not match the pattern makes LocalDateTime.parse throw
     * DateTimeParseException. Nothing here catches it.
     */
    public static String formatRelativeTime(Context context, String datetime){
        if(!TextUtils.isEmpty(datetime)){
            LocalDateTime localDateTime1 = LocalDateTime.parse(datetime, DateTimeFormatter.ofPattern(FORMAT_DATE_TIME));
            LocalDateTime localDateTime2 = LocalDateTime.now();
            // ChronoUnit.between counts only whole units, truncating. A span of 11 months and 30
            // days gives 0 years, so the months branch returns 11.
            if(ChronoUnit.YEARS.between(localDateTime1, localDateTime2) > 0){
                long value = ChronoUnit.YEARS.between(localDateTime1, localDateTime2);
                // The singular resource is chosen only when the count is exactly 1. A count of 2
                // or more selects the plural one.
                return value + HanziFantiUtils.convert(context, context.getString(value > 1? R.string.years_ago : R.string.year_ago));
            }
            if(ChronoUnit.MONTHS.between(localDateTime1, localDateTime2) > 0){
                long value = ChronoUnit.MONTHS.between(localDateTime1, localDateTime2);
                return value + HanziFantiUtils.convert(context, context.getString(value > 1? R.string.months_ago : R.string.month_ago));
            }
            if(ChronoUnit.DAYS.between(localDateTime1, localDateTime2) > 0){
                long value = ChronoUnit.DAYS.between(localDateTime1, localDateTime2);
                return value + HanziFantiUtils.convert(context, context.getString(value > 1? R.string.days_ago : R.string.day_ago));
            }
            if(ChronoUnit.HOURS.between(localDateTime1, localDateTime2) > 0){
                long value = ChronoUnit.HOURS.between(localDateTime1, localDateTime2);
                return value + HanziFantiUtils.convert(context, context.getString(value > 1? R.string.hours_ago : R.string.hour_ago));

            }
            if(ChronoUnit.MINUTES.between(localDateTime1, localDateTime2) > 0){
                long value = ChronoUnit.MINUTES.between(localDateTime1, localDateTime2);
                return value + HanziFantiUtils.convert(context, context.getString(value > 1? R.string.minutes_ago : R.string.minute_ago));
            }
            // Catches spans shorter than a minute. Because every earlier check needs a positive
            // count, a timestamp later than now also ends here with zero or a negative count, and
            // any count not above 1 gets the singular string.
            return ChronoUnit.SECONDS.between(localDateTime1, localDateTime2) + HanziFantiUtils.convert(context, context.getString(ChronoUnit.SECONDS.between(localDateTime1, localDateTime2) > 1? R.string.seconds_ago : R.string.second_ago));
        }
        // Null or empty input gives an empty string instead of a phrase.
        return "";
    }

}
