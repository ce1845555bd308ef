package com.android.internal.util;

/**
 * Stand-in for the platform's hidden Predicate, gone from Android 35, which Fresco before 1.10
 * refers to.
 */
public interface Predicate<T> {

    boolean apply(T t);
}
