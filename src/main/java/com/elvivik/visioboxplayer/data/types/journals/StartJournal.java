/*
 * Journal of type TYPE whose payload is an empty Data object, so only the date varies.
 */
package com.elvivik.visioboxplayer.data.types.journals;

import androidx.annotation.NonNull;

import java.util.Date;

public class StartJournal extends BaseJournal<StartJournal.Data> {

    public static final String TYPE = "start";

    public StartJournal(@NonNull Date datetime) {
        super(TYPE, datetime, new Data());
    }

    public static class Data extends BaseJournalData {
    }
}
