/*
 * Single-method callback that callers implement to receive int progress values.
 */
package com.garvira.beanbag.androidsdk.common;

public interface IZipProgress {
    void onFilesCompleted(int progress);
}
