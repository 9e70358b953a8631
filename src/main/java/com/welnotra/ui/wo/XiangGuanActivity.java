/*
 * Shows a paged list of Pinglun entries fetched through TrendsService for the cached user account,
 * in a MoMoRefreshListView with pull-to-refresh and a tappable footer that loads the next page. A
 * refresh resets pageNo to 1, builds a new list and sets a new adapter on it. Each footer tap
 * raises pageNo, appends the parsed items to that list and notifies the adapter. Both paths run as
 * AsyncTasks handed to putAsyncTask: doInBackground leaves the raw response in the shared json
 * field, and onPostExecute parses its resultData array. onCreate's order matters, because
 * initDatas starts the first refresh and needs the views and the cached account already set.
 */
package com.welnotra.ui.wo;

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
import com.welnotra.service.TrendsService;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.dongtai.model.Pinglun;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.wo.adapter.XiangGuanAdapter;
import com.welnotra.view.MoMoRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XiangGuanActivity extends BaseActivity implements
        MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener {
    /**
     * Read from ACache in inits. Its id is sent with every page request, so it must be set before
     * the first refresh runs.
     */
    UserAccount userAccount;
    XiangGuanAdapter xiangGuanAdapter;
    MoMoRefreshListView lv_list;
    /**
     * Page last requested: 1 after a refresh, raised by one for each footer tap, and lowered again
     * when that tap's request fails.
     */
    int pageNo = 1;
    /**
     * Raw response text, written on the background thread and read in the same task's
     * onPostExecute; the next task overwrites it.
     */
    String json = "";
    /**
     * Items the adapter shows. Footer taps append to it, and a refresh replaces it with a new
     * list.
     */
    private List<Pinglun> list = new ArrayList<Pinglun>();
    TrendsService trendsService = new TrendsService();
    private List<Map<String, Object>> mapList = null;
    private ACache mCache;
    // Footer中的控件
    private View mFooter;
    private LinearLayout mLlfooter;
    private TextView mTvLoading;
    private ImageView mIvLoading;
    private Animation mLoadingAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiang_guan);
        inits();
        initHead();
        initViews();
        initDatas();
        initEvents();
    }

    @Override
    protected void inits() {
        // The account is cast from the object cached under the userAccount key.
        mCache = ACache.get(XiangGuanActivity.this);
        userAccount = (UserAccount) mCache.getAsObject("userAccount");
    }

    @Override
    protected void initViews() {
        lv_list = (MoMoRefreshListView) findViewById(R.id.lv_list);
        // 去掉listview的滚动条
        lv_list.setVerticalScrollBarEnabled(false);
        lv_list.setOnRefreshListener(this);
        lv_list.setOnCancelListener(this);
        // 获得Footer小部件
        mFooter = LayoutInflater.from(XiangGuanActivity.this).inflate(
                R.layout.list_footer, null);
        mLlfooter = (LinearLayout) mFooter.findViewById(R.id.ll_footer);
        lv_list.addFooterView(mFooter, null, true);
        // The loading text and spinner are looked up on the activity layout, not inside the
        // inflated footer.
        mTvLoading = (TextView) findViewById(R.id.header_feed_tv_loading);
        mIvLoading = (ImageView) findViewById(R.id.header_feed_iv_loading);
    }

    @Override
    protected void initDatas() {
        tv_title.setText("与我相关");
        // This first adapter wraps the still-empty list; onRefresh replaces both once data
        // arrives.
        xiangGuanAdapter = new XiangGuanAdapter(XiangGuanActivity.this, list,
                userAccount);
        lv_list.setAdapter(xiangGuanAdapter);
        // 手动刷新一次
        update();
    }

    @SuppressWarnings("deprecation")
    public void update() {
        // The call is marked deprecated, which the annotation silences; it starts the list's own
        // refresh handling.
        lv_list.onManualRefresh();
    }

    @Override
    protected void initEvents() {
        // Each tap starts its own task, so pageNo grows by one for every tap whose request does
        // not fail.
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
                            // The page is raised before the request. A failed request lowers it
                            // again.
                            pageNo++;
                            // Example: after a refresh pageNo is 1, so the first tap requests page
                            // 2. If that fails, onPostExecute sets it back to 1 and the next tap
                            // asks for page 2 again.
                            json = trendsService.getPinglunByUserAccountId(
                                    pageNo, userAccount.getId());
                            // Any exception while fetching or checking the response becomes false,
                            // which sends onPostExecute to the network-error branch.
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
                                // Each element is mapped onto a Pinglun by
                                // BaseService.fromJsonToJava and appended after the items already
                                // shown.
                                for (int i = 0; i < memberarray.length(); i++) {
                                    JSONObject itemobject = (JSONObject) memberarray
                                            .get(i);
                                    @SuppressWarnings("rawtypes")
                                    Pinglun ping = new Pinglun();
                                    ping = (Pinglun) BaseService
                                            .fromJsonToJava(itemobject,
                                                    ping.getClass());
                                    list.add(ping);
                                }
                                // An empty page hides the footer, so no further tap is possible
                                // until a refresh, and shows the no_data toast; pageNo stays at
                                // the empty page.
                                if (memberarray.length() > 0) {
                                    mLlfooter.setVisibility(View.VISIBLE);
                                    xiangGuanAdapter.notifyDataSetChanged();
                                } else {
                                    mLlfooter.setVisibility(View.GONE);
                                    showCustomToast(R.string.no_data);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Sits outside the try, so the spinner is stopped and the label
                            // restored even when parsing throws.
                            refreshCommentTitle();
                        } else {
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
                    XiangGuanActivity.this, R.anim.loading);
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
                    // A refresh always starts again from page 1, discarding how far footer taps
                    // had paged.
                    pageNo = 1;
                    json = trendsService.getPinglunByUserAccountId(pageNo,
                            userAccount.getId());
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
                        // A new list replaces the old one instead of clearing it, and the adapter
                        // below is built on it; later footer taps append to this new list through
                        // the field.
                        list = new ArrayList<Pinglun>();
                        for (int i = 0; i < memberarray.length(); i++) {
                            JSONObject itemobject = (JSONObject) memberarray
                                    .get(i);
                            @SuppressWarnings("rawtypes")
                            Pinglun ping = new Pinglun();
                            ping = (Pinglun) BaseService.fromJsonToJava(
                                    itemobject, ping.getClass());
                            list.add(ping);
                        }
                        // Unlike a footer tap, the footer is shown here even when the first page
                        // comes back empty.
                        mLlfooter.setVisibility(View.VISIBLE);
                        xiangGuanAdapter = new XiangGuanAdapter(
                                XiangGuanActivity.this, list, userAccount);
                        lv_list.setAdapter(xiangGuanAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showCustomToast("网络错误");
                }
                // Reached on success, failure and parse error alike, so the pull-to-refresh header
                // always closes.
                lv_list.onRefreshComplete();
            }
        });
    }
}
