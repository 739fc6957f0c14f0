/*
 * Schedule trigger data: a single recurrence rule whose fields follow the parts of an iCalendar
 * recurrence rule.
 */
package com.elvivik.visioboxplayer.data.types.triggers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Date;

public class ScheduleTrigger extends BaseTrigger<ScheduleTrigger.Data> {
    public static final String TYPE = "schedule";


    public static class Data extends BaseTrigger.BaseTriggerData {

        /**
         * Marked non-null, but the no-argument constructor leaves it unset until it is assigned.
         */
        @NonNull
        public Rule rrule;

        public Data(){}

        public Data(@NonNull Rule rrule) {
            this.rrule = rrule;
        }

        public static class Rule implements Serializable {
            @Nullable
            public Date dtstart;
            @Nullable
            public Date until;
            /**
             * Boxed, so null means the part is absent.
             */
            public Integer interval;
            public Integer count;
            public int[] byweekday;
            public int[] bymonth;
            public int[] byweekno;
            public int[] byyearday;
            public int[] bymonthday;
            public int[] byhour;

            /**
             * Transient, so it is left out of Java serialization and reads back as false.
             */
            public transient boolean today;

        }
    }
}
