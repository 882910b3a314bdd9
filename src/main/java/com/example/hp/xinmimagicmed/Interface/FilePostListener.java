/*
 * Callback that receives the total and written byte counts during a file upload.
 */
package com.example.hp.xinmimagicmed.Interface;

public interface FilePostListener {
    void RefreshProgress(long contentLength, long bytesWritten);
}
