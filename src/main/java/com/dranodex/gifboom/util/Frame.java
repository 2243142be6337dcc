package com.dranodex.gifboom.util;

class Frame {
    public Frame(int d, int i) {
        this.delay = d;
        this.index = i;
    }

    public int delay;
    public int index;
}
