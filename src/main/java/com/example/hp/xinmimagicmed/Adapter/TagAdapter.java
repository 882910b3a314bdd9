/*
 * Shows each string of mlist as one text row, in list order, with no click handling. setData swaps
 * the list without any notify, so the caller must refresh the adapter afterward.
 */
package com.example.hp.xinmimagicmed.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.hp.xinmimagicmed.R;

import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Held by reference, so changes the owner makes show up only after a notify.
     */
    private ArrayList<String> mlist;

    public TagAdapter(Context context , ArrayList<String> list){
        this.mContext = context;
        this.mlist = list;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView tv_contenttag;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_contenttag = (TextView)itemView.findViewById(R.id.tv_contenttag);
        }
    }

    @Override
    public TagAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TagAdapter.MyViewHolder holder = new TagAdapter.MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.tag_text_item , parent , false));
        return holder;
    }

    @Override
    public void onBindViewHolder(TagAdapter.MyViewHolder holder, int position) {
        // Row position maps straight to the list index, unlike the reversed record adapters.
        holder.tv_contenttag.setText(mlist.get(position));
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    public void setData(ArrayList<String> list){
        this.mlist = list;
    }
}
