package unnamed;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化参数 <br>
 * y	年	Year       1996; 96 <br>
 * M	年中的月份	Month	July; Jul; 07 <br>
 * w	年中的周数	Number  27 <br>
 * W	月份中的周数	Number	2 <br>
 * D	年中的天数	Number	189 <br>
 * d	月份中的天数	Number	10 <br>
 * F	月份中的星期	Number	2 <br>
 * E	星期中的天数	Text	Tuesday; Tue <br>
 * a	Am/pm 标记	Text	PM <br>
 * H	一天中的小时数（0-23）	Number	0 <br>
 * k	一天中的小时数（1-24）	Number	24 <br>
 * K	am/pm 中的小时数（0-11）	Number	0 <br>
 * h	am/pm 中的小时数（1-12）	Number	12 <br>
 * m	小时中的分钟数	Number	30 <br>
 * s	分钟中的秒数	Number	55 <br>
 * S	毫秒数	Number	978 <br>
 * z	时区	General time zone	Pacific Standard Time; PST; GMT-08:00 <br>
 * Z	时区	RFC 822 time zone	-0800 <br>
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil2
{

    private static final String logTag = DateUtil2.class.getSimpleName();

    /**
     * A null pattern returns "" instead of a date; Locale.CHINA fixes month and day names whatever
     * the device locale.
     */
    public static String formatNow(String pattern)
    {
        String date = "";
        if (pattern != null)
        {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern,
                    Locale.CHINA);
            date = simpleDateFormat.format(calendar.getTime());
        }
        return date;
    }

    public static String getToday()
    {
        return formatNow("yyyy-MM-dd");
    }

    /**
     * 比较两个日期的大小
     * 
     * @param startDate
     *            日期字符串 格式为 yyyy-MM-dd
     * @param endDate
     *            日期字符串 格式为 yyyy-MM-dd
     * @param compareType
     *            0:表示第一个日期大于第二个 <br>
     *            1:表示第一个日期等于第二个<br>
     *            2:表示第一个日期小于第二个<br>
     * @return 是否符合比较类型
     */
    public static boolean compareDate(String startDate, String endDate, int compareType)
    {
        // compareType 0 is true when start is after end, 1 when equal, 2 when before, all at day
        // precision.
        return compareDateWithFormat(startDate, endDate, "yyyy-MM-dd", compareType);

    }

    public static boolean isAfter(String startDate, String endDate, String format)
    {
        // True only when startDate is strictly later than endDate under the given format.
        return compareDateWithFormat(startDate, endDate, format, 0);
    }

    public static boolean compareDateWithFormat(String startDate, String endDate, String format,
            int compareType)
    {

        // A parse failure, including null input, or an unknown compareType yields false.
        boolean result = true;
        DateFormat compFormat = new SimpleDateFormat(format,
                Locale.CHINA);
        try
        {
            long startDateTime = compFormat.parse(startDate).getTime();
            long endDateTime = compFormat.parse(endDate).getTime();
            switch (compareType)
            {
            case 0:
                // 表示第一个日期大于第二个
                result = startDateTime > endDateTime;
                break;
            case 1:
                // 表示相等
                result = startDateTime == endDateTime;
                break;
            case 2:
                // 表示第一个日期小于第二个
                result = startDateTime < endDateTime;
                break;
            default:
                result = false;
                break;
            }
        }
        catch (Exception e)
        {
            LogUtil.logError(logTag, " compareDate is error :" + e);
            result = false;
        }
        return result;
    }

    public static boolean isAfterToday(String dateStr)
    {
        // Today is the first argument, so this is true when dateStr is an earlier day than today.
        return compareDate(getToday(), dateStr, 0);
    }

    public static boolean isSameAsToday(String dateStr)
    {
        return compareDate(getToday(), dateStr, 1);
    }

    /**
     * Uses the device locale, unlike the methods above; returns "" when dateStr does not match
     * oldFortmat.
     */
    public static String convertDateFormat(String dateStr, String oldFortmat, String newFormat)
    {

        String newDateStr = "";
        SimpleDateFormat oldFormat = new SimpleDateFormat(oldFortmat,
                Locale.getDefault());
        try
        {
            Date date = oldFormat.parse(dateStr);
            SimpleDateFormat newDateFormat = new SimpleDateFormat(newFormat,
                    Locale.getDefault());
            newDateStr = newDateFormat.format(date);
        }
        catch (ParseException e)
        {
            LogUtil.logError(logTag, " swichDateStr parse  is error : " + e);
        }
        return newDateStr;

    }
    /**
     * 是否为"yyyy-MM-dd"格式的日期(严格校验)
     */
    public static boolean isValidDate(String dateStr)
    {
        return isValidDate(dateStr, "yyyy-MM-dd");
    }

    /**
     * 是否为"yyyy-M-d"格式的日期(月、日可不补0)
     */
    public static boolean isValidShortDate(String dateStr)
    {
        return isValidDate(dateStr, "yyyy-M-d");
    }

    private static boolean isValidDate(String dateStr, String format)
    {
        if (StringUtils.isEmpty(dateStr))
        {
            return false;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
        dateFormat.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        return dateFormat.parse(dateStr, position) != null && position.getIndex() == dateStr.length();
    }

    /**
     * @param beforeTime  分钟
     * @param targetTime  yyyy-MM-dd HH:mm:ss
     * @return 到店提醒离现在的毫秒数
     */
    public static long getArriveRemainMillis(String beforeTime,String targetTime){
        // An empty lead time defaults to 20 minutes; a non-numeric one throws
        // NumberFormatException, which is not caught.
        if(StringUtils.isEmpty(beforeTime)){
            beforeTime = "20";
        }
        // Minutes to milliseconds: 20 gives 1,200,000.
        long arriveTime = Long.parseLong(beforeTime)*60*1000;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long arriveRemain = 0L ;
        try {
            Date d1 = sdf.parse(targetTime);
            // Target minus lead minus now; with a target 90 minutes away and a 20 minute lead this
            // gives 4,200,000. It is negative once the reminder moment has passed, and 0 if
            // targetTime fails to parse.
            arriveRemain = d1.getTime() -arriveTime - (new Date()).getTime() ;
            LogUtil.logDebug(logTag, " 到店提前提醒时间 "+beforeTime + "==开餐时间 "+targetTime+"==="+arriveRemain/1000+" 秒 ");
            // Breakdown only for the log: 4,200,000 ms shows as 0 days, 1 hour, 10 minutes, 0
            // seconds.
            int ss = (int)((arriveRemain/1000)%60);
            int mm = (int)((arriveRemain/1000/60)%60);
            int hh = (int)((arriveRemain/1000/60/60)%24);
            int dd = (int)((arriveRemain/1000/60/60/24));
            LogUtil.logDebug(logTag, "还剩下"+dd+"天"+hh+"时"+mm+"分"+ss+"秒开始响");


        } catch (ParseException e) {
            LogUtil.logWarnThrowable(logTag,e);
        }

        return arriveRemain;
    }



}
