/*
 * Holds up to three int indexes; the one- and two-argument constructors leave the remaining fields
 * at Java's default of 0.
 */
package com.velderex.facewin.datas;

public class IndexSet {
    public int first;
    public int second;
    public int third;

    public IndexSet(int first) {
        this.first = first;
    }

    public IndexSet(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public IndexSet(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
