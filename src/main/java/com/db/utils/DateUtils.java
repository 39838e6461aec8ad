/*
 * Date helpers built on Calendar and SimpleDateFormat in the device's default time zone, except
 * parseDate, which reads strings as GMT. getYearStart chains getCurrentYear and truncateToDay to
 * reach midnight of January 1.
 */
package com.db.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * The Long is unboxed for new Date, so a null millis throws NullPointerException.
	 */
	public static String formatMillis(Long millis, String dateFormatPattern) {
		SimpleDateFormat format = new SimpleDateFormat(dateFormatPattern);
		return format.format(new Date(millis));
	}

	public static Timestamp truncateToDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		// A null date keeps the calendar at the current moment, giving the start of today.
		if ( date != null ) {
			calendar.setTime(date);
		}
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return new Timestamp(calendar.getTimeInMillis());
	}

	public static Date getStartOfToday() {
		Calendar today = new GregorianCalendar();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today.getTime();
	}

	public static Date getYearStart() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, getCurrentYear());
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return truncateToDay(calendar.getTime());
	}

	public static Date parseDate(String date) {
		SimpleDateFormat formatter = null;
		// The format is chosen by length alone: "2015-12-29T02:48:25Z" is 20 characters, and at 24
		// the last five characters tell "+0000" apart from a millisecond form ending in "Z".
		switch (date.length()) {
			case 24: //以+0000结尾，如2014-12-29T10:48:28+0000；或以Z表示UTC，如2015-12-29T02:48:28.252Z
				String timeZone = date.substring(date.length() - 5);
				formatter = new SimpleDateFormat(("+0000".equals(timeZone)) ? "yyyy-MM-dd'T'HH:mm:ss+0000" : "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				break;
			case 20: //yyyy-MM-ddTHH:mm:ssZ，如2015-12-29T02:48:25Z
				formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
				break;
			case 17: //yyyyMMdd'T'HH:mm:ss
				formatter = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
				break;
			default: //更长的带毫秒和时区偏移的格式
				if ( date.length() > 24 ) {
					formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					// Longer strings such as "2015-12-29T02:48:28.252+08:00" lose the colon in the
					// trailing offset, giving "+0800", the form the Z pattern reads.
					date = date.replaceAll(":(\\d\\d)$", "$1");
				}
				break;
		}
		if ( formatter != null ) {
			//按GMT时间解析
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		}
		Date parsedDate = null;
		try {
			if ( formatter != null ) {
				parsedDate = formatter.parse(date);
			}
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		// Lengths with no pattern, and strings that fail to parse, return null.
		return parsedDate;
	}

	public static Integer getCurrentYear() {
		Date date = new Date();
		GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
		gc.setTime(date);
		Integer year = gc.get(Calendar.YEAR);
		return year;

	}
}
