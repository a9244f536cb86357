package valdator.desk4web.appcalendar.ejb.common;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Writes an appointment as an iCalendar (RFC 5545) invitation: one VEVENT with its times (UTC), its
 * repetition (the calendar's repeat types: 1 daily, 2 weekly, 3 monthly, 4 yearly, n0d the n-th
 * weekday d of the month (d = 0 Sunday ... 6 Saturday), 110d the last weekday d of the month) up to
 * the repeat end, its organizer and, with a reminder time, a VALARM that many seconds before the
 * start.
 */
public class ICalCreator
{
	private static final String[] DAYS = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };
	private static final String CRLF = "\r\n";

	public static String createICalendar(String uid, boolean isPrivate, String summary, Date startDate, Date endDate,
			Date createDate, Date lastModifyDate, int reminderSeconds, int repeatType, Date repeatEndDate, String description,
			DirectoryUserObjectClientBean organizer) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append("BEGIN:VCALENDAR").append(CRLF);
		sb.append("PRODID:-//valdator//desk4web AppCalendar//DE").append(CRLF);
		sb.append("VERSION:2.0").append(CRLF);
		sb.append("METHOD:REQUEST").append(CRLF);
		sb.append("BEGIN:VEVENT").append(CRLF);
		sb.append("UID:").append(uid).append(CRLF);
		sb.append("DTSTAMP:").append(format(new Date())).append(CRLF);
		if (createDate != null)
			sb.append("CREATED:").append(format(createDate)).append(CRLF);
		if (lastModifyDate != null)
			sb.append("LAST-MODIFIED:").append(format(lastModifyDate)).append(CRLF);
		sb.append("DTSTART:").append(format(startDate)).append(CRLF);
		sb.append("DTEND:").append(format(endDate)).append(CRLF);
		String rule = getRule(repeatType);
		if (rule != null)
		{
			sb.append("RRULE:").append(rule);
			if (repeatEndDate != null && repeatEndDate.getTime() > 0)
				sb.append(";UNTIL=").append(format(repeatEndDate));
			sb.append(CRLF);
		}
		sb.append("SUMMARY:").append(escape(summary)).append(CRLF);
		if (description != null && description.length() > 0)
			sb.append("DESCRIPTION:").append(escape(description)).append(CRLF);
		sb.append("CLASS:").append(isPrivate ? "PRIVATE" : "PUBLIC").append(CRLF);
		if (organizer != null)
		{
			sb.append("ORGANIZER;CN=").append(escape(organizer.getName()));
			String mail = getMailAddress(organizer);
			sb.append(":mailto:").append(mail != null ? mail : organizer.getName()).append(CRLF);
		}
		if (reminderSeconds > 0)
		{
			sb.append("BEGIN:VALARM").append(CRLF);
			sb.append("ACTION:DISPLAY").append(CRLF);
			sb.append("DESCRIPTION:").append(escape(summary)).append(CRLF);
			sb.append("TRIGGER:-PT").append(reminderSeconds).append("S").append(CRLF);
			sb.append("END:VALARM").append(CRLF);
		}
		sb.append("END:VEVENT").append(CRLF);
		sb.append("END:VCALENDAR").append(CRLF);
		return sb.toString();
	}

	/**
	 * the RRULE of the repeat type (without its end), null for none
	 */
	private static String getRule(int repeatType)
	{
		switch (repeatType)
		{
			case 1:
				return "FREQ=DAILY";
			case 2:
				return "FREQ=WEEKLY";
			case 3:
				return "FREQ=MONTHLY";
			case 4:
				return "FREQ=YEARLY";
		}
		int day = repeatType % 100;
		int count = repeatType / 100;
		if (day >= 0 && day <= 6)
		{
			if (count >= 1 && count <= 4)
				return "FREQ=MONTHLY;BYDAY=" + count + DAYS[day];
			if (count == 11)
				return "FREQ=MONTHLY;BYDAY=-1" + DAYS[day];
		}
		return null;
	}

	private static String getMailAddress(DirectoryUserObjectClientBean user) throws Exception
	{
		EmailUserProfileObjectClientBean[] profiles = user.getEmailUserProfiles();
		if (profiles != null && profiles.length > 0)
			return profiles[0].getEmailAddress();
		return null;
	}

	private static String format(Date date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}

	/**
	 * TEXT value of RFC 5545 (backslash, semicolon, comma, line breaks)
	 */
	private static String escape(String text)
	{
		if (text == null)
			return "";
		return text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r\n", "\\n").replace("\n", "\\n");
	}
}
