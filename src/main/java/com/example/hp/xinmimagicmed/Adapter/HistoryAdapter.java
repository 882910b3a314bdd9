/*
 * Binds stored ECG records into a list shown in reverse order of mlist, so the last record appears
 * at the top. Each row shows the date, a collect checkbox written straight through to the
 * database, a report button whose label and target depend on the upload and diagnosis states, and
 * a delete icon. Deleting removes the record from the database, then its file, then notifies the
 * list owner through OnItemClickLitener, and finally removes it from mlist, in that order. Viewing
 * the raw ECG first checks that the record's .xml file exists. Reports open report_acquire with an
 * address built from the record's unicode.
 */
package com.example.hp.xinmimagicmed.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hp.xinmimagicmed.Activity.measure_result;
import com.example.hp.xinmimagicmed.Activity.report_acquire;
import com.example.hp.xinmimagicmed.R;
import com.zenletro.database.ECGSQLiteOperate;
import com.zenletro.model.ECGData;
import com.zenletro.utils.FileUtil;
import com.zenletro.utils.TimeUtils;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder>{
    public static final String TAG = HistoryAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Held by reference, so the owner and this adapter see the same list, and deletes remove
     * records from it here.
     */
    private ArrayList<ECGData> mlist;
    private ECGSQLiteOperate mECGSQLiteOperate;
    /**
     * Must be set before any delete is confirmed, since the positive button calls it without a
     * check.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public HistoryAdapter(Context mContext , ArrayList<ECGData> mlist , ECGSQLiteOperate mECGSQLiteOperate){
        this.mContext = mContext;
        this.mlist = mlist;
        this.mECGSQLiteOperate = mECGSQLiteOperate;
    }

    /**
     * @return the record at this index of the list shown (before a delete removes it)
     */
    public ECGData getECGData(int index) {
        // The index goes straight into mlist, without the reversal that onBindViewHolder applies.
        return mlist.get(index);
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView text_date;
        ImageView image_delete;
        ImageView image;
        CheckBox check_collect;
        Button button_report;
        public MyViewHolder(View itemView) {
            super(itemView);
            text_date = (TextView)itemView.findViewById(R.id.text_date);
            image_delete = (ImageView)itemView.findViewById(R.id.image_delete);
            image = (ImageView)itemView.findViewById(R.id.image);
            check_collect =(CheckBox)itemView.findViewById(R.id.check_collect);
            button_report = (Button)itemView.findViewById(R.id.button_report);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.history_item_layout , parent ,false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // 列表倒序显示
        int pos= mlist.size() - position - 1;
        final ECGData data= mlist.get(pos);
        holder.text_date.setText(TimeUtils.getNormalDate(data.getECGDIAG_date()));
        // Any non-zero collect value counts as collected.
        if (data.getECGDATA_collect() == 0){
            holder.check_collect.setChecked(false);
        }else {
            holder.check_collect.setChecked(true);
        }
        int state = data.getECGDATA_filepost();
        int diag_state = data.getECGDATA_diagdoc();
        Logger.i("file state = " + state + " diagdoc state = " + diag_state);
        // Cases are checked in order. State 0 or 1 with diag 0 opens the ECG; both at 2 opens the
        // doctor report; otherwise state 2 or diag 1 opens the cloud report. For example, state 2
        // with diag 0 gives the cloud report, while state 1 with diag 2 falls to the blank case.
        if (state <= 1 && diag_state == 0){
            holder.button_report.setText("查看心电");
            Logger.i("查看心电");
            holder.button_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A missing file only shows the toast from isFileExist, and no screen opens.
                    if(!isFileExist(data.getECGDATA_address())) {
                    }else {
                        Intent intent = new Intent(mContext,measure_result.class);
                        // The whole record travels as the extra "ecgdata", so ECGData must be
                        // Serializable or Parcelable for this putExtra call to compile.
                        intent.putExtra("ecgdata",data);
                        mContext.startActivity(intent);
                    }
                }
            });
        }else if (state == 2 && diag_state == 2){
            Logger.i("医生诊断报告");
            holder.button_report.setText("医生诊断报告");
            holder.button_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getReportView(data.getEcgDataUnicode());
                }
            });
        }else if (state == 2 || diag_state == 1){
            holder.button_report.setText("云诊断报告");
            Logger.i("云诊断报告");
            holder.button_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getReportView(data.getEcgDataUnicode());
                }
            });
        }else{
            // a reused row keeps no other record's report
            holder.button_report.setText("");
            holder.button_report.setOnClickListener(null);
        }

        // Listeners are reattached on every bind and capture this bind's data and holder, so a
        // reused row acts on its current record.
        holder.image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w(TAG,"ecg_onClick = " + view.getId());
                //确认后从数据库中删除心电数据
                AlertDialog.Builder infodialog = new AlertDialog.Builder(mContext);
                AlertDialog alertDialog = infodialog.create();
                alertDialog.setTitle("心蜜温馨提示");
                alertDialog.setMessage("是否删除心电记录？");
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The index comes from indexOf, which uses equals and returns the first
                        // match, rather than from the row position, because rows are shown
                        // reversed.
                        int index = mlist.indexOf(data);
                        // The database row, the file and the callback are all handled before mlist
                        // changes, so the callback sees the record still present at index.
                        mECGSQLiteOperate.deleteID(data);
                        FileUtil.deleteFile(data.getECGDATA_address());
                        mOnItemClickLitener.DeleteData(index);
                        //删除mlist中的数据
                        mlist.remove(index);
                        // The row's current adapter position tells RecyclerView which row to
                        // animate out.
                        notifyItemRemoved(holder.getAdapterPosition());
                        Toast.makeText(mContext, "心电记录已删除", Toast.LENGTH_SHORT).show();
                    }
                });
                alertDialog.show();
            }
        });
        holder.check_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox has already toggled when onClick runs, so isChecked is the new
                // state; the record and the database are both updated to match it.
                if (holder.check_collect.isChecked()){
                    data.setECGDATA_collect(1);
                    mECGSQLiteOperate.updateECGCollect(data);
                    Toast.makeText(mContext, "心电已收藏", Toast.LENGTH_SHORT).show();
                }else {
                    data.setECGDATA_collect(0);
                    mECGSQLiteOperate.updateECGCollect(data);
                    Toast.makeText(mContext, "收藏已取消", Toast.LENGTH_SHORT).show();
                }
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFileExist(data.getECGDATA_address())){
                }else {
                    Intent intent = new Intent(mContext , measure_result.class);
                    intent.putExtra("ecgdata",data);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Record addresses are stored without an extension, so ".xml" is appended here; the method
     * returns false and shows a toast when the file is missing.
     */
    private boolean isFileExist(String fileName){
        File file = new File(fileName + ".xml");
        Log.w(TAG,"isFileExist = " +fileName + ".xml");
        if (!file.exists()){
            Toast.makeText(mContext,"文件已删除，您可以查看测量报告！",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Opens report_acquire with the fixed report address plus the unicode, under the extra key
     * "urlhtml5".
     */
    private void getReportView(String unicode){
        Intent intent = new Intent(mContext,report_acquire.class);
        intent.putExtra("urlhtml5","https://mobile.clinic.example/#/report/" + unicode);
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    /**
     * Swaps the list reference without notifying, so the caller must call a notify method
     * afterward.
     */
    public void setECGData(ArrayList<ECGData> mlist){
        this.mlist = mlist;
    }

    /**
     * Callback for the list owner, given the mlist index of a record that is about to be removed.
     */
    public interface OnItemClickLitener{
        public void DeleteData(int Position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener){
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
