/*
 * Settings screen for the current user's message notifications. It has three check boxes (receive,
 * sound, vibration), a choice of three sounds, and three rows that clear local sessions, local
 * messages or server history. Each setting is stored through PreferenceWrapper under the user id
 * from BaseActivity and committed right after a change. onCreate finds the views, attaches the
 * listeners, then loads the stored values into them.
 */
package com.welnotra.xmpp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welnotra.ui.R;
import com.welnotra.xmpp.api.BaseJsonHandler;
import com.welnotra.xmpp.app.PreferenceWrapper;
import com.welnotra.xmpp.entity.ChatMessageDao;
import com.welnotra.xmpp.entity.ChatSessionDao;
import com.welnotra.xmpp.http.GalaxyApi;
import com.welnotra.xmpp.http.model.BaseResponse;
import com.welnotra.xmpp.tool.Tool;

public class MessageSetActivity extends BaseActivity implements CheckBox.OnCheckedChangeListener,RadioGroup.OnCheckedChangeListener,
        RelativeLayout.OnClickListener {
    private CheckBox receiveNewMessage;
    private CheckBox receiveNewSound;
    private CheckBox receiveNewZhendong;
    private RadioGroup soundRoot;
    private RadioButton soundJingdian;
    private RadioButton soundDingdong;
    private RadioButton soundSystem;
    private RelativeLayout clearSessionBtn;
    private RelativeLayout clearCacheDataBtn;
    private RelativeLayout clearAllMessageBtn;
    /**
     * Built once in initView and reused for each server deletion.
     */
    private LoadingDialog delMessageDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_set);
        initView();
        addListener();
        // Listeners are attached before this runs. Any setChecked here that changes a box's state
        // fires onCheckedChanged, which writes the value back and commits.
        setContent();
    }

    private void initView(){
        receiveNewMessage = (CheckBox)findViewById(R.id.new_message_receive_check);
        receiveNewSound = (CheckBox)findViewById(R.id.new_message_sound_check);
        receiveNewZhendong = (CheckBox)findViewById(R.id.new_message_02_check);
        soundRoot = (RadioGroup)findViewById(R.id.sound_radio_group);
        soundJingdian = (RadioButton)findViewById(R.id.sound_01_checkbtn);
        soundDingdong = (RadioButton)findViewById(R.id.sound_02_checkbtn);
        soundSystem = (RadioButton)findViewById(R.id.sound_03_checkbtn);
        clearSessionBtn = (RelativeLayout)findViewById(R.id.clear_message_session);
        clearCacheDataBtn = (RelativeLayout)findViewById(R.id.clear_cache_data);
        clearAllMessageBtn = (RelativeLayout)findViewById(R.id.clear_message_all);

        delMessageDialog = new LoadingDialog(this);

        delMessageDialog.setMessage("正在删除消息记录...");
    }

    private void addListener(){
        receiveNewMessage.setOnCheckedChangeListener(this);
        receiveNewSound.setOnCheckedChangeListener(this);
        receiveNewZhendong.setOnCheckedChangeListener(this);
        soundRoot.setOnCheckedChangeListener(this);
        soundJingdian.setOnCheckedChangeListener(this);
        soundDingdong.setOnCheckedChangeListener(this);
        soundSystem.setOnCheckedChangeListener(this);
        clearSessionBtn.setOnClickListener(this);
        clearCacheDataBtn.setOnClickListener(this);
        clearAllMessageBtn.setOnClickListener(this);
    }

    private void setContent(){
        // Each value defaults to true when nothing is stored for this user.
        receiveNewMessage.setChecked(PreferenceWrapper.get(getCurrentUserId(),"new_message_receive", true));
        receiveNewSound.setChecked(PreferenceWrapper.get(getCurrentUserId(),"new_message_sound", true));
        receiveNewZhendong.setChecked(PreferenceWrapper.get(getCurrentUserId(),"new_message_zhendong", true));
        // All three are cleared first so only the stored type ends up checked; a stored value
        // outside 1 to 3 leaves none checked.
        soundJingdian.setChecked(false);
        soundDingdong.setChecked(false);
        soundSystem.setChecked(false);
        // 1: 经典, 2: 叮咚, 3: 系统
        switch (PreferenceWrapper.get(getCurrentUserId(),"new_message_sound_type", 3)){
            case 1:
                soundJingdian.setChecked(true);
                break;
            case 2:
                soundDingdong.setChecked(true);
                break;
            case 3:
                soundSystem.setChecked(true);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.new_message_receive_check:
                // Turning receiving off also unchecks sound and vibration, whose own callbacks
                // then store false. For example, with all three checked, unchecking receive stores
                // false under all three keys.
                PreferenceWrapper.put(getCurrentUserId(),"new_message_receive", isChecked);
                if(!isChecked){
                    receiveNewSound.setChecked(false);
                    receiveNewZhendong.setChecked(false);
                }
                // Sound and vibration can be clicked only while receiving is on.
                receiveNewSound.setClickable(isChecked);
                receiveNewZhendong.setClickable(isChecked);
                break;
            case R.id.new_message_sound_check:
                PreferenceWrapper.put(getCurrentUserId(),"new_message_sound", isChecked);
                break;
            case R.id.new_message_02_check:
                PreferenceWrapper.put(getCurrentUserId(),"new_message_zhendong", isChecked);
                break;
            case R.id.sound_01_checkbtn:
                // Each sound button unchecks the other two itself and stores its own number, so at
                // most one stays checked; an uncheck stores nothing.
                if(isChecked){
                    soundDingdong.setChecked(false);
                    soundSystem.setChecked(false);
                    PreferenceWrapper.put(getCurrentUserId(),"new_message_sound_type", 1);
                }
                break;
            case R.id.sound_02_checkbtn:
                if(isChecked){
                    soundJingdian.setChecked(false);
                    soundSystem.setChecked(false);
                    PreferenceWrapper.put(getCurrentUserId(), "new_message_sound_type", 2);
                }
                break;
            case R.id.sound_03_checkbtn:
                if(isChecked){
                    soundJingdian.setChecked(false);
                    soundDingdong.setChecked(false);
                    PreferenceWrapper.put(getCurrentUserId(), "new_message_sound_type", 3);
                }
                break;
        }
        // Commits after every callback, including ids not matched above.
        PreferenceWrapper.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.sound_01_checkbtn:
                PreferenceWrapper.get(getCurrentUserId(), "new_message_sound_type", 1);
                break;
            case R.id.sound_02_checkbtn:
                PreferenceWrapper.get(getCurrentUserId(), "new_message_sound_type", 2);
                break;
            case R.id.sound_03_checkbtn:
                PreferenceWrapper.get(getCurrentUserId(), "new_message_sound_type", 3);
                break;
        }
        PreferenceWrapper.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.clear_message_session:
                // Removes local sessions for the current user only, with no confirmation or
                // progress dialog.
                ChatSessionDao.deleteAll(this, getCurrentUserId());
                break;
            case R.id.clear_cache_data:
                delAllMessageServer();
                break;
            case R.id.clear_message_all:
                ChatMessageDao.deleteAllMessages(getCurrentUserId());
                break;
        }
    }

    private void delAllMessageServer(){
        delMessageDialog.show();
        // The server deletion uses a per-user sequence stored under a key combined from the user
        // id, "_" and "chat_message_squence", with 0 used when none is stored.
        int sequence = PreferenceWrapper.get(Tool.combineStrings(getCurrentUserId(), "_", "chat_message_squence"), 0);
        GalaxyApi.delAllHistoryServer(getCurrentUserId(),sequence,new BaseJsonHandler<BaseResponse>() {
            @Override
            public void onStatusOk(BaseResponse response) {
                // The toasts only report the outcome; the dialog is closed in onFinish.
                Toast.makeText(MessageSetActivity.this,"清除完毕",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStatusFail(BaseResponse response) {
                super.onStatusFail(response);
                Toast.makeText(MessageSetActivity.this,"请求失败,请稍后再试...",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the dialog shown at the start of delAllMessageServer.
                delMessageDialog.dismiss();
            }
        });
    }
}
