/*
 * Shows a paged photo album in a MoMoRefreshListView, loaded through PhotoService for the user
 * whose id and display name arrive as Intent extras. Each parsed Photo goes into mPhoto, and at
 * the same time its full image URL goes into arrayList; both lists are passed to ZhaoPianAdapter.
 * Pull-to-refresh resets pageNo to 1, clears and refills both lists and sets a new adapter. A
 * footer tap raises pageNo, appends the next page and notifies the adapter. Requests run in
 * AsyncTasks given to putAsyncTask, which share the json field between the background and UI
 * steps. For the user's own album, a publish button opens PhotoAddActivity, and a matching result
 * triggers a refresh.
 */
package com.welnotra.ui.wo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotra.service.ACache;
import com.welnotra.service.BaseService;
import com.welnotra.service.PhotoService;
import com.welnotra.service.ServerUrl;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.wo.adapter.ZhaoPianAdapter;
import com.welnotra.ui.wo.model.Photo;
import com.welnotra.view.MoMoRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhaoPianActivity extends BaseActivity implements
        MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener {
    private ACache mCache;
    private MoMoRefreshListView lv_list;
    private UserAccount userAccount;
    private ZhaoPianAdapter adapter;
    /**
     * Parsed photos. Index i here matches index i in arrayList, because both are appended in the
     * same loop step.
     */
    private List<Photo> mPhoto = new ArrayList<Photo>();
    /**
     * Full image URLs, each built as PHOTO_IMAGE_ADRESS_MAX + userAccountId + "/" + imageAddress.
     * Example: account 7 with image a.jpg gives the base followed by 7/a.jpg.
     */
    private ArrayList<String> arrayList = new ArrayList<String>();
    /**
     * Page last requested: reset to 1 by a refresh, raised for each footer tap, and lowered when
     * that tap's request fails.
     */
    int pageNo = 1;
    private String json = "";
    /**
     * Display name from the Intent. It is prefixed to the title and compared with 我的 to decide
     * whether publishing is offered.
     */
    String name = "";
    /**
     * Id whose photos are fetched. It comes from the Intent, not from the cached account.
     */
    String userId = "";
    // Footer中的控件
    private View mFooter;
    private LinearLayout mLlfooter;
    private TextView mTvLoading;
    private ImageView mIvLoading;
    private Animation mLoadingAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_zhaopian);
        inits();
        initHead();
        initViews();
        initDatas();
        initEvents();
    }

    @Override
    protected void inits() {
        mCache = ACache.get(ZhaoPianActivity.this);
        userAccount = (UserAccount) mCache.getAsObject("userAccount");
        name = getIntent().getStringExtra("name");
        userId = getIntent().getStringExtra("userId");
    }

    @Override
    protected void initViews() {
        lv_list = (MoMoRefreshListView) findViewById(R.id.lv_list);
        // 去掉listview的滚动条
        lv_list.setVerticalScrollBarEnabled(false);
        lv_list.setOnRefreshListener(this);
        lv_list.setOnCancelListener(this);
        // 获得Footer小部件
        mFooter = LayoutInflater.from(ZhaoPianActivity.this).inflate(
                R.layout.list_footer, null);
        mLlfooter = (LinearLayout) mFooter.findViewById(R.id.ll_footer);
        lv_list.addFooterView(mFooter, null, true);
        mTvLoading = (TextView) findViewById(R.id.header_feed_tv_loading);
        mIvLoading = (ImageView) findViewById(R.id.header_feed_iv_loading);
    }

    @Override
    protected void initDatas() {
        // 非对方的相册，发布为可见
        if (name.equals("我的")) {
            // Only the exact name 我的 shows the button; for any other name this method leaves the
            // button as it is.
            btn_edit.setVisibility(View.VISIBLE);
            btn_edit.setText("发布");
        }
        // Example: the name 我的 gives the title 我的相册.
        tv_title.setText(name + "相册");
        // Both lists start empty and are filled in place later, so this adapter keeps seeing them
        // until onRefresh sets a new one.
        adapter = new ZhaoPianAdapter(ZhaoPianActivity.this, mPhoto,
                arrayList);
        lv_list.setAdapter(adapter);
        // 手动刷新一次
        update();
    }

    @SuppressWarnings("deprecation")
    public void update() {
        lv_list.onManualRefresh();
    }

    @Override
    protected void initEvents() {
        btn_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(ZhaoPianActivity.this,
                        PhotoAddActivity.class);
                // Request code 1. onActivityResult checks only the returned result extra, not this
                // code.
                startActivityForResult(i, 1);
            }
        });
        mLlfooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        startLoading("加载中...");
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        try {
                            // Example: after a refresh pageNo is 1, so this tap requests page 2.
                            pageNo++;
                            json = PhotoService.getPhotoByUserAccountId(pageNo,
                                    userId);
                            return BaseService.getBooleanByResult(json);
                        } catch (Exception e) {
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        if (result) {
                            JSONArray memberarray;
                            try {
                                memberarray = new JSONObject(json)
                                        .getJSONArray("resultData");
                                for (int i = 0; i < memberarray.length(); i++) {
                                    JSONObject itemobject = (JSONObject) memberarray
                                            .get(i);
                                    Photo photo = new Photo();
                                    photo = (Photo) BaseService
                                            .fromJsonToJava(itemobject,
                                                    photo.getClass());
                                    mPhoto.add(photo);
                                    // Filled alongside mPhoto so that both lists stay the same
                                    // length.
                                    arrayList.add(ServerUrl.PHOTO_IMAGE_ADRESS_MAX
                                            + photo.getUserAccountId() + "/"
                                            + photo.getImageAddress());
                                }
                                // An empty page hides the footer and shows the no_data toast;
                                // pageNo stays at the page that came back empty.
                                if (memberarray.length() > 0) {
                                    mLlfooter.setVisibility(View.VISIBLE);
                                } else {
                                    mLlfooter.setVisibility(View.GONE);
                                    showCustomToast(R.string.no_data);
                                }
                                // The adapter already holds mPhoto and arrayList, so notifying it
                                // is enough to show the appended rows.
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Sits outside the try, so the spinner is stopped and the next-page
                            // label restored even when parsing throws.
                            refreshCommentTitle();
                        } else {
                            // The failed page is asked for again on the next tap.
                            pageNo--;
                            refreshCommentTitle();
                            showCustomToast("网络错误");
                        }
                    }
                });
            }
        });
    }

    private void startLoading(String label) {
        if (mIvLoading != null) {
            mIvLoading.setVisibility(View.VISIBLE);
            mTvLoading.setText(label);
            // 获取用于旋转的动画
            mLoadingAnimation = AnimationUtils.loadAnimation(
                    ZhaoPianActivity.this, R.anim.loading);
            // 开始播放动画
            mIvLoading.startAnimation(mLoadingAnimation);
        }
    }

    private void refreshCommentTitle() {
        // 关闭动画
        mIvLoading.clearAnimation();
        // 隐藏动画小图片
        mIvLoading.setVisibility(View.GONE);
        mTvLoading.setText("点击加载下一页");
    }

    /**
     * 取消刷新
     */
    @Override
    public void onCancel() {
        // Drops the tasks registered through putAsyncTask, then ends the list's refresh state.
        this.clearAsyncTask();
        // 完成刷新列表
        lv_list.onRefreshComplete();
    }

    /**
     * 开始刷新
     */
    @Override
    public void onRefresh() {
        putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Every refresh starts again from the first page.
                    pageNo = 1;
                    json = PhotoService.getPhotoByUserAccountId(pageNo, userId);
                    return BaseService.getBooleanByResult(json);
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    JSONArray memberarray;
                    try {
                        memberarray = new JSONObject(json)
                                .getJSONArray("resultData");
                        // The clearing happens only after resultData has been read, so a response
                        // without that array leaves the old photos in both lists.
                        mPhoto.clear();
                        arrayList.clear();
                        for (int i = 0; i < memberarray.length(); i++) {
                            JSONObject itemobject = (JSONObject) memberarray
                                    .get(i);
                            Photo photo = new Photo();
                            photo = (Photo) BaseService.fromJsonToJava(
                                    itemobject, photo.getClass());
                            System.out.println(photo.getInserTime());
                            mPhoto.add(photo);
                            arrayList
                                    .add(ServerUrl.PHOTO_IMAGE_ADRESS_MAX
                                            + photo.getUserAccountId() + "/"
                                            + photo.getImageAddress());
                        }
                        // Unlike a footer tap, an empty first page hides the footer without a
                        // toast.
                        if (memberarray.length() > 0) {
                            mLlfooter.setVisibility(View.VISIBLE);
                        } else {
                            mLlfooter.setVisibility(View.GONE);
                        }
                        // The new adapter is built on the same two lists that were just refilled.
                        adapter = new ZhaoPianAdapter(ZhaoPianActivity.this,
                                mPhoto, arrayList);
                        lv_list.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Resets the footer spinner and label, which only a footer tap starts.
                    refreshCommentTitle();
                } else {
                    showCustomToast("网络错误");
                }
                // Reached whether the request and parse succeed or not, so the pull-to-refresh
                // header always closes.
                lv_list.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 发布照片后刷新相册
        if (data != null && "1".equals(data.getStringExtra("result"))) {
            update();
        }
    }
}
