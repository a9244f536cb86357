package valdator.desk4web.appcalendar.webservices.beans;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A cell of a row of the day grid: an appointment (AppCalendarAppointmentBean) or a run of empty
 * cells (AppCalendarAppointmentEmptyBean). The web service beans carry their dates as text in the
 * form yyyy.MM.dd HH:mm:ss; these are the conversions.
 */
public class AppCalendarAppointmentBase
{
	public static final String DATE_FORMAT = "yyyy.MM.dd HH:mm:ss";

	/**
	 * the date of the text, null for no or an empty text
	 */
	public static Date changeDateFromDateString(String dateString)
	{
		if (dateString == null || dateString.length() == 0)
		{
			return null;
		}
		try
		{
			return new SimpleDateFormat(DATE_FORMAT).parse(dateString);
		}
		catch (ParseException e)
		{
			throw new IllegalArgumentException("not a date (" + DATE_FORMAT + "): " + dateString);
		}
	}

	/**
	 * the text of the date, null for no date
	 */
	public static String changeDateStringFromDate(Date date)
	{
		if (date == null)
		{
			return null;
		}
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}
}
