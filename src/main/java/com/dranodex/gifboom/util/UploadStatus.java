/*
 * Upload stages, each a distinct bit. The failed bit can be set on or cleared from any constant,
 * and because enum constants are single shared instances, that change is seen wherever the
 * constant is used.
 */
package com.dranodex.gifboom.util;

public enum UploadStatus {
    NONE(0x00), PREPARING(0x01), UPLOADING(0x02), CONFIGURING(0x04), UPLOAD_FAILED(0x08), COMPLETED(0x10);

    private int flags;

    UploadStatus(int flags) {
        this.flags = flags;
    }

    /**
     * True whenever the 0x08 bit is present, whatever stage bit the constant also carries.
     */
    public boolean isUploadFailed() {
        return (flags & UPLOAD_FAILED.flags) > 0;
    }

    public void setUploadFailed() {
        flags |= UPLOAD_FAILED.flags;
    }

    public void clearUploadFailed() {
        flags &= ~UPLOAD_FAILED.flags;
    }
}
