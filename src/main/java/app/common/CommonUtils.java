/*
 * Static helpers for dates, integer checks and URL encoding. Each one absorbs bad input instead of
 * throwing: a blank or unparseable date gives the current time, a non-integer gives false, and a
 * failed encoding gives the input back.
 */
package app.common;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具类
 * 
 */
public final class CommonUtils {
    
    /**
     * 格式化日期
     * 
     * @param longTime 日期时间
     * @return 格式化的日期
     */
    public static final String formatDate(long longTime) {
        // The pattern is fixed, so the emptiness check below always passes. 0L prints as
        // 1970-01-01 in a UTC default zone but as 1969-12-31 in zones west of UTC, since
        // SimpleDateFormat uses the device's default time zone.
        final String FORMAT_DEFAULT = "yyyy-MM-dd"; // 默认日期格式化
        String dateStr = null;
        Date date = new Date(longTime);
        String datePattern = FORMAT_DEFAULT;
        if (datePattern.trim().length() != 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern);
    		String formatted = simpleDateFormat.format(date);
    		if (formatted != null && formatted.trim().length() != 0) {
    			dateStr = formatted.trim();
    		}
        }
		return dateStr;
    }

    /**
     * 将日期字符串转化为日期数据
     * 
     * @param datePattern 日期格式化规则
     * @param dateString 日期字符串
     * @return 日期数据
     */
    public static final Date parseDate(String datePattern, String dateString) {
		Date date = null;
        // A blank pattern, or a null or blank string, gives the current time rather than null, so
        // callers cannot tell a default from a parsed value.
        if (datePattern.trim().length() == 0 || dateString == null || dateString.trim().length() == 0) {
            date = new Date();
        } else{
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern);
                // SimpleDateFormat is lenient by default, so out-of-range fields roll over rather
                // than fail.
                date = simpleDateFormat.parse(dateString);
            } catch(ParseException pe){
                pe.printStackTrace();
                date = new Date();
            }
        }
		return date;
    }

    /**
     * 检测String是否是Integer 
     * 
     * @param value 需要判断的字符串 
     * @return 如果str是一个整数返回true,否则返回false
     */
    public static final boolean isInteger(String value) {
        if (value == null || value.trim().length() == 0) return false;
        try {
            // The blank check trims but parseInt does not, so " 12" returns false. "2147483648"
            // overflows int and also returns false.
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 对字符串进行URL编码
     * 
     * @param name 需要URL编码的字符串
     * @param encode 需要使用的编码方式
     * @return URL编码之后的字符串，编码失败时返回原字符串
     */
    public static final String urlEncode(String name, String encode) {
		if (name == null || name.trim().length() == 0) return "";
		else {
			String result = name;
			try {
				// URLEncoder turns spaces into "+". An unsupported encoding name leaves result as
				// the unencoded input.
				result = URLEncoder.encode(name, encode);
			} catch (Exception e) {
			}
			return result;
		}
    }
}
