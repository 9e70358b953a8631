/*
 * Turns a group member list reply into User objects: parser reads status and message into the base
 * response, then fills contacts from data.members. A null input or a nonzero status yields null
 * instead of this object, so callers must null-check the result before reading contacts.
 */
package com.welnotra.xmpp.http.response;

import com.pellezo.mobile.api.Parser;
import com.pellezo.mobile.api.ResponseType;
import com.welnotra.xmpp.entity.User;
import com.welnotra.xmpp.http.model.BaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取群成员列表
 */
public class GroupContactResponse extends BaseResponse implements ResponseType, Parser<GroupContactResponse> {
    private ArrayList<User> contacts;

    @Override
    public GroupContactResponse parser(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
//json格式：
//        {data: {id: 3030, name: "群A", isSelfGroup: 1, members: [...]},
//            resultCode: 0}
        setStatus(jsonObject.optInt("status"));
        setMessage(jsonObject.optString("message"));

        // optInt gives 0 for a missing status key, so a reply without one passes this check as
        // success.
        if (getStatus() != 0) {
            return null;
        }
        JSONObject data = jsonObject.optJSONObject("data");
        // An error reply may carry no data object; contacts then stays null, as with no members.
        if (null == data) {
            return this;
        }
        JSONArray jsonArray = data.optJSONArray("members");
        if (null == jsonArray) {
            return this;
        }
        // A present but empty members array leaves an empty list here, not null.
        contacts = new ArrayList<User>();
        for (int i = 0; i < jsonArray.length(); i++) {
            User value = new User();
            try {
                value.parseGroup(jsonArray.getJSONObject(i));
                contacts.add(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public ArrayList<User> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<User> contacts) {
        this.contacts = contacts;
    }

}
