/*
 * Non-cancelable dialog with the privacy layout and its own style: the back key and touches
 * outside do nothing, so it stays open until code calls dismiss().
 */
package com.example.hp.xinmimagicmed.Activity;

import android.app.Dialog;
import android.content.Context;

import com.example.hp.xinmimagicmed.R;

/**
 * 隐私政策弹窗：内容在构造时设置，调用者在 show() 之前即可取到其中的控件
 */
public class PrivacyDialog extends Dialog {
    public PrivacyDialog(Context context) {
        super(context, R.style.mark_dialog_style);
        setContentView(R.layout.layout_privacy_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
