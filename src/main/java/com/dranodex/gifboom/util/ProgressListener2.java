package com.dranodex.gifboom.util;

public interface ProgressListener2 {
    public void onProgress(int progressPercentage);
}
