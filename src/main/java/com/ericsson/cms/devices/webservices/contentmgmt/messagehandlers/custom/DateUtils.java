/*
 * Parses yyyy-MM-dd message parameters strictly and checks that a start date is not after an end
 * date, reporting each failure as a RuntimeException that names the parameter.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.custom;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    private DateUtils() {
    }

    /**
     * Used both to parse and to format the parsed result back for the exact-match check.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    public static Date validateAndGetDate(String paramName, String dateValue) {
        if ((dateValue == null) || (dateValue.trim().length() == 0)) {
            throw new RuntimeException("The " + paramName + " message parameter is blank / missing when a date value was expected.");
        }

        try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            final DateFormat format = new SimpleDateFormat(DATE_FORMAT);
            final Date result = format.parse(dateValue);
            // The round trip rejects text that parses but is not in canonical form. For example,
            // lenient parsing reads "2020-02-30" as March 1, which formats as "2020-03-01", and
            // "2020-1-5" formats as "2020-01-05", so both are rejected.
            if (format.format(result).equals(dateValue)) {
                return result;
            } else {
                throw new RuntimeException("The " + paramName + " message parameter does not have a valid date value. Expected format: "
                        + DATE_FORMAT + ", received value: " + dateValue);
            }
        } catch (final ParseException pe) {
            throw new RuntimeException("The " + paramName + " message parameter does not have a valid date value. Expected format: " + DATE_FORMAT
                    + ", received value: " + dateValue, pe);
        }
    }

    public static void validateDateRange(Date startDate, Date endDate) {
        // Date.compareTo returns exactly 1 when startDate is later, so equal dates pass and only a
        // start after the end throws.
        if (startDate.compareTo(endDate) == 1) {
            throw new RuntimeException("Invalid Date Range: endDate has to be equal or greater than startDate.");
        }
    }
}
