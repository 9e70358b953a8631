/*
 * Parses a group creation reply, copying status and message into the base response and groupId
 * from the data object. Unlike the member list parser, it returns this even when the status is
 * nonzero.
 */
package com.welnotra.xmpp.http.response;

import android.util.Log;

import com.pellezo.mobile.api.Parser;
import com.pellezo.mobile.api.ResponseType;
import com.welnotra.xmpp.http.model.BaseResponse;

import org.json.JSONObject;

/**
 * 描述创建群
 */
public class GroupCreateResponse extends BaseResponse implements ResponseType, Parser<GroupCreateResponse> {
    private String groupId;

    @Override
    public GroupCreateResponse parser(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Log.i("groupchat", jsonObject.toString());

        setStatus(jsonObject.optInt("status"));
        setMessage(jsonObject.optString("message"));

        // Without a data object groupId stays null; with one but no groupId key, optString sets an
        // empty string.
        JSONObject data = jsonObject.optJSONObject("data");
        if (null != data) {
            setGroupId(data.optString("groupId"));
        }
        return this;
    }


    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
