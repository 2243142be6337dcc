/*
 * One decoded frame: its delay in milliseconds and the index behind its cache key.
 */
package com.dranodex.gifboom.util;

class Frame {
    public Frame(int delay, int index) {
        this.delay = delay;
        this.index = index;
    }

    public int delay;
    public int index;
}
