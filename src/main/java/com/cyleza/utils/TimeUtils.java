/*
 * Converts between Date values and date/time strings in several fixed patterns, and turns
 * timestamps into short relative Chinese labels for display. Each method catches its own parse
 * failures, prints them, and returns a null, empty or unchanged result instead of throwing. The
 * two shared patterns live in per-thread SimpleDateFormat instances because that class keeps
 * mutable state; the other methods build a new formatter on each call. The friendly-label methods
 * parse with strToTime and compare calendar days through getBegin, so they accept only "yyyy-MM-dd
 * HH:mm:ss" input.
 */
package com.cyleza.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
public class TimeUtils {
	/**
	 * Milliseconds in 24 hours, used as the length of one calendar day; the trailing l makes the
	 * product a long.
	 */
	private static final long ONE_DAY_TIME_IN_MILLSECOND = 24 * 60 * 60 * 1000l;
	/**
	 * Each thread lazily gets its own formatter, so dateToStr, strToDate and getBegin can run on
	 * several threads without sharing one SimpleDateFormat.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};
	private static final ThreadLocal<SimpleDateFormat> timeFormat = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};

	/**
	 * 根据时间先后关系判断一定时间差的逻辑方法.
	 * 
	 * @param timeOne
	 * @param tiemTwo
	 * @param time
	 *            指定的时间差.
	 * @return boolean true: 时间差小于指定的时间差, 其它情况一律返回false
	 */
	public static boolean compareTime(String timeOne, String tiemTwo, long time) {
		try {
			// Both strings are parsed to the minute, so input that carries seconds in another
			// pattern is rejected and the method returns false.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date dateOne = sdf.parse(timeOne);
			Date dateTwo = sdf.parse(tiemTwo);
			// The difference is signed. When timeOne is earlier than tiemTwo it is negative, which
			// is below any non-negative limit, so the result is true. Example: 10:05 against 10:00
			// with time 600000 gives 300000 < 600000, so the result is true.
			long between = (dateOne.getTime() - dateTwo.getTime());
			if (between < time) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取当前时间,格式2012-01-01 00:00
	 */
	public static String getNowTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(new Date());
	}

	public static String getTimeString(String time) {
		try {
			SimpleDateFormat formatToday = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			// Parsing and then reformatting normalises the input to "yyyy-MM-dd HH:mm". If parsing
			// fails, the original string is returned as given.
			Date nowDate = formatToday.parse(time);
			time = formatToday.format(nowDate);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String today = sdf.format(new Date());
			// Today's midnight is found by formatting the current date without a time and parsing
			// it back.
			long todayStart = sdf.parse(today).getTime();
			long todayEnd = todayStart + ONE_DAY_TIME_IN_MILLSECOND;
			long now = formatToday.parse(time).getTime();
			// Times strictly inside today become "HH:mm", and times strictly inside yesterday get
			// the yesterday prefix. Anything else, including exactly midnight today, keeps the
			// full date and time. Example: at noon, a value from yesterday at 09:30 becomes "昨天
			// 09:30".
			if (now > todayStart && now < todayEnd) {
				String[] times = time.split(" ");
				if (times.length > 0) {
					time = times[1];
				}
			} else if (now < todayStart && now > todayStart - ONE_DAY_TIME_IN_MILLSECOND) {
				String[] times = time.split(" ");
				if (times.length > 0) {
					time = "昨天" + "  " + times[1];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	public static String getNowDate() {
		SimpleDateFormat formatToday = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return formatToday.format(new Date());
	}

	public static Date getDate() {
		return new Date();
	}

	public static Calendar getCal() {
		return Calendar.getInstance();
	}

	public static String dateToStr(Date date) {
		// A null argument gives null instead of an exception.
		return date != null ? dateFormat.get().format(date) : null;
	}

	public static String timeToStr(Date date) {
		return date != null ? timeFormat.get().format(date) : null;
	}

	public static Date strToDate(String str) {
		Date date = null;
		try {
			// Returns null when str does not match "yyyy-MM-dd".
			date = dateFormat.get().parse(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public static Date strToTime(String str) {
		Date date = null;
		try {
			date = timeFormat.get().parse(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String friendlyFormat(String str) {
		Date date = strToTime(str);
		String s = null;
		if (date == null) {
			s = ":)";
		} else {
			Calendar now = getCal();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			sdf.format(date);
			String curDate = TimeUtils.dateFormat.get().format(now.getTime());
			String paramDate = TimeUtils.dateFormat.get().format(date);
			if (curDate.equals(paramDate)) {
				// Whole elapsed hours, truncated; 59 minutes give 0 and fall through to the minute
				// buckets.
				int hour = (int) ((now.getTimeInMillis() - date.getTime()) / 3600000);
				if (hour > 0) {
					s = hour + "个小时前";
				} else {
					int minute = (int) ((now.getTimeInMillis() - date.getTime()) / 60000);
					// Minutes are rounded down into fixed labels: 50 gives the 45-minute label, 40
					// the half-hour label, 15 the 10-minute label and 5 the 1-minute label, while
					// 0 or 1 are shown as their own number.
					if (minute > 45) {
						s = "45分钟前";
					} else if (minute > 30) {
						s = "半个小时以前";
					} else if (minute > 10) {
						s = "10分钟以前";
					} else if (minute > 1) {
						s = "1分钟以前";
					} else {
						s = minute + "分钟前";
					}
				}
			} else {
				int i = (int) ((getBegin(getDate()).getTime() - getBegin(date)
						.getTime()) / ONE_DAY_TIME_IN_MILLSECOND);
				SimpleDateFormat sf = new SimpleDateFormat("MM-dd");
				// A time on any other day is shown as month and day only.
				s = sf.format(date);
			}
		}
		return s;
	}

	public static String timeFriendlyFormat(String str) {
		Date date = strToTime(str);
		String s = null;
		if (date == null) {
			s = ":)";
		} else {
			Calendar now = getCal();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String time = sdf.format(date);
			String curDate = TimeUtils.dateFormat.get().format(now.getTime());
			String paramDate = TimeUtils.dateFormat.get().format(date);
			if (curDate.equals(paramDate)) {
				int hour = (int) ((now.getTimeInMillis() - date.getTime()) / 3600000);
				if (hour > 0) {
					s = hour + "个小时前";
				} else {
					int minute = (int) ((now.getTimeInMillis() - date.getTime()) / 60000);
					s = minute + "分钟前";
				}
			} else {
				// Days are counted between the two midnights, so 23:59 yesterday and 00:01 today
				// are one day apart. A count of 1 or 2 gets the yesterday or day-before label with
				// HH:mm, 3 to 7 give "N天前", and anything older falls back to "MM-dd".
				int i = (int) ((getBegin(getDate()).getTime() - getBegin(date)
						.getTime()) / ONE_DAY_TIME_IN_MILLSECOND);
				if (i == 1) {
					s = "昨天 " + time;
				} else if (i == 2) {
					s = "前天 " + time;
				} else if (i <= 7) {
					s = i + "天前";
				} else {
					SimpleDateFormat sf = new SimpleDateFormat("MM-dd");
					s = sf.format(date);
				}
			}
		}
		return s;
	}

	public static Date getBegin(Date date) {
		// Drops the time of day by formatting only the date and parsing it back at 00:00:00 in the
		// default time zone. A null date yields null, because "null 00:00:00" fails to parse.
		return strToTime(dateToStr(date) + " 00:00:00");

	}

	/**
	 * 将YYY-mm-dd HH:mm:ss 格式转换为HH:mm格式
	 */
	public static String dealTime2HHmm(String prama) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Stays empty when prama does not match "yyyy-MM-dd HH:mm:ss".
		String time = "";
		try {
			Date date = format.parse(prama);
			SimpleDateFormat df2 = new java.text.SimpleDateFormat("HH:mm");
			time = df2.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 将YYY-mm-dd HH:mm:ss 格式转换为YYY-mm-dd HH:mm格式
	 */
	public static String dealTime3HHmm(String prama) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Stays empty when prama does not match "yyyy-MM-dd HH:mm:ss".
		String time = "";
		try {
			Date date = format.parse(prama);
			SimpleDateFormat df2 = new java.text.SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			time = df2.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 将YYY-mm-dd HH:mm:ss 格式转换为MM-dd格式
	 */
	public static String dealTime2MMdd(String prama) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = "";
		String today = "";
		try {
			Date date = format.parse(prama);
			SimpleDateFormat df1 = new java.text.SimpleDateFormat("MM-dd");
			SimpleDateFormat df2 = new java.text.SimpleDateFormat("MM-dd");
			time = df1.format(date);
			today = df2.format(new Date());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If parsing failed, both strings are still empty and match, so the result is the today
		// prefix alone. Only month and day are compared, so the same month and day in another year
		// also gets the prefix.
		if (time.equals(today)) {
			time = "今天" + time;
		}
		return time;
	}

	/**
	 * 将YYY-mm-dd 格式转换为MM-dd格式
	 */
	public static String dealTime3MMdd(String prama) {
		// Expects a date with no time part, unlike the neighbouring converters.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String time = "";
		try {
			Date date = format.parse(prama);
			SimpleDateFormat df1 = new java.text.SimpleDateFormat("MM-dd");
			time = df1.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 将YYY-mm-dd HH:MM:ss格式转换为YYY-MM-dd格式
	 */
	public static String dealTime4MMdd(String prama) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Stays empty when prama does not match "yyyy-MM-dd HH:mm:ss".
		String time = "";
		try {
			Date date = format.parse(prama);
			SimpleDateFormat df1 = new java.text.SimpleDateFormat("yyyy-MM-dd");
			time = df1.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

}
