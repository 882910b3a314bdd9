/*
 * Text page filled with the user agreement title and text string resources.
 */
package com.example.hp.xinmimagicmed.Activity;

import com.example.hp.xinmimagicmed.R;

public class user_agreement extends TextPageActivity {
    public user_agreement() {
        super(R.string.user_agreement_title, R.string.user_agreement_text);
    }
}
