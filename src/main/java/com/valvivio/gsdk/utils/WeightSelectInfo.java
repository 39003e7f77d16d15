package com.valvivio.gsdk.utils;

/**
 * One candidate of a weighted pick.
 */
public class WeightSelectInfo<T> {
    public int weight;
    public T target;
}
