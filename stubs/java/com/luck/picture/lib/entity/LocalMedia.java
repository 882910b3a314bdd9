/* Stand-in for PictureSelector 2.x (not served here): the gallery and camera are outside; the run or test hands it the picked files. */
package com.luck.picture.lib.entity;

import java.io.Serializable;

/**
 * No setters, unlike the library's.
 */
public class LocalMedia implements Serializable {
    private final String path;
    private final String pictureType;

    public LocalMedia(String path, String pictureType) {
        this.path = path;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    public String getPictureType() {
        return pictureType;
    }
}
