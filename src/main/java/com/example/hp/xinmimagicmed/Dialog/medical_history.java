/*
 * Lets the user pick medical-history items from 14 checkboxes, matched by each checkbox's
 * displayed label rather than by position. The constructor checks every box whose label appears in
 * the given list. Finish collects the labels of the checked boxes into a new list and passes it to
 * customer_paper.setTagdata, while back dismisses without sending anything.
 */
package com.example.hp.xinmimagicmed.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hp.xinmimagicmed.Activity.customer_paper;
import com.example.hp.xinmimagicmed.R;

import java.util.ArrayList;

public class medical_history extends Dialog implements View.OnClickListener{
    private ImageView image_back;
    private TextView tv_finish;
    private CheckBox cb_xinjt,cb_gaoxy,cb_fangch,cb_gaodgch,cb_xinjzh,cb_changqt,cb_guanxb;
    private CheckBox  cb_xinjgs,cb_tangnb,cb_xinj,cb_xinlshj,cb_banmjb,cb_xinzy,cb_qitxzjb;
    /**
     * The same label strings are read in and written out, so a label changed in the layout will no
     * longer match previously saved entries.
     */
    private ArrayList<CheckBox> cblist=new ArrayList<CheckBox>();
    private View view;
    private Context mContext;

    public medical_history(Context contex,ArrayList<String> data){

        super(contex, R.style.mark_dialog_style);
        this.mContext=contex;
        viewinit();
        this.setContentView(view);
        // Null data leaves every box unchecked, and strings in data that match no label are
        // ignored.
        if(data!=null){
            for(int i=0;i<cblist.size();i++){
                // A box is checked only when its label text exactly equals a stored string.
                if(data.contains(cblist.get(i).getText())){
                    cblist.get(i).setChecked(true);
                }
            }
        }


    }
    private void viewinit(){
        view= LayoutInflater.from(mContext).inflate(R.layout.medical_history_layout,null);
        image_back=(ImageView)view.findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        tv_finish=(TextView)view.findViewById(R.id.tv_finish);
        tv_finish.setOnClickListener(this);
        cb_xinjt=(CheckBox)view.findViewById(R.id.cb_xinjt);cblist.add(cb_xinjt);
        cb_gaoxy=(CheckBox)view.findViewById(R.id.cb_gaoxy);cblist.add(cb_gaoxy);
        cb_fangch=(CheckBox)view.findViewById(R.id.cb_fangch);cblist.add(cb_fangch);
        cb_gaodgch=(CheckBox)view.findViewById(R.id.cb_gaodgch);cblist.add(cb_gaodgch);
        cb_xinjzh=(CheckBox)view.findViewById(R.id.cb_xinjzh);cblist.add(cb_xinjzh);
        cb_changqt=(CheckBox)view.findViewById(R.id.cb_changqt);cblist.add(cb_changqt);
        cb_guanxb=(CheckBox)view.findViewById(R.id.cb_guanxb);cblist.add(cb_guanxb);
        cb_xinjgs=(CheckBox)view.findViewById(R.id.cb_xinjgs);cblist.add(cb_xinjgs);
        cb_tangnb=(CheckBox)view.findViewById(R.id.cb_tangnb);cblist.add(cb_tangnb);
        cb_xinj=(CheckBox)view.findViewById(R.id.cb_xinj);cblist.add(cb_xinj);
        cb_xinlshj=(CheckBox)view.findViewById(R.id.cb_xinlshj);cblist.add(cb_xinlshj);
        cb_banmjb=(CheckBox)view.findViewById(R.id.cb_banmjb);cblist.add(cb_banmjb);
        cb_xinzy=(CheckBox)view.findViewById(R.id.cb_xinzy);cblist.add(cb_xinzy);
        cb_qitxzjb=(CheckBox)view.findViewById(R.id.cb_qitxzjb);cblist.add(cb_qitxzjb);


    }
    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.image_back:
                this.dismiss();
                break;
            case R.id.tv_finish:
                ArrayList<String> mhlist=new ArrayList<String>();
                for(int i=0;i<cblist.size();i++){
                    if(cblist.get(i).isChecked()){
                        // The cast requires each label's text to be a plain String.
                        mhlist.add((String)cblist.get(i).getText());
                    }

                }
                // The list is sent even when empty, unlike mark_dialog, which sends nothing when
                // no box is checked.
                customer_paper.setTagdata(mhlist);
                this.dismiss();
                break;
        }
    }


}
