/*
 * Lets the user write a text post, optionally attach one picture, and hand both to
 * DongtaiIntentService for upload. The picture comes from a choice dialog (camera or local photos)
 * and returns through onActivityResult. It is then compressed, kept in path and previewed in
 * iv_image. Tapping the preview instead opens ImageBrowserActivity, whose result "1" drops the
 * picture. The camera's target file path is kept in mTakePicturePath across recreation, and the
 * edit button builds the request, starts the service and finishes with result "1" without waiting
 * for the upload.
 */
package com.welnotra.ui.release;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welnotra.adapter.SimpleListDialogAdapter;
import com.welnotra.dialog.SimpleListDialog;
import com.welnotra.service.ACache;
import com.welnotra.ui.BaseActivity;
import com.welnotra.ui.R;
import com.welnotra.ui.image.ImageBrowserActivity;
import com.welnotra.ui.register.model.UserAccount;
import com.welnotra.ui.release.model.Trends;
import com.welnotra.util.FileUtils;
import com.welnotra.util.ImageUtils;
import com.welnotra.util.PhotoUtils;
import com.welnotra.util.StringUtils;

import java.net.URLEncoder;
import java.util.UUID;

/**
 * 发动态界面
 */
public class ReleaseShuoShuoActivity extends BaseActivity implements SimpleListDialog.onSimpleListItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuoshuo_add);
        inits();
        if (savedInstanceState != null) {
            // Restored after inits() so a camera result arriving in a recreated screen still finds
            // the file the camera was told to write.
            mTakePicturePath = savedInstanceState.getString("mTakePicturePath");
        }
        // initHead runs before initDatas and initEvents, which use tv_title, btn_edit and
        // btn_back.
        initHead();
        initViews();
        initDatas();
        initEvents();
    }

    private ACache mCache;
    UserAccount userAccount;
    private String mTakePicturePath;
    private ImageView iv_image;

    EditText et_content;
    SimpleListDialog mSimpleListDialog;
    String[] zhaopian_type;
    /**
     * Path of the attached picture; the empty string means no picture, and the preview click,
     * setPath and the upload extra all rely on that.
     */
    String path = "";

    @Override
    protected void inits() {
        mCache = ACache.get(this);
        // May be null when nothing is cached under "userAccount"; loadData then throws inside its
        // try and shows the failure toast.
        userAccount = (UserAccount) mCache.getAsObject("userAccount");
        zhaopian_type = this.getResources().getStringArray(R.array.zhaopian_type);
    }

    @Override
    protected void initViews() {
        et_content = (EditText) findViewById(R.id.et_content);
        iv_image = (ImageView) findViewById(R.id.iv_image);
    }

    @Override
    protected void initDatas() {
        tv_title.setText("发布动态");
        btn_edit.setText("完成");
        btn_edit.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initEvents() {

        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // With a picture attached, a tap opens the browser under request code 2; otherwise
                // it offers the zhaopian_type choices, whose clicks arrive in onItemClick.
                if (path.length() > 0) {
                    Intent i = new Intent(ReleaseShuoShuoActivity.this, ImageBrowserActivity.class);
                    i.putExtra("path", path);
                    startActivityForResult(i, 2);
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);


                } else {
                    mSimpleListDialog = new SimpleListDialog(ReleaseShuoShuoActivity.this);
                    mSimpleListDialog.setTitle("请选择类型");
                    mSimpleListDialog.setTitleLineVisibility(View.GONE);
                    mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(ReleaseShuoShuoActivity.this, zhaopian_type));
                    mSimpleListDialog.setOnSimpleListItemClickListener(ReleaseShuoShuoActivity.this);
                    mSimpleListDialog.show();

                }
            }
        });


        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }


    /** The camera's target path outlives a recreation of this screen while the camera is in front. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mTakePicturePath", mTakePicturePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0: // 本地图片
                // Request code 0 is the local photo pick; the returned content Uri is turned into
                // a file path through the MediaStore DATA column.
                if (data != null && resultCode == Activity.RESULT_OK && data.getData() != null) {

                    boolean sdCardExist = FileUtils.isSdcardExist();
                    if (!sdCardExist) {
                        showCustomToast("SD卡不可用,请检查");
                        break;
                    }
                    Uri uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // 查询所选图片在多媒体数据库中的文件路径
                    Cursor cursor = managedQuery(uri, proj, null, null, null);
                    if (cursor != null) {
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        //将光标移至开头 ，这个很重要，不小心很容易引起越界
                        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                            path = cursor.getString(column_index);
                            //本地图片
                            try {
                                // Each pick gets a new random UUID file name under
                                // PhotoUtils.IMAGE_PATH. If createImageThumbnail throws, path
                                // stays at the original media file, because the reassignment below
                                // is skipped.
                                String compressPath = PhotoUtils.IMAGE_PATH + UUID.randomUUID().toString() + ".jpg";
                                ImageUtils.createImageThumbnail(this, path, compressPath, 800, 80, "");
                                path = compressPath;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            setPath();
                        }
                    }

                }
                break;
            case 1: // 拍摄照片
                if (Activity.RESULT_OK == resultCode) {
                    // Request code 1 is the camera, which wrote to mTakePicturePath; a bitmap
                    // judged large by PhotoUtils.bitmapIsLarge is recompressed in place, with the
                    // same file as source and target.
                    path = mTakePicturePath;
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (PhotoUtils.bitmapIsLarge(bitmap)) {
                        //压缩
                        try {
                            ImageUtils.createImageThumbnail(this, path, path, 800, 80, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    setPath();
                }

                break;

            case 2:
                try {
                    // Request code 2: only result "1" from the browser clears the attachment and
                    // restores the add-photo icon. Null data or a missing extra throws into the
                    // empty catch and leaves everything unchanged.
                    String result = data.getStringExtra("result");
                    if (result.equals("1")) {
                        path = "";
                        iv_image.setImageResource(R.drawable.qz_icon_add_photo_normal);

                    }
                } catch (Exception e) {
                }

                break;
        }
    }


    public void setPath() {

        // Builds the preview by loading the file at path and cropping it to a centered square
        // through centerSquareScaleBitmap with size 100; does nothing when no picture is attached.
        if (!path.equals("")) {
            Bitmap bitmap = ImageUtils.getBitmapByPath(path);
            bitmap = ImageUtils.centerSquareScaleBitmap(bitmap, 100);
            iv_image.setImageBitmap(bitmap);
        }
    }

    private void loadData() {
        // Empty content stops here with a prompt and refocuses the field; nothing is sent.
        if (StringUtils.isNull(et_content)) {
            showCustomToast("写点什么吧");
            et_content.requestFocus();
        } else {
            try {

                Trends trends = new Trends();
                trends.setContent(et_content.getText().toString());
                trends.setSchoolId(userAccount.getSchoolId());
                trends.setUserAccountId(userAccount.getId());

                Intent intent = new Intent(this, DongtaiIntentService.class);
                // Example: account 5, school 3 and content "hi there" give
                // "5;userAccountId=5&content=hi+there&schoolId=3"; the one-argument
                // URLEncoder.encode turns spaces into plus signs and uses the platform default
                // charset.
                String url = trends.getUserAccountId() + ";userAccountId=" + trends.getUserAccountId() + "&content=" + URLEncoder.encode(trends.getContent()) + "&schoolId=" + trends.getSchoolId();
                intent.putExtra("url", url);

                intent.putExtra("port", 7879);
                // When no picture is attached, the empty string is passed as the path.
                intent.putExtra("path", path);
                startService(intent);

                // The screen closes right after the service starts, so upload success or failure
                // is not reported from here.
                returnResult("1");
            } catch (final Exception e) {
                showCustomToast("发布失败");
            }
        }

    }

    //将结果返回给父界面
    public void returnResult(String result) {

        Intent i = new Intent();
        System.out.println();
        i.putExtra("result", result);

        // The caller reads the value from the "result" extra, sent together with RESULT_OK.
        setResult(Activity.RESULT_OK, i);

        finish();
    }


    @Override
    public void onItemClick(int position) {
        switch (position) {
            case 0:

                // Position 0 starts the camera and keeps the file path it returns, so the
                // request-code-1 branch of onActivityResult can read the photo back.
                mTakePicturePath = PhotoUtils.takePicture(this);

                break;
            case 1:

                // Position 1 opens local photo selection through PhotoUtils.
                PhotoUtils.selectPhoto(this);
                break;
        }

    }
}
