/*
 * Receives the tapped platform from ShareBoard together with its mKeyword.
 */
package com.example.hp.xinmimagicmed.uitool;

public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, String platform);
}
