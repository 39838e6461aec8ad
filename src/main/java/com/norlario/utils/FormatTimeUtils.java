/*
 * Formats and parses times for display: epoch milliseconds become pattern strings, relative labels
 * or elapsed-time text, ISO-like strings become Dates, and local-calendar anchors are computed,
 * such as midnight today, yesterday, this Monday, the first of the month and the first of the
 * year. The display methods use the anchors. getDate and getMainDateFormat compare a timestamp
 * against getDayBegin, getBeginDayOfYear, getBeginDayOfYesterday and getFrontDay to pick a
 * pattern, then hand it to formatTime. Every method is static and builds its own Calendar or
 * SimpleDateFormat, so calls share no state.
 */
package com.norlario.utils;

import android.annotation.SuppressLint;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class FormatTimeUtils {

	/**
	 * @Description：时间转换 , 按传入的格式 (如 yyyy-MM-dd HH:mm:ss) 格式化毫秒时间
	 */
	public static String formatTime(Long timeZone, String dateFormat) {
		// The argument is epoch milliseconds despite its name, formatted in the device's default
		// time zone and locale; a null Long throws on unboxing.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(new Date(timeZone));
	}
	public static Date formatISODate(String ISODate)  {
		SimpleDateFormat sdf =null;
		int length = ISODate.length();

	    // The pattern is chosen from the length alone; any length other than 17, 20, 24 or above
	    // 24 leaves sdf null, and the method returns null.
	    if (length>24) {            //2016-03-18T07:50:35.317+08:00

	           sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	           // The Z pattern letter accepts an offset like +0800 but not +08:00, so the colon in
	           // a trailing offset is removed first: an ending of +08:00 becomes +0800.
	           ISODate = ISODate.replaceAll(":(\\d\\d)$", "$1");

	        }else if (length == 24){     //2016-03-18T07:50:35.317Z 或 2016-03-18T07:50:35+0000

	           // At length 24, a trailing +0000 means seconds without milliseconds; any other
	           // ending is read as milliseconds followed by a literal Z.
	           String srt = ISODate.substring(ISODate.length() - 5);
	           String ss = "+0000".equals(srt)?"yyyy-MM-dd'T'HH:mm:ss+0000":"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	           sdf = new SimpleDateFormat(ss);

	        }else if (length == 20){   //2016-03-18T07:50:35Z

	           sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	        }else if (length == 17){  //20120521T11:00:00

	           sdf = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");

	        }

	    if (sdf!=null) {
	        // The literal Z and +0000 patterns parse no zone, so GMT makes them read as UTC; the
	        // pattern for lengths above 24 parses its own offset.
	        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	        }

	        Date date = null;
			try {
				// A parse failure is printed and gives null, so callers must handle null both for
				// unknown lengths and for malformed text.
				date = null==sdf? null : sdf.parse(ISODate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

	    return date;
	}

	/**
	 * @Description: 转换时间为 time HH:MM:SS
	 */
	public static String formatTimeHHMMSS(long ms) {

		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;
		int dd = hh * 24;

		// Each unit is the remainder after the larger units are removed, so hour stays within 0 to
		// 23; 3,723,000 ms gives 1 hour, 2 minutes and 3 seconds and returns "01 : 02 : 03".
		long day = ms / dd;
		long hour = (ms - day * dd) / hh;
		long minute = (ms - day * dd - hour * hh) / mi;
		long second = (ms - day * dd - hour * hh - minute * mi) / ss;
		long milliSecond = ms - day * dd - hour * hh - minute * mi - second
				* ss;

		// Values below 10 get a leading zero, so each field has at least two digits.
		String strDay = day < 10 ? "0" + day : "" + day; // 天
		String strHour = hour < 10 ? "0" + hour : "" + hour;// 时
		String strMinute = minute < 10 ? "0" + minute : "" + minute;// 分
		String strSecond = second < 10 ? "0" + second : "" + second;// 秒
		String strMilliSecond = milliSecond < 10 ? "0" + milliSecond : ""
				+ milliSecond;// 毫秒
		strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond : ""
				+ strMilliSecond;
		return strHour + " : " + strMinute + " : " + strSecond;
	}

	/**
	 * @Description: 转换时间为 time MM:SS
	 */
	public static String formatTimeMMSS(long ms) {

		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;
		int dd = hh * 24;

		// Minutes are counted after whole hours are removed, so 3,723,000 ms returns "02 : 03".
		long day = ms / dd;
		long hour = (ms - day * dd) / hh;
		long minute = (ms - day * dd - hour * hh) / mi;
		long second = (ms - day * dd - hour * hh - minute * mi) / ss;
		long milliSecond = ms - day * dd - hour * hh - minute * mi - second
				* ss;

		String strDay = day < 10 ? "0" + day : "" + day; // 天
		String strHour = hour < 10 ? "0" + hour : "" + hour;// 时
		String strMinute = minute < 10 ? "0" + minute : "" + minute;// 分
		String strSecond = second < 10 ? "0" + second : "" + second;// 秒
		String strMilliSecond = milliSecond < 10 ? "0" + milliSecond : ""
				+ milliSecond;// 毫秒
		strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond : ""
				+ strMilliSecond;
		return strMinute + " : " + strSecond ;
	}

	/**
	 * @Description: 获取新鲜事的时间格式 几分钟以前，几小时以前，几天
	 */
	public static String getNewsFeedTime(long createTime) {
		long minute = (long) 60 * 1000;// 1分钟
		long hour = minute * 60;// 1小时
		long day = hour * 24;// 1天
		long week = day * 7;// 1周
				long currentTime = System.currentTimeMillis();// 获取系统当前时间
		// The time elapsed since createTime picks the label: under a minute gives the just-now
		// text, under an hour whole minutes, under a day whole hours, under a week whole days, and
		// anything older the yyyy-MM-dd date; 150,000 ms elapsed gives m = 2.
		long time = currentTime - createTime;// 当前时间与发布时间之间的时间差。
		String interval = null;
		if (time < hour) {
			int m = (int) (time / minute);
			if (m == 0) {
				interval = "刚刚";
			} else {
				interval = m + "分钟前";
			}
		} else if (time > hour && time < day) {
			int h = (int) (time / hour);
			if (h == 0) {
				h = 1;
			}
			interval = h + "小时前";
		} else if (time > day && time < week) {
			int d = (int) (time / day);
			if (d == 0) {
				d = 1;
			}
			interval = d + "天前";
		} else {
			interval = formatTime(createTime, "yyyy-MM-dd");
		}
		return interval;
	}

	/**
	 * 获取当天的开始时间
	 */
	public static java.util.Date getDayBegin() {
		// A new GregorianCalendar starts at the current instant in the default zone; clearing the
		// time fields leaves local midnight today.
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * 获取昨天的开始时间
	 */
	public static java.util.Date getBeginDayOfYesterday() {
		Calendar cal = new GregorianCalendar();
		cal.setTime(getDayBegin());
		// Calendar.add rolls across month and year boundaries, so the first of a month gives the
		// last day of the month before.
		cal.add(Calendar.DAY_OF_MONTH, -1);

		return cal.getTime();
	}

	/**
	 * 本周一的开始时间 (周日算作上一周)
	 */
	public static Date getBeginDayOfWeek() {
		Date date = new Date();
		if (date == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7 with Monday = 2, so adding 2 -
		// dayofweek lands on Monday: Wednesday (4) moves back 2 days. Sunday is raised to 8 so it
		// moves back six days, to the Monday before.
		int dayofweek = cal.get(Calendar.DAY_OF_WEEK);
		if (dayofweek == 1) {
			dayofweek += 7;
		}
		cal.add(Calendar.DATE, 2 - dayofweek);
		return getDayStartTime(cal.getTime());
	}

	/***************************************************************************
	 * 得到传入日期 指定n天前的date
	 *
	 * @param currentDate 传入日期
	 * @param n 前推天数
	 */
	public static java.util.Date getFrontDay(java.util.Date currentDate, int n) {
		Calendar c = new GregorianCalendar();
		c.setTime(currentDate);
		// The default lenient calendar normalizes a day at or below zero into the month before, so
		// day 3 minus 5 becomes a date in the prior month.
		c.set(GregorianCalendar.DATE, c.get(GregorianCalendar.DATE) - n);
		return c.getTime();
	}

	public static Timestamp getDayStartTime(Date d) {
		Calendar calendar = Calendar.getInstance();
		// A null date keeps the calendar's current time, giving the start of today.
		if (null != d)
			calendar.setTime(d);
		// Zeroing hour, minute, second and then milliseconds keeps the calendar day of d in the
		// default zone.
		calendar.set(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0,
				0);
		calendar.set(Calendar.MILLISECOND, 0);
		return new Timestamp(calendar.getTimeInMillis());
	}

	public static Date getDayHalfPastNineTime(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// month is zero-based as in Calendar, so 0 means January.
		calendar.set(year, month, day, 9, 30, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * 获取本月的开始时间
	 */
	public static Date getBeginDayOfMonth() {

		Calendar calendar = Calendar.getInstance();
		// getNowMonth is one-based, hence the minus one for Calendar's zero-based month.
		calendar.set(getNowYear(), getNowMonth() - 1, 1);
		return getDayStartTime(calendar.getTime());

	}

	/**
	 * 获取现在年
	 * 
	 * @return 返回年
	 */
	@SuppressLint("WrongConstant")
	public static Integer getNowYear() {
		Date date = new Date();
		GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
		gc.setTime(date);
		// Field 1 is Calendar.YEAR.
		return Integer.valueOf(gc.get(1));
	}

	/**
	 * 获取现在月
	 * 
	 * @return 返回月
	 */
	@SuppressLint("WrongConstant")
	public static int getNowMonth() {
		Date date = new Date();
		GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
		gc.setTime(date);
		// Field 2 is Calendar.MONTH, which is zero-based, so one is added and January returns 1.
		return (gc.get(2) + 1);
	}

	/**
	 * 获取本年的开始时间
	 */
	public static Date getBeginDayOfYear() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, getNowYear());
		cal.set(Calendar.MONTH, Calendar.JANUARY);
		cal.set(Calendar.DATE, 1);

		return getDayStartTime(cal.getTime());
	}

	public static String getDate(long date) {
		String sDate;
		// Times after today's midnight show only HH:mm, earlier times this year show MM-dd, and
		// older times show the full yyyy-MM-dd.
		if (date > getDayBegin().getTime()) {
			sDate = formatTime(date, "HH:mm");
		} else {
			if (date > getBeginDayOfYear().getTime()) {
				sDate = formatTime(date, "MM-dd");
			} else {
				sDate = formatTime(date, "yyyy-MM-dd");
			}
		}
		return sDate;
	}

	/**
	 * 计算两日期之间相差的天数
	 * 
	 * @param begin
	 * @param end
	 * @return
	 */
	public static int getDiffDays(Date begin, Date end) {
		if (begin == null || end == null) {
			throw new IllegalArgumentException(
					"getDiffDays param is null!");
		}

		// Integer division by 86,400,000 ms truncates toward zero, so 36 hours gives 1, and an end
		// before begin gives a negative count.
		long diff = (end.getTime() - begin.getTime())
				/ (1000 * 60 * 60 * 24);

		int days = new Long(diff).intValue();

		return days;
	}

	public static String getMainDateFormat(Long timeZone) {
		String time = "";

		// Checks run newest first: today shows HH:mm, yesterday shows the yesterday label, the six
		// days before today show the weekday name in the default locale, and older times show the
		// date and minute.
		if (timeZone >= getDayBegin().getTime()) {
			time = formatTime(timeZone, "HH:mm");
		} else if (timeZone >= getBeginDayOfYesterday().getTime()) {
			time = "昨天";
		} else if (timeZone >= getFrontDay(getDayBegin(), 6)
				.getTime()) {
			time = formatTime(timeZone, "EEEE");
		} else {
			time = formatTime(timeZone, "yyyy-MM-dd HH:mm");
		}

		return time;
	}

}
