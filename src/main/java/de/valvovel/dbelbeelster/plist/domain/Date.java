package de.valvovel.dbelbeelster.plist.domain;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Scanner;

public class Date extends PListObject implements IPListSimpleObject<java.util.Date> {
    private static final long     serialVersionUID = 3846688440069431376L;

    /**
     * Tag used for log messages
     */
    private static final java.lang.String TAG      = "Date";

    protected java.util.Date      date;

    private SimpleDateFormat      iso8601Format;

    public Date() {
        super();
        this.setType(PListObjectType.DATE);
        // Plist dates are UTC, so values are read in UTC whatever the device's zone. Text after
        // the seconds, such as the trailing Z, is ignored.
        this.iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        this.iso8601Format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
    }

    /**
     * 
     * @return date
     */
    public java.util.Date getValue() {
        return date;
    }

    /**
     * 
     * @param val
     */
    public void setValue(java.util.Date val) {
        date = val;
    }

    /**
     * Values starting with a number are parsed as ISO 8601, anything else
     * is handed to {@link java.util.Date#parse(java.lang.String)}.
     *
     * @param val
     */
    public void setValue(java.lang.String val) {
        if (val == null || val.length() < 1) {
            date = null;
        } else {
            // Routing depends on the first dash-separated token. In "2010-05-01T10:00:00" that
            // token is 2010, an int, so the value is parsed as ISO.
            Scanner scanner = new Scanner(val).useDelimiter("-");
            if (scanner.hasNextInt()) {
                try {
                    date = iso8601Format.parse(val);
                } catch (ParseException e) {
                    Log.e(TAG, "#setValue - error parsing val=" + val, e);
                }
            } else {
                date = new java.util.Date(java.util.Date.parse(val.trim()));
            }
        }

    }
}
