/*
 * Shows picked images as a grid of 96 dp square cells, plus one trailing add cell while fewer than
 * selectMax images are held. getItemCount and getItemViewType together make the cell at index
 * list.size() the add cell, which calls onAddPicClickListener. Every other cell decodes its image
 * file and reports taps through the optional OnItemClickListener. The caller supplies the list
 * through setList and the limit through setSelectMax, and the adapter issues no change
 * notification itself.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.hp.xinmimagicmed.Common.DensityUtil;
import com.example.hp.xinmimagicmed.R;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片的网格，未达上限时末尾多一个“添加”格
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    private final Context mContext;
    private final onAddPicClickListener mOnAddPicClickListener;
    /**
     * Held by reference, so changes the caller makes to this list are what the grid shows on its
     * next refresh.
     */
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Default limit of 9 images; once it is reached the add cell disappears.
     */
    private int selectMax = 9;
    private OnItemClickListener mItemClickListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public GridImageAdapter(Context context, onAddPicClickListener listener) {
        mContext = context;
        mOnAddPicClickListener = listener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Example with selectMax 9: 3 images give 4 cells, the fourth being the add cell; 9 images
        // give exactly 9 cells and no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // When the list is full the count equals list.size(), so this index is never reached and
        // every cell is a picture.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(mContext);
        int size = DensityUtil.dip2px(mContext, 96);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // These margins are raw pixels, unlike the cell size, which is converted from dp.
        params.setMargins(8, 8, 8, 8);
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.image.setImageResource(R.drawable.ic_add);
            holder.image.setContentDescription("添加图片");
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAddPicClickListener.onAddPicClick();
                }
            });
        } else {
            // Decodes the whole file on every bind, on the thread that binds.
            holder.image.setImageBitmap(BitmapFactory.decodeFile(list.get(position).getPath()));
            holder.image.setContentDescription(list.get(position).getPath());
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // Reads the position at tap time rather than the bound one, because items
                        // may have moved since binding.
                        mItemClickListener.onItemClick(holder.getAdapterPosition(), v);
                    }
                }
            });
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(ImageView view) {
            super(view);
            image = view;
        }
    }
}
