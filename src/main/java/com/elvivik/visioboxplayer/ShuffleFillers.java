package com.elvivik.visioboxplayer;

import androidx.annotation.Nullable;

import com.elvivik.visioboxplayer.medias.BaseMedia;
import com.elvivik.visioboxplayer.medias.Media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Picks fillers whose durations, rounded to seconds, add up to a requested period.
 */
public class ShuffleFillers {
    /**
     * Keys are whole seconds, and each list holds the fillers with that rounded duration.
     */
    private final Map<Integer, List<Media>> mByDuration = new HashMap<>();
    private final Random mRandom = new Random();
    private KnapsackProblem mKnapsack;

    public synchronized void update(List<Media> fillers) {
        mByDuration.clear();
        for (Media filler : fillers) {
            // Rounded to the nearest second: 4.6 s gives 5, and 0.4 s gives 0, which is skipped.
            int duration = (int) Math.round(filler.getDuration());
            if (duration <= 0) {
                continue;
            }
            List<Media> same = mByDuration.get(duration);
            if (same == null) {
                same = new ArrayList<>();
                mByDuration.put(duration, same);
            }
            same.add(filler);
        }
        // Solved over distinct durations only. Null when no filler lasts at least one second after
        // rounding.
        mKnapsack = mByDuration.isEmpty() ? null : new KnapsackProblem(mByDuration.keySet().toArray(new Integer[0]));
    }

    /**
     * Returns copies, so one filler can appear several times and each copy is linked on its own;
     * null when no set of fillers lasts within eps seconds of period.
     */
    @Nullable
    public synchronized List<Media> shuffle(int period, int eps) {
        // Also null when there are no usable fillers or the period is zero or negative.
        if (mKnapsack == null || period <= 0) {
            return null;
        }
        List<Integer> durations = mKnapsack.resolve(period, eps);
        if (durations.isEmpty()) {
            return null;
        }
        List<Media> result = new ArrayList<>();
        for (Integer duration : durations) {
            List<Media> same = mByDuration.get(duration);
            // A random filler among those of the same rounded duration, so a repeated duration may
            // map to different fillers.
            result.add((Media) ((BaseMedia) same.get(mRandom.nextInt(same.size()))).clone());
        }
        return result;
    }
}
