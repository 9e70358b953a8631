/*
 * First step of picking a college: loads college types, shows their names, and on a tap opens
 * CollegeActivity with that type's id. Whatever college CollegeActivity returns is passed straight
 * on to this screen's own caller, so the two screens act as one picker. onCreate runs inits,
 * initHead, initViews, initDatas and initEvents in that order. initDatas starts the load, whose
 * result fills mCollegeType and the list view.
 */
package com.welnotra.ui.school;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welnotra.service.BaseService;
import com.welnotra.service.SchoolService;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.school.model.CollegeType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专业
 */
public class CollegeTypeActivity extends BaseActivity {

    ListView lv;

    Context mcontext;

    private List<CollegeType> mCollegeType = new ArrayList<CollegeType>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provincelist);
        inits();
        initHead();
        initViews();
        initDatas();
        initEvents();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Any non-null result data is forwarded, whatever the request and result codes; a null
        // intent leaves this screen open on the type list.
        if (data != null) {
            String collegeName = data.getStringExtra("collegeName");
            String id = data.getStringExtra("id");
            returnResult(collegeName, id);
        }


    }


    public void returnResult(String collegeName, String id) {

        Intent i = new Intent();
        i.putExtra("collegeName", collegeName);

        i.putExtra("id", id);

        setResult(Activity.RESULT_OK, i);

        finish();

    }


    /**
     * Names are copied in the same order as mCollegeType, so a list position equals an index into
     * mCollegeType, which the click handler relies on.
     */
    public List<String> getData() {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < mCollegeType.size(); i++) {
            l.add(mCollegeType.get(i).getName());
        }
        return l;
    }

    public void loadData() {

        putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
            String json = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog("数据加载中请稍等...");

            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = false;
                try {
                    SchoolService schoolService = new SchoolService();
                    json = schoolService.getCollegeType();
                    // A thrown exception leaves result false, which gives the network-error toast.
                    result = BaseService.getBooleanByResult(json);
                } catch (Exception e) {

                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                dismissLoadingDialog();
                if (result) {

                    // Cleared before parsing so a reload does not duplicate types; the list view
                    // gets a new adapter only once the whole array has converted.
                    mCollegeType.clear();
                    try {

                        JSONObject jsonObject = new JSONObject(json);
                        JSONArray jsonArray = jsonObject
                                .getJSONArray("resultData");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject js = (JSONObject) jsonArray.get(i);
                            CollegeType college = new CollegeType();
                            college = (CollegeType) BaseService.fromJsonToJava(js, college.getClass());
                            mCollegeType.add(college);
                        }

                        // lv is already set here, since initViews runs before initDatas starts
                        // this task.
                        lv.setAdapter(new ArrayAdapter<String>(CollegeTypeActivity.this, R.layout.list_item_1, getData()));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    showCustomToast("网络错误");
                }

            }
        });

    }


    @Override
    protected void inits() {
        mcontext = this;
    }

    @Override
    protected void initViews() {
        lv = (ListView) findViewById(R.id.listview_province);
    }

    @Override
    protected void initDatas() {
        tv_title.setText("专业大类");
        loadData();
    }

    @Override
    protected void initEvents() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent i = new Intent(mcontext, CollegeActivity.class);
                // The type id is sent as a string; CollegeActivity reads it back as its "id"
                // extra.
                i.putExtra("id", "" + mCollegeType.get(position).getId());

                startActivityForResult(i, 1);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
            }
        });
    }


}
