/*
 * Text page filled with the about-us title and text string resources.
 */
package com.example.hp.xinmimagicmed.Activity;

import com.example.hp.xinmimagicmed.R;

public class about_us extends TextPageActivity {
    public about_us() {
        super(R.string.about_us_title, R.string.about_us_text);
    }
}
