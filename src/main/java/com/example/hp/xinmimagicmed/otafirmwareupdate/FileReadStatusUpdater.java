/*
 * Callback that CustomFileReader.readDataLines invokes after each parsed data line, passing the
 * 1-based count.
 */
package com.example.hp.xinmimagicmed.otafirmwareupdate;

public interface FileReadStatusUpdater {
    void onFileReadProgressUpdate(int lineRead);
}
