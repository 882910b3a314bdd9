/*
 * A dialog that shows a block of text from the layout_article_dialog layout, with a back button
 * that dismisses it. The text is supplied after construction through setDialogArtical.
 */
package com.example.hp.xinmimagicmed.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.hp.xinmimagicmed.R;

/**
 * 文字Dialog
 */
public class article_dialog extends Dialog implements View.OnClickListener {
    private TextView artical_dialog;
    private Button button_back;
    private Context mContext;
    public article_dialog(Context context) {
        super(context);
        this.mContext=context;
        View artical_dialog_layout= LayoutInflater.from(context).inflate(R.layout.layout_article_dialog,null);
        artical_dialog= (TextView) artical_dialog_layout.findViewById(R.id.artical_dialog);
        button_back=(Button)artical_dialog_layout.findViewById(R.id.button_back);
        button_back.setOnClickListener(this);
        this.setContentView(artical_dialog_layout);
    }
      //设置显示的文字
    public void setDialogArtical(String tex){
        // A null argument leaves the text already in the view unchanged.
        if(tex!=null){
            artical_dialog.setText(tex);
        }
    }
    @Override
    public void onClick(View v){
        // Only the back button has this listener, so any other id falls through and is ignored.
        switch (v.getId()){
            case R.id.button_back:
                dismiss();
                break;
            default:
                break;
        }
    }

}
