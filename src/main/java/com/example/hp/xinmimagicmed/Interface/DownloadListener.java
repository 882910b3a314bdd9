/*
 * Callbacks for a download's progress, success and failure.
 */
package com.example.hp.xinmimagicmed.Interface;

public interface DownloadListener {
    void DownloadSuccess();

    void Downloading(int progress);

    void DownloadFailed();
}
