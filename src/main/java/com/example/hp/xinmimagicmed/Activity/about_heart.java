/*
 * Text page filled with the about-heart title and text string resources.
 */
package com.example.hp.xinmimagicmed.Activity;

import com.example.hp.xinmimagicmed.R;

public class about_heart extends TextPageActivity {
    public about_heart() {
        super(R.string.about_heart_title, R.string.about_heart_text);
    }
}
