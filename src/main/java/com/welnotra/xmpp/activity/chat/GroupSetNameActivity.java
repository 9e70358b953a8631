/*
 * Lets the user enter a group name, either as a new group name or as the name for saving the group
 * to contacts. The two static launchers start it for a result with the extras isSetName and name,
 * plus groupid when saving. onCreate reads these extras to choose the title and prefill the field.
 * onClick validates the entry and returns it to the caller under "name".
 */
package com.welnotra.xmpp.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnotra.ui.R;
import com.welnotra.xmpp.activity.BaseActivity;

public class GroupSetNameActivity extends BaseActivity implements View.OnClickListener
{
	private String groupid;
	private TextView titleText;
	private EditText nameEdit;
	private Button okBtn;
	
	private String oldName;
	private boolean isSetName = false;//true:设置名字;false:保存到通讯录
	
	/**
	 * 启动设置群组名称界面
	 * @param activity 发起请求的activity
	 * @param requestcode 请求码
	 * @param oldName 旧有的名字
	 */
	public static void StartForSetName(Activity activity, int requestcode,String oldName)
	{
		Intent intent = new Intent(activity, GroupSetNameActivity.class);
		// These extra keys must match the ones onCreate reads.
		intent.putExtra("isSetName", true);
		intent.putExtra("name", oldName);
		activity.startActivityForResult(intent, requestcode);
	}
	
	/**
	 * 启动保存到通讯录界面
	 * @param activity 发起请求的activity
	 * @param requestcode 请求码
	 * @param oldName 旧有的名字
	 * @param groupid 群组id
	 */
	public static void StartForSaveToContact(Activity activity, int requestcode,String oldName,String groupid)
	{
		Intent intent = new Intent(activity, GroupSetNameActivity.class);
		intent.putExtra("isSetName", false);
		intent.putExtra("name", oldName);
		intent.putExtra("groupid", groupid);
		activity.startActivityForResult(intent, requestcode);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_group_set_name);
		
		// If the isSetName extra is absent, isSetName stays false and oldName stays null, so the
		// save-to-contacts title shows with an empty field.
		if (getIntent().hasExtra("isSetName")) 
		{
			isSetName = getIntent().getBooleanExtra("isSetName", false);
			oldName = getIntent().getStringExtra("name");
			if (!isSetName)
				groupid = getIntent().getStringExtra("groupid");
		}

		nameEdit = (EditText)findViewById(R.id.chat_group_set_name_edit);
		nameEdit.setText(oldName);

		titleText = (TextView)findViewById(R.id.group_setname_title);
		okBtn = (Button)findViewById(R.id.chat_group_set_name_ok_btn);

		if (isSetName) 
			titleText.setText(getString(R.string.set_group_name));
		else 
			titleText.setText(getString(R.string.save_contact));
		
		findViewById(R.id.chat_group_set_name_back_btn).setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.chat_group_set_name_back_btn:
			// Finishing without setResult leaves the caller with RESULT_CANCELED.
			finish();
			break;
		case R.id.chat_group_set_name_ok_btn:
			// Trimming removes only outer spaces, so " abc " becomes "abc", while an inner space
			// as in "a b" is rejected by the next check.
			String name = nameEdit.getText().toString().trim();
			
			if (TextUtils.isEmpty(name)) 
			{
				Toast.makeText(this, getString(R.string.no_content), Toast.LENGTH_SHORT).show();
			}
			else if(name.contains(" ")) 
			{
				Toast.makeText(this, "不能为空...", Toast.LENGTH_SHORT).show();
			}
			else 
			{
				// The same-name check is skipped when no old name was passed in, so any non-empty
				// name is accepted.
				if (!TextUtils.isEmpty(oldName)
						&& name.equals(oldName)) 
				{
					Toast.makeText(this, getString(R.string.same_name), Toast.LENGTH_SHORT).show();
				}
				else 
				{
					Intent intent = new Intent();
					// The result carries only the trimmed name, under the same "name" key used for
					// the launch extra.
					intent.putExtra("name", name);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;

		default:
			break;
		}
	}
}
