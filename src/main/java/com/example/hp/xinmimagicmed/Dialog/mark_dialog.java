/*
 * Lets the user pick complaint tags, held as 21 checkboxes whose order in cblist gives each one a
 * bit in an int mask, plus a free-text field. The constructor checks boxes from the incoming mask
 * and shows the given text. On finish, the checked boxes are packed back into a mask and sent to
 * EcgAlgorithm during measurement (current_ecg or ECGMeasureActivity) or to measure_result
 * afterwards. When the dialog is opened from measure_result and the report or doctor-diagnosis
 * flag equals 1, the boxes and the text field are disabled.
 */
package com.example.hp.xinmimagicmed.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hp.xinmimagicmed.Activity.ECGMeasureActivity;
import com.example.hp.xinmimagicmed.Activity.current_ecg;
import com.example.hp.xinmimagicmed.Activity.measure_result;
import com.example.hp.xinmimagicmed.R;
import com.zenletro.protocol.EcgAlgorithm;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class mark_dialog extends Dialog implements View.OnClickListener{
    private ImageView image_back;
    private TextView tv_other,tv_finish,tv_count;
    private EditText et_other;
    private CheckBox cb_xinji,cb_xint,cb_huxjc,cb_fahan,cb_xuany,cb_exin,cb_shenttt,cb_jiaolv;
    private CheckBox cb_jinzh,cb_shimian,cb_shuimch,cb_pilao,cb_shiybzh,cb_tizhzj,cb_fare,cb_kafy;
   private CheckBox cb_jiujing,cb_danche,cb_paobu,cb_youyong,cb_sanbu;
    /**
     * The order of the add calls in viewinit fixes bit positions: index 0 is bit 0 (value 1) and
     * index 20 is bit 20.
     */
    private ArrayList<CheckBox> cblist=new ArrayList<CheckBox>();
    private View view;
    private Context mContext;
    /**
     * tag is the stored complaint mask; data is the free text placed in et_other.
     */
    public mark_dialog(Context contex,int tag,String data){
        super(contex, R.style.mark_dialog_style);
        this.mContext=contex;
        viewinit();
        this.setContentView(view);
        for(int i=0;i<=20;i++){
            // For example, tag 5 (binary 101) checks indices 0 and 2 and clears every other box.
            if((tag	& (1<<i))!=0){
                cblist.get(i).setChecked(true);
            }else{
                cblist.get(i).setChecked(false);
            }
            /**
             * 1.如果诊断结束不允许在添加主诉
             * 2.如果用户完成报告主诉不允许修改
             */
            if(mContext.equals(measure_result.mContext)){
                if(measure_result.mECGData.getECGDATA_report()==1||
                        measure_result.mECGData.getECGDATA_diagdoc()==1){
                    cblist.get(i).setEnabled(false);
                }
            }

        }
        et_other.setText(data);
        // tv_count shows the current length over 120 after each edit; it is not refreshed for the
        // text set just above.
        et_other.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_count.setText(s.length()+"/120");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        if(mContext.equals(measure_result.mContext)){
            if(measure_result.mECGData.getECGDATA_report()==1||
                    measure_result.mECGData.getECGDATA_diagdoc()==1){
                et_other.setEnabled(false);
            }
        }
    }
    private void viewinit(){
        view= LayoutInflater.from(mContext).inflate(R.layout.mark_chief_layout,null);
        image_back=(ImageView)view.findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        tv_other=(TextView)view.findViewById(R.id.tv_other);
        tv_finish=(TextView)view.findViewById(R.id.tv_finish);
        tv_finish.setOnClickListener(this);
        cb_xinji=(CheckBox)view.findViewById(R.id.cb_xinji);cblist.add(cb_xinji);
        cb_xint=(CheckBox)view.findViewById(R.id.cb_xint);cblist.add(cb_xint);
        cb_huxjc=(CheckBox)view.findViewById(R.id.cb_huxjc);cblist.add(cb_huxjc);
        cb_fahan=(CheckBox)view.findViewById(R.id.cb_fahan);cblist.add(cb_fahan);
        cb_xuany=(CheckBox)view.findViewById(R.id.cb_xuany);cblist.add(cb_xuany);
        cb_exin=(CheckBox)view.findViewById(R.id.cb_exin);cblist.add(cb_exin);
        cb_shenttt=(CheckBox)view.findViewById(R.id.cb_shenttt);cblist.add(cb_shenttt);
        cb_jiaolv=(CheckBox)view.findViewById(R.id.cb_jiaolv);cblist.add(cb_jiaolv);
        cb_jinzh=(CheckBox)view.findViewById(R.id.cb_jinzh);cblist.add(cb_jinzh);
        cb_shimian=(CheckBox)view.findViewById(R.id.cb_shimian);cblist.add(cb_shimian);
        cb_shuimch=(CheckBox)view.findViewById(R.id.cb_shuimch);cblist.add(cb_shuimch);
        cb_pilao=(CheckBox)view.findViewById(R.id.cb_pilao);cblist.add(cb_pilao);
        cb_shiybzh=(CheckBox)view.findViewById(R.id.cb_shiybzh);cblist.add(cb_shiybzh);
        cb_tizhzj=(CheckBox)view.findViewById(R.id.cb_tizhzj);cblist.add(cb_tizhzj);
        cb_fare=(CheckBox)view.findViewById(R.id.cb_fare);cblist.add(cb_fare);
        cb_kafy=(CheckBox)view.findViewById(R.id.cb_kafy);cblist.add(cb_kafy);
        cb_jiujing=(CheckBox)view.findViewById(R.id.cb_jiujing);cblist.add(cb_jiujing);
        cb_danche=(CheckBox)view.findViewById(R.id.cb_danche);cblist.add(cb_danche);
        cb_paobu=(CheckBox)view.findViewById(R.id.cb_paobu);cblist.add(cb_paobu);
        cb_youyong=(CheckBox)view.findViewById(R.id.cb_youyong);cblist.add(cb_youyong);
        cb_sanbu=(CheckBox)view.findViewById(R.id.cb_sanbu);cblist.add(cb_sanbu);

        et_other=(EditText)view.findViewById(R.id.et_other);
        tv_count=(TextView)view.findViewById(R.id.tv_count);
        // During measurement only the checkboxes are shown, because the free-text widgets are
        // hidden.
        if((mContext instanceof current_ecg || mContext instanceof ECGMeasureActivity)){
            tv_other.setVisibility(View.GONE);
            et_other.setVisibility(View.GONE);
            tv_count.setVisibility(View.GONE);
        }

    }
    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.image_back:
                this.dismiss();
                break;
            case R.id.tv_finish:
                int i,flag=0;
                // Packs each checked box into its bit; for example, checking indices 1 and 3 gives
                // 2 | 8 = 10.
                for(i=0;i<cblist.size();i++){
                    if(cblist.get(i).isChecked()){
                        flag |=1<<i;
                    }
                }
                // With nothing checked, nothing is sent, so unchecking every box leaves tags
                // stored elsewhere untouched.
                if(flag!=0){
                    if((mContext instanceof current_ecg || mContext instanceof ECGMeasureActivity)){
                        Logger.i("测量过程中添加主诉");
                        // During measurement the mask goes to addMeasurChif and is also merged
                        // into mlist; the free text is not sent.
                        EcgAlgorithm.getInstance(mContext).addMeasurChif(flag);
                        setTagdata(flag);
                    }
                    if(mContext.equals(measure_result.mContext)){
                        Logger.i("测量过程后添加主诉");
                        // After measurement, the mask and the typed text are passed together.
                        measure_result.setTagdata(flag,et_other.getText().toString());
                    }
                }
                this.dismiss();
                break;
        }
    }
    /**
     * 主诉
     * tag 一共21个
     */
    public void setTagdata(int flag){
        // ORs the mask into mlist, so tags only accumulate here and are never cleared.
        EcgAlgorithm.getInstance(mContext).mlist |=flag;
    }

}
