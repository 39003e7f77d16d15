package com.valvivio.gsdk.utils;

import java.util.List;
import java.util.Random;

/**
 * Picks one target at random, each with a chance in proportion to its weight. Candidates of weight
 * 0 or less are never picked, and the pick is null when no candidate has weight.
 */
public class WeightSelector<T> {
    private static final Random random = new Random();

    public T weightSelect(List<WeightSelectInfo<T>> list) {
        int total = 0;
        for (WeightSelectInfo<T> info : list) {
            total += Math.max(info.weight, 0);
        }
        if (total <= 0) {
            return null;
        }
        int point = random.nextInt(total);
        for (WeightSelectInfo<T> info : list) {
            point -= Math.max(info.weight, 0);
            if (point < 0) {
                return info.target;
            }
        }
        return null;
    }
}
