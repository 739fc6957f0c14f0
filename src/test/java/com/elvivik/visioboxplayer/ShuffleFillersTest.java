package com.elvivik.visioboxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.elvivik.visioboxplayer.medias.DefaultMedia;
import com.elvivik.visioboxplayer.medias.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShuffleFillersTest {

    private static Media filler(int id, double seconds) {
        // Only the id differs between fillers. It comes back as the playback item id.
        DefaultMedia media = new DefaultMedia(1, -1, id, -1);
        media.duration = seconds;
        return media;
    }

    private static int seconds(List<Media> fillers) {
        // Durations are rounded one by one, so 4.6 s counts as 5 s, as the shuffle counts it.
        return fillers.stream().mapToInt(m -> (int) Math.round(m.getDuration())).sum();
    }

    @Test
    public void fillersAreFittedExactlyOrWithinEpsOrNotAtAll() {
        ShuffleFillers shuffle = new ShuffleFillers();
        // 4.6 s counts as 5 s; a filler without a duration is never picked
        shuffle.update(List.of(filler(1, 4.6), filler(2, 7), filler(3, 0)));

        // the picks are random: each case is asked several times
        for (int i = 0; i < 20; i++) {
            // exact: 12 = 5 + 7; 10 = 5 + 5, two copies of the one 5 s filler
            assertEquals(12, seconds(shuffle.shuffle(12, 0)));
            List<Media> twice = shuffle.shuffle(10, 0);
            assertEquals(2, twice.size());
            // The ids are 1, 2 and 3, so a product of 1 means both picks are filler 1.
            assertEquals(1, twice.get(0).getPlaybackItemId() * twice.get(1).getPlaybackItemId());
            // The two picks are separate objects, not one media listed twice.
            assertNotSame(twice.get(0), twice.get(1));
            // within eps: 13 can't be made; 12 and 14 are 1 s off, the lower is taken
            assertEquals(12, seconds(shuffle.shuffle(13, 2)));
        }
        // impossible: nothing within eps, a period of nothing, no filler with a duration
        assertNull(shuffle.shuffle(8, 0));
        // 3 ± 1 reaches only 2 to 4 s, which is below the shortest 5 s filler.
        assertNull(shuffle.shuffle(3, 1));
        assertNull(shuffle.shuffle(0, 5));
        shuffle.update(List.of(filler(3, 0)));
        // 12 ± 12 would accept almost any sum, but the only filler has no duration.
        assertNull(shuffle.shuffle(12, 12));
    }
}
