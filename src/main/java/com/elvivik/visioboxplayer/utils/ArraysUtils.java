/*
 * Converts between int arrays and Integer lists by unboxing or boxing each element, keeping the
 * order.
 */
package com.elvivik.visioboxplayer.utils;

import java.util.ArrayList;
import java.util.List;

public class ArraysUtils {

    /**
     * A null list, or a null element during unboxing, throws NullPointerException.
     */
    public static int[] IntegerListToIntArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * Null stays null.
     */
    public static List<Integer> intArrayToIntegerList(int[] array) {
        if (array == null) {
            return null;
        }
        List<Integer> list = new ArrayList<>(array.length);
        for (int value : array) {
            list.add(value);
        }
        return list;
    }
}
