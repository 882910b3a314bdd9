/* Stand-in for PictureSelector 2.x (not served here): the gallery and camera are outside; the run or test hands it the picked files. */
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }

    public static int pictureToVideo(String mime) {
        if (mime != null && mime.startsWith("video")) {
            return PictureConfig.TYPE_VIDEO;
        }
        if (mime != null && mime.startsWith("audio")) {
            return PictureConfig.TYPE_AUDIO;
        }
        return PictureConfig.TYPE_IMAGE;
    }
}
