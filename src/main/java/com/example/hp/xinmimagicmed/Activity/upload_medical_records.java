/*
 * Builds a three-column grid of picked media, lets the user add more from the album or the camera,
 * and previews any entry. Tapping the adapter's add cell opens a bottom popup through showPop. The
 * album or camera choice starts PictureSelector with request code 188. onActivityResult then
 * appends the returned items to selectList, which is the same list the adapter holds, and redraws
 * the grid. Item taps read the tapped entry from selectList and open the library's image, video or
 * audio preview, while the upload button only logs a message.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.hp.xinmimagicmed.R;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class upload_medical_records extends BaseActivity{
    private RecyclerView mRecyclerView;
    private Button btn_upload;
    private PopupWindow pop;
    private GridImageAdapter adapter;
    /**
     * Cap handed both to the adapter and to each album pick; the camera pick does not pass it.
     */
    private int maxSelectNum = 9;

    /**
     * Shared with the adapter by reference, because setList receives this instance, so items
     * appended here are what the grid shows after a notify.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_medical_records);

        mRecyclerView = findViewById(R.id.recycler);
        btn_upload = findViewById(R.id.btn_upload_medical_records);
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.i("上传病历到云端");
            }
        });
        initWidget();

    }

    private void initWidget(){
        // Three columns, vertical, not reversed.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,3,GridLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(manager);
        // The add-cell listener is a field initializer, so it already exists by the time onCreate
        // reaches this line.
        adapter = new GridImageAdapter(this,onAddPicClickListener);
        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The size guard skips previews when nothing has been picked; position is used
                // directly as an index into selectList, so the adapter's positions must follow
                // list order.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    // Any value other than 1, 2 or 3 matches no case, so nothing opens.
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(upload_medical_records.this).externalPicturePreview(position, selectList);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(upload_medical_records.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(upload_medical_records.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });

    }

    private void showPop() {
        // A new view and popup are built on every call, replacing whatever pop held.
        final View bottomView = View.inflate(this,R.layout.layout_bottom_dialog,null);
        TextView mAlbum = (TextView) bottomView.findViewById(R.id.tv_album);
        TextView mCamera = (TextView) bottomView.findViewById(R.id.tv_camera);
        TextView mCancel = (TextView) bottomView.findViewById(R.id.tv_cancel);

        pop = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new ColorDrawable(0x0000000));
        // Outside touches and focus let a tap outside or the back key dismiss the popup, and every
        // dismissal fires the listener below.
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        // Dims the activity window to half opacity while the popup is up; the dismiss listener
        // restores alpha to 1, so each way of closing undims it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        pop.setAnimationStyle(R.style.main_menu_photo_anim);
        pop.showAtLocation(getWindow().getDecorView(),Gravity.BOTTOM, 0, 0);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.tv_album:
                        // Album pick allows images only, in multiple selection, between 1 and
                        // maxSelectNum items, with four thumbnails per row in the picker; the
                        // result returns to onActivityResult under 188.
                        PictureSelector.create(upload_medical_records.this)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(maxSelectNum)
                                .minSelectNum(1)
                                .imageSpanCount(4)
                                .selectionMode(PictureConfig.MULTIPLE)
                                .forResult(188);
                        break;
                    case R.id.tv_camera:
                        // The camera pick uses the same request code, so onActivityResult handles
                        // both sources alike.
                        PictureSelector.create(upload_medical_records.this)
                                .openCamera(PictureMimeType.ofImage())
                                .forResult(188);
                        break;
                    case R.id.tv_cancel:
                        break;
                }
                // Runs for all three choices, so cancel simply closes the popup.
                closePopupWindow();
             }
        };
        mAlbum.setOnClickListener(onClickListener);
        mCamera.setOnClickListener(onClickListener);
        mCancel.setOnClickListener(onClickListener);
    }

    /**
     * Dismisses only a showing popup and clears the reference, so a repeated call does nothing;
     * the dismissal also fires the listener that undims the window.
     */
    public void closePopupWindow() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, meaning any result other than RESULT_OK, leaves selectList untouched.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case 188 :
                    List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
                    // Appends rather than replaces, so each pick adds to the earlier ones; setList
                    // passes the same list again and notifyDataSetChanged redraws the whole grid.
                    selectList.addAll(localMedias);
                    adapter.setList(selectList);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The adapter calls this from its add cell, and it only opens the popup.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            showPop();
        }
    };
}
