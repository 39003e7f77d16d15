/*
 * Linear search of an array using Objects.equals, so a null item matches a null element.
 */
package com.valvivio.gsdk.utils;

import java.util.Objects;

public class ArrayHelper {
    public static <T> boolean ArrayContain(T[] array, T item) {
        for (T t : array) {
            if (Objects.equals(t, item)) {
                return true;
            }
        }
        return false;
    }
}
