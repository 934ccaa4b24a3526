/*
 * Turns a duration in milliseconds into localized text, asking the LanguageManager for one format
 * per unit and filling it with the count as a string. The varargs pick which units may appear, and
 * a unit shows only when its count is above zero. Short display joins per-unit formats directly,
 * while the long form separates them with spaces and picks singular or plural keys.
 */
package fr.belronor.crazyapi.utils;

import fr.belronor.crazyapi.i18n.LanguageManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;

public class PeriodUtils {
	
	public static enum Period{
		YEARS, WEEKS, DAYS, HOURS, MINUTES, SECONDS;
	}
	
	public static String getPeriod(final long millis, final boolean shortDisplay, final CommandSender opener, final LanguageManager lang, final Period... periodsArray){
		// An empty varargs array selects every Period value.
		final List<Period> periods = periodsArray.length == 0 ? Arrays.asList(Period.values()) : Arrays.asList(periodsArray);
		// Years and weeks come from the whole-day count and are always computed, but their share
		// is removed from days only when that unit is selected: 400 days with YEARS and WEEKS
		// gives 1 year, 5 weeks, 0 days; without YEARS it gives 57 weeks and 1 day.
		long days = TimeUnit.MILLISECONDS.toDays(millis);
		final long years = (long) Math.floor(days / 365);
		if(periods.contains(Period.YEARS))
			days -= years * 365;
		final long weeks = (long) Math.floor(days / 7);
		if(periods.contains(Period.WEEKS))
			days -= weeks * 7;
		// Hours, minutes and seconds start from the total in millis and drop to the remainder
		// below the next larger unit only when that unit is selected: 90061000 ms with all units
		// gives 1 day, 1 hour, 1 minute, 1 second, but without DAYS the hours stay 25.
		long hour = TimeUnit.MILLISECONDS.toHours(millis);
		if(periods.contains(Period.DAYS))
			hour -= TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millis));
		long minute = TimeUnit.MILLISECONDS.toMinutes(millis);
		if(periods.contains(Period.HOURS))
			minute -= TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
		long second = TimeUnit.MILLISECONDS.toSeconds(millis);
		if(periods.contains(Period.MINUTES))
			second -= TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
		// Short keys period.y through period.s are appended with no separator, so any spacing must
		// come from the translations.
		if(shortDisplay){
			final StringBuilder actualTime = new StringBuilder();
			if(years > 0 && periods.contains(Period.YEARS))
				actualTime.append(String.format(lang.get(opener, "period.y"), years + ""));
			if(weeks > 0 && periods.contains(Period.WEEKS))
				actualTime.append(String.format(lang.get(opener, "period.w"), weeks + ""));
			if(days > 0 && periods.contains(Period.DAYS))
				actualTime.append(String.format(lang.get(opener, "period.d"), days + ""));
			if(hour > 0 && periods.contains(Period.HOURS))
				actualTime.append(String.format(lang.get(opener, "period.h"), hour + ""));
			if(minute > 0 && periods.contains(Period.MINUTES))
				actualTime.append(String.format(lang.get(opener, "period.m"), minute + ""));
			if(second > 0 && periods.contains(Period.SECONDS))
				actualTime.append(String.format(lang.get(opener, "period.s"), second + ""));
			return actualTime.toString();
		} else {
			final StringBuilder actualTime = new StringBuilder();
			// Long keys gain an s when the count exceeds one, e.g. period.day for 1 and
			// period.days for 3, and a space precedes every part except the first.
			if(years > 0 && periods.contains(Period.YEARS)){
				if(actualTime.length() > 0)
					actualTime.append(" ");
				actualTime.append(String.format(lang.get(opener, "period.year" + (years > 1 ? "s" : "")), years + ""));}
			if(weeks > 0 && periods.contains(Period.WEEKS)){
				if(actualTime.length() > 0)
					actualTime.append(" ");
				actualTime.append(String.format(lang.get(opener, "period.week" + (weeks > 1 ? "s" : "")), weeks + ""));}
			if(days > 0 && periods.contains(Period.DAYS)){
				if(actualTime.length() > 0)
					actualTime.append(" ");
				actualTime.append(String.format(lang.get(opener, "period.day" + (days > 1 ? "s" : "")), days + ""));}
			if(hour > 0 && periods.contains(Period.HOURS)){
				if(actualTime.length() > 0)
					actualTime.append(" ");
				actualTime.append(String.format(lang.get(opener, "period.hour" + (hour > 1 ? "s" : "")), hour + ""));}
			if(minute > 0 && periods.contains(Period.MINUTES)){
				if(actualTime.length() > 0)
					actualTime.append(" ");
				actualTime.append(String.format(lang.get(opener, "period.minute" + (minute > 1 ? "s" : "")), minute + ""));}
			if(second > 0 && periods.contains(Period.SECONDS)){
				if(actualTime.length() > 0)
					actualTime.append(" ");
				actualTime.append(String.format(lang.get(opener, "period.second" + (second > 1 ? "s" : "")), second + ""));}
			return actualTime.toString();
		}
	}

}
