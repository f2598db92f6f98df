/*
 * Returns a fixed day at hour and minute zero; seconds and milliseconds still come from the
 * current clock, because set() leaves them unchanged.
 */
package iaik.esi.sva.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DevelopmentTimeStrategy implements ITimeStrategy {

    @Override
    public Date getTime() {
        GregorianCalendar c = new GregorianCalendar();
        //fixed date for development
        c.set(2013, Calendar.MAY, 12, 0, 0);
        return c.getTime();
    }
}
