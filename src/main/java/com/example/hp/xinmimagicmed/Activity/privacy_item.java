/*
 * Text page filled with the privacy item title and text string resources.
 */
package com.example.hp.xinmimagicmed.Activity;

import com.example.hp.xinmimagicmed.R;

public class privacy_item extends TextPageActivity {
    public privacy_item() {
        super(R.string.privacy_item_title, R.string.privacy_item_text);
    }
}
