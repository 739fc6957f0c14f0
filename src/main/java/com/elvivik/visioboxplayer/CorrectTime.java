/*
 * Gives the current time corrected by TimeService values. get() adds both getOffset() and
 * getDelta() to the device's UTC milliseconds, while getUtc() adds only getDelta(). Both return
 * the sum as a DateTime in the default time zone.
 */
package com.elvivik.visioboxplayer;

import com.elvivik.visioboxplayer.service.TimeService;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class CorrectTime {

    public static DateTime get() {
        long millis = new DateTime(DateTimeZone.UTC).getMillis() + TimeService.Companion.getOffset() + TimeService.Companion.getDelta();
        return new DateTime(millis);
    }

    public static DateTime getUtc() {
        long millis = new DateTime(DateTimeZone.UTC).getMillis() + TimeService.Companion.getDelta();
        return new DateTime(millis);
    }
}
