/*
 * Formats a Date as a short label relative to today, using Joda-Time to measure the gap. Both
 * functions snap the date and the current time to midnight, take the Period between them and
 * choose a branch from its weeks/months/years and days. Each branch puts its fixed text into a
 * PeriodFormatterBuilder as a literal, so only the "days ago" branch prints a value from the
 * Period. getFormattedDate adds the time of day to each label, while getGroupFormattedDate gives
 * the day part alone.
 */
package com.pelvovik.app.model.extensions

import android.content.Context
import com.pelvovik.app.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.Period
import org.joda.time.format.PeriodFormatterBuilder

/**
 * Builds a label with the time of day, e.g. "Mar 4, 2019 at 02:30 PM", "5 days ago at 02:30 PM" or
 * "Today at 02:30 PM", with the words taken from string resources.
 */
fun Date?.getFormattedDate(context: Context): String {

    // Both patterns use Locale.US, so month names and AM/PM are always English, while the weekday
    // name below follows the device locale.
    val hourFormat = SimpleDateFormat("hh:mm a", Locale.US)
    val dayFormat = SimpleDateFormat("MMM d, yyyy", Locale.US)
    // A null receiver is treated as the current moment.
    val date = this ?: Date()
    // Comparing midnight to midnight counts calendar days, not 24-hour spans. Something from 23:50
    // yesterday gives days == 1, not 0.
    val dateDateTime = DateTime(date)
            .withHourOfDay(0)
            .withMinuteOfHour(0)
            .withSecondOfMinute(0)
            .withMillisOfDay(0)

    val todayDateTime = DateTime.now()
            .withHourOfDay(0)
            .withMinuteOfHour(0)
            .withSecondOfMinute(0)
            .withMillisOfDay(0)

    // The standard PeriodType splits the gap into years, months, weeks and days, so days stays in
    // 0..6 once a full week has passed. Ten days ago gives weeks = 1, days = 3.
    val periodBetween = Period(dateDateTime, todayDateTime)

    val periodFormatBuilder = PeriodFormatterBuilder()

    return  when {
        // A gap of one week or more shows the absolute date.
        periodBetween.days > 6 || periodBetween.weeks > 0 || periodBetween.months > 0 || periodBetween.years > 0 -> {
            periodFormatBuilder.appendLiteral(dayFormat.format(date)+ " "+context.getString(R.string.pelvovik_at)+" "+hourFormat.format(date))
            return periodFormatBuilder.printZeroNever().toFormatter().print(periodBetween)
        }
        // Reached only for 4 to 6 days with no whole week. Five days gives "5" plus the plural
        // suffix, then the "ago" and "at" literals and the hour.
        periodBetween.days > 3 -> {
            periodFormatBuilder.appendDays().appendSuffix(" ${context.getString(R.string.pelvovik_day)}", " ${context.getString(R.string.pelvovik_days)}")
                    .appendLiteral(" ${context.getString(R.string.pelvovik_ago)}")
                    .appendLiteral(" ${context.getString(R.string.pelvovik_at)}")
                    .appendLiteral(" ${hourFormat.format(date)}")
            return periodFormatBuilder.printZeroNever().toFormatter().print(periodBetween)
        }
        else -> {
            // Gaps of 0 to 3 days show a day name. A future date gives a negative days count,
            // which falls to the weekday name.
            val dayOfTheWeek = when {
                periodBetween.days == 0 -> context.getString(R.string.today).capitalize()
                periodBetween.days == 1 -> context.getString(R.string.yesterday).capitalize()
                else -> DateTime(date).dayOfWeek().getAsText(Locale.getDefault())
            }
            periodFormatBuilder.appendLiteral("$dayOfTheWeek ${context.getString(R.string.pelvovik_at)} ${hourFormat.format(date)}")
            return periodFormatBuilder.printZeroNever().toFormatter().print(periodBetween)
        }
    }
}

/**
 * Same branching as getFormattedDate, but without the time of day. It is meant for group headers
 * such as "Mar 4, 2019", "5 days ago" or "Yesterday".
 */
fun Date?.getGroupFormattedDate(context: Context): String {
    val dayFormat = SimpleDateFormat("MMM d, yyyy", Locale.US)
    // Unlike getFormattedDate, the receiver is used as it is, with no fallback to the current
    // date.
    val date = this
    val dateDateTime = DateTime(date)
            .withHourOfDay(0)
            .withMinuteOfHour(0)
            .withSecondOfMinute(0)
            .withMillisOfDay(0)

    val todayDateTime = DateTime.now()
            .withHourOfDay(0)
            .withMinuteOfHour(0)
            .withSecondOfMinute(0)
            .withMillisOfDay(0)

    val periodBetween = Period(dateDateTime, todayDateTime)

    val periodFormatBuilder = PeriodFormatterBuilder()

    return  when {
        periodBetween.days > 6 || periodBetween.weeks > 0 || periodBetween.months > 0 || periodBetween.years > 0 -> {
            periodFormatBuilder.appendLiteral(dayFormat.format(date))
            return periodFormatBuilder.printZeroNever().toFormatter().print(periodBetween)
        }
        periodBetween.days > 3 -> {
            periodFormatBuilder.appendDays().appendSuffix(" ${context.getString(R.string.pelvovik_day)}", " ${context.getString(R.string.pelvovik_days)}")
                    .appendLiteral(" ${context.getString(R.string.pelvovik_ago)}")
            return periodFormatBuilder.printZeroNever().toFormatter().print(periodBetween)
        }
        else -> {
            val dayOfTheWeek = when {
                periodBetween.days == 0 -> context.getString(R.string.today).capitalize()
                periodBetween.days == 1 -> context.getString(R.string.yesterday).capitalize()
                else -> DateTime(date).dayOfWeek().getAsText(Locale.getDefault())
            }
            periodFormatBuilder.appendLiteral(dayOfTheWeek)
            return periodFormatBuilder.printZeroNever().toFormatter().print(periodBetween)
        }
    }
}
