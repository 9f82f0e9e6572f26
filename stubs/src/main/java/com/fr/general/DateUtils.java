// Stand-in for the report designer's com.fr.general.DateUtils: reads a date text.
package com.fr.general;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    private static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd"};

    /**
     * The date in the text, or null where it holds none.
     */
    public static Date string2Date(String text, boolean lenient) {
        for (String format : FORMATS) {
            SimpleDateFormat f = new SimpleDateFormat(format);
            f.setLenient(lenient);
            ParsePosition pos = new ParsePosition(0);
            Date date = f.parse(text.trim(), pos);
            if (date != null && pos.getIndex() == text.trim().length()) {
                return date;
            }
        }
        return null;
    }
}
