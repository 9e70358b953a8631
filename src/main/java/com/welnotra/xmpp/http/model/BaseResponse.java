/*
 * Reads the status and message shared by every chat server reply; subclasses call this parser
 * first and then read their own fields into the same object.
 */
package com.welnotra.xmpp.http.model;

import com.pellezo.mobile.api.ResponseType;

import org.json.JSONObject;

/**
 * 聊天服务器的应答: status 0 为成功, message 为说明.
 */
public class BaseResponse implements ResponseType {

	private int status;
	private String message;

	public BaseResponse parser(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		// optInt gives 0 when status is missing, so a reply without status reads as success; a
		// missing message gives "".
		setStatus(jsonObject.optInt("status"));
		setMessage(jsonObject.optString("message"));
		return this;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
