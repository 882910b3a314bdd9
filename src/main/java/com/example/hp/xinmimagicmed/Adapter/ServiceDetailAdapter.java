/*
 * Lists ECG records in reverse order, filling in dates and a check link only for records whose
 * diagnosis state is at least 1; every other row is blanked. Tapping the link opens report_acquire
 * with a report address built from the record's unicode. The diagnosis-date view is hidden in each
 * holder, so only the start date shows.
 */
package com.example.hp.xinmimagicmed.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hp.xinmimagicmed.Activity.report_acquire;
import com.example.hp.xinmimagicmed.R;
import com.zenletro.model.ECGData;
import com.zenletro.utils.TimeUtils;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;

public class ServiceDetailAdapter extends RecyclerView.Adapter<ServiceDetailAdapter.RecordsViewHolder> {

    /**
     * Static, so every instance shares it; it starts true and no shown code changes it, so the
     * diagnosis test alone decides what a row shows.
     */
    private static boolean setTitle = true;
    private Context mContext;
    private ArrayList<ECGData> mList;

    public ServiceDetailAdapter(Context context, ArrayList<ECGData> mlist){
        this.mContext = context;
        this.mList = mlist;
    }

    @Override
    public ServiceDetailAdapter.RecordsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecordsViewHolder holder = new RecordsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.service_detail_layout , parent , false));
            return holder;
    }

    @Override
    public void onBindViewHolder(RecordsViewHolder holder, int position) {
        // Reversed like the history list: with 3 records, position 0 binds mList[2].
        int pos = mList.size() - position - 1;
        final ECGData data = mList.get(pos);
        int diagstatus = data.getECGDATA_diagdoc();
        Logger.i("医生诊断状态 = " + diagstatus);
        if (setTitle && diagstatus >= 1){
            holder.tv_start_data.setText(TimeUtils.getNormalDate(data.getECGDIAG_date()));
            // The same date goes into both fields, but the diagnose field is hidden in the holder.
            holder.tv_diagnose_data.setText(TimeUtils.getNormalDate(data.getECGDIAG_date()));
            if (data.getECGDATA_diagdoc() == 2){
                holder.tv_check.setText("查看");
            }else if (data.getECGDATA_diagdoc() == 1){
                holder.tv_check.setText("诊断中");
            }
            // The listener is attached for both state 1 and state 2, so an in-progress diagnosis
            // also opens the report page.
            holder.tv_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getReportView(data.getEcgDataUnicode());
                }
            });
        }else{
            // a reused row shows nothing of the record it showed before
            holder.tv_start_data.setText("");
            holder.tv_diagnose_data.setText("");
            holder.tv_check.setText("");
            holder.tv_check.setOnClickListener(null);
        }
    }

    private void getReportView(String unicode){
        Intent intent = new Intent(mContext,report_acquire.class);
        intent.putExtra("urlhtml5","https://mobile.clinic.example/#/report/" + unicode);
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Replaces the list reference without notifying, so the caller must refresh the adapter
     * afterward.
     */
    public void setData(ArrayList<ECGData> mlist){
        this.mList = mlist;
    }

    private boolean isFileExist(String fileName){
        File file = new File(fileName + ".xml");
        if (!file.exists()){
            Toast.makeText(mContext,"文件已删除，您可以查看测量报告！",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    class RecordsViewHolder extends RecyclerView.ViewHolder {
        TextView tv_start_data;
        TextView tv_diagnose_data;
        TextView tv_check;
        public RecordsViewHolder(View itemView) {
            super(itemView);
            tv_start_data = (TextView)itemView.findViewById(R.id.tv_start_data);
            tv_diagnose_data = (TextView)itemView.findViewById(R.id.tv_diagnose_data);
            // Hidden at creation, so text set on it in onBindViewHolder never appears.
            tv_diagnose_data.setVisibility(View.GONE);
            tv_check = (TextView)itemView.findViewById(R.id.tv_check);
        }
    }
}
