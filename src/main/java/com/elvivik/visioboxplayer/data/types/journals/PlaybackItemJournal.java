/*
 * Builds playback journal records: createNewInstance, the only way in since the constructor is
 * private, turns a list of face entities into audience measurements and packs them with ids and
 * start and end dates into Data. When no datetime is given it takes the time from
 * CorrectTime.getUtc().
 */
package com.elvivik.visioboxplayer.data.types.journals;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvivik.visioboxplayer.CorrectTime;
import com.elvivik.visioboxplayer.data.dao.FaceEntity;
import com.elvivik.visioboxplayer.data.requests.SGRequest.Measurements;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlaybackItemJournal extends BaseJournal<PlaybackItemJournal.Data> {

    public static final String TYPE = "playback_item_playback";

    private PlaybackItemJournal(@NonNull Date datetime, @NonNull Data data) {
        super(TYPE, datetime, data);
    }

    public static PlaybackItemJournal createNewInstance(int device_data_id, int trigger_id, int playback_item_id, @NonNull Date start, @NonNull Date end, @Nullable Date datetime, List<FaceEntity> faces) {

        // Stays null when faces is null, so no measurements are recorded; an empty list instead
        // yields a zero-length audience array and ots 0.
        Measurements measurements = null;
        if (faces != null) {
            measurements = new Measurements();

            ArrayList<Measurements.Audience> audiences = new ArrayList<>();
            for (FaceEntity face : faces) {
                // Null entries are skipped, so ots counts only real faces: a list of three with
                // one null gives ots 2.
                if (face == null) {
                    continue;
                }
                Measurements.Audience audience = new Measurements.Audience();
                audience.age = face.getAge();
                audience.gender = face.getGender();
                audiences.add(audience);
            }

            measurements.audience = audiences.toArray(new Measurements.Audience[0]);
            measurements.ots = audiences.size();
        }

        // A null datetime falls back to CorrectTime.getUtc().toDate(); start and end are stored as
        // passed.
        return new PlaybackItemJournal(datetime == null ? CorrectTime.getUtc().toDate() : datetime, new Data(device_data_id, trigger_id, playback_item_id, start, end, measurements));
    }

    public static class Data extends BaseJournalData {

        public int device_data_id;
        public int trigger_id;
        public int playback_item_id;
        public Date start;
        public Date end;
        public Measurements measurements;

        public Data() {
        }

        public Data(int device_data_id, int trigger_id, int playback_item_id, Date start, Date end, Measurements measurements) {
            this.device_data_id = device_data_id;
            this.trigger_id = trigger_id;
            this.playback_item_id = playback_item_id;
            this.start = start;
            this.end = end;
            this.measurements = measurements;
        }
    }
}
