package com.raltafen.quizi.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats the gap between a date and now as one coarse "N unit(s) ago" phrase.
 */
public class TimeDifference {
	String differenceString;
	int years;
	int months;
	int days;
	int hours;
	int minutes;
	int seconds;

	/**
	 * Only the largest whole unit is reported, and "now" comes from convertTimeZone(). If anything
	 * throws, such as a null olddate, the trace is printed and differenceString stays null.
	 */
	public TimeDifference(Date curdate, Date olddate) {
		try {
			Date currentDate = convertTimeZone();
			Debugger.debugE(currentDate.toString());
			long curDate = currentDate.getTime();
	        long oldDate = olddate.getTime();
	        
	        // 86,400,000 ms.
	        long milliSecondsInADay = 1 * 24 * 60 * 60 * 1000;
	        long diff = curDate - oldDate;
	        
	        long days = diff / milliSecondsInADay;
			// A gap under one day falls through to hours, then minutes, then seconds. A negative
			// diff also lands here and prints a negative count.
			if (days <= 0) {
				long hours = diff / (60 * 60 * 1000);
				if (hours <= 0) {
					long minutes = diff / (60 * 1000);
					if (minutes <= 0) {
						long seconds = diff / 1000;
						setDifferenceString(seconds + ((seconds == 1) ? " second"
								: " seconds") + " ago");
					} else {
						setDifferenceString(minutes + ((minutes == 1) ? " minute"
								: " minutes") + " ago");
					}
				} else {
					setDifferenceString(hours + ((hours == 1) ? " hour"
							: " hours") + " ago");
				}
			} else {
				// Units are approximated as 365-day years, 30-day months and 7-day weeks. For
				// example, 400 days gives "1 year ago", 75 gives "2 months ago", 20 gives "2 weeks
				// ago" and 5 gives "5 days ago".
				long year = days / 365;
				if (year > 0) {
					setDifferenceString(year + ((year == 1) ? " year" : " years") + " ago");
				} else {
					long diffdays = days % 365;
					long month = diffdays / 30;
					if (month > 0) {
						setDifferenceString(month + ((month == 1) ? " month" : " months") + " ago");
					}
					else{
						diffdays = diffdays % 30;
						long week = diffdays/ 7;
						if (week > 0) {
							setDifferenceString(week + ((week == 1) ? " week" : " weeks") + " ago");
						}
						else{
							diffdays = diffdays % 7;
							if(diffdays >0){
								setDifferenceString(diffdays + ((diffdays == 1) ? " day" : " days") + " ago");
								}
						}
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shifts the current time from the default time zone into IST.
	 */
	static public Date convertTimeZone() {
		// These stay 0 if the lookup below throws, which leaves the time unshifted.
		long fromTZDst = 0;
		long toTZDst = 0;
		long fromTZOffset = 0;
		long toTZOffset = 0;
		Date currentDate = new Date();
		try {
			TimeZone fromTZ = TimeZone.getDefault();
			TimeZone toTZ = TimeZone.getTimeZone("IST");
			// DST is added only when the zone observes it at this instant.
			if (fromTZ.inDaylightTime(currentDate)) {
				fromTZDst = fromTZ.getDSTSavings();
			}

			fromTZOffset = fromTZ.getRawOffset() + fromTZDst;

			if (toTZ.inDaylightTime(currentDate)) {
				toTZDst = toTZ.getDSTSavings();
			}

			toTZOffset = toTZ.getRawOffset() + toTZDst;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// With a UTC default zone the offset gap is +5:30, so the result is the time in IST, the
		// zone of the server's times.
		Date changedDate = new Date(currentDate.getTime() + (toTZOffset - fromTZOffset));
		Debugger.debugE(changedDate.toString());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(changedDate);
		changedDate = calendar.getTime();
		return changedDate;
	}
	/**
	 * If setTime throws, the trace is printed and the calendar keeps its current-time default
	 * rather than null.
	 */
	static public Calendar getCalendar(Date date) {
        Calendar cal = null;
        try {
            cal = Calendar.getInstance(Locale.US);
            cal.setTime(date);
        } catch (Exception e) {
e.printStackTrace();
        }
        return cal;
    } 


	/**
	 * @return the differenceString
	 */
	public String getDifferenceString() {
		Debugger.debugE("Not Time : " + differenceString);
		return differenceString;
	}

	/**
	 * @param differenceString
	 *            the differenceString to set
	 */
	public void setDifferenceString(String differenceString) {
		this.differenceString = differenceString;
	}

	/**
	 * @return the years
	 */
	public int getYears() {
		return years;
	}

	/**
	 * @param years
	 *            the years to set
	 */
	public void setYears(int years) {
		this.years = years;
	}

	/**
	 * @return the months
	 */
	public int getMonths() {
		return months;
	}

	/**
	 * @param months
	 *            the months to set
	 */
	public void setMonths(int months) {
		this.months = months;
	}

	/**
	 * @return the days
	 */
	public int getDays() {
		return days;
	}

	/**
	 * @param days
	 *            the days to set
	 */
	public void setDays(int days) {
		this.days = days;
	}

	/**
	 * @return the hours
	 */
	public int getHours() {
		return hours;
	}

	/**
	 * @param hours
	 *            the hours to set
	 */
	public void setHours(int hours) {
		this.hours = hours;
	}

	/**
	 * @return the minutes
	 */
	public int getMinutes() {
		return minutes;
	}

	/**
	 * @param minutes
	 *            the minutes to set
	 */
	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	/**
	 * @return the seconds
	 */
	public int getSeconds() {
		return seconds;
	}

	/**
	 * @param seconds
	 *            the seconds to set
	 */
	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
}
