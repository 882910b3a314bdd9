/*
 * A popup menu of five text entries inflated from a layout, with one click listener shared by all
 * of them. The constructor sets up the popup's size and content only when a listener is passed;
 * with null, the entries get no listeners and no content view is set. setItemindex marks one entry
 * as selected by colouring it blue and the other four gray.
 */
package com.example.hp.xinmimagicmed.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.hp.xinmimagicmed.R;

public class TopPopMenu extends PopupWindow {
    private Context mContext;
    private View mView;
    private TextView allRecord;
    private TextView remarRecord;
    private TextView reportRecord;
    private TextView diagRecord;
    private TextView historyList;
    public TopPopMenu(Context context, View.OnClickListener itemsOnClick) {
        mContext = context;
        // Inflated with no parent, so the popup's own size settings below decide its dimensions.
        mView = LayoutInflater.from(mContext).inflate(R.layout.pop_menu_layout, null);
        allRecord = (TextView) mView.findViewById(R.id.tv_allrecord);
        remarRecord = (TextView) mView.findViewById(R.id.tv_remarrecord);
        reportRecord = (TextView) mView.findViewById(R.id.tv_reportrecord);
        diagRecord = (TextView) mView.findViewById(R.id.tv_diagrecord);
        historyList = (TextView) mView.findViewById(R.id.tv_historylist);
        //设置按钮监听
        if (itemsOnClick != null) {
            allRecord.setOnClickListener(itemsOnClick);
            remarRecord.setOnClickListener(itemsOnClick);
            reportRecord.setOnClickListener(itemsOnClick);
            diagRecord.setOnClickListener(itemsOnClick);
            historyList.setOnClickListener(itemsOnClick);
            // The popup sizes itself to the inflated layout.
            this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            this.setContentView(mView);
        }
    }
    /**
     * Index order is all, remark, report, diagnosis, history list. Any value outside 0 to 4
     * matches no case and leaves the colours as they were.
     */
    public void setItemindex(int index) {
        switch (index){
            case 0:
                allRecord.setTextColor(mContext.getResources().getColor(R.color.bule));
                remarRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                reportRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                diagRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                historyList.setTextColor(mContext.getResources().getColor(R.color.gray));
                break;
            case 1:
                allRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                remarRecord.setTextColor(mContext.getResources().getColor(R.color.bule));
                reportRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                diagRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                historyList.setTextColor(mContext.getResources().getColor(R.color.gray));
                break;
            case 2:
                allRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                remarRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                reportRecord.setTextColor(mContext.getResources().getColor(R.color.bule));
                diagRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                historyList.setTextColor(mContext.getResources().getColor(R.color.gray));
                break;
            case 3:
                allRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                remarRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                reportRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                diagRecord.setTextColor(mContext.getResources().getColor(R.color.bule));
                historyList.setTextColor(mContext.getResources().getColor(R.color.gray));
                break;
            case 4:
                allRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                remarRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                reportRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                diagRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                historyList.setTextColor(mContext.getResources().getColor(R.color.bule));
                break;

        }
    }
}
