/*
 * Reads the server clock from resultData as epoch milliseconds, runs it through a Calendar set to
 * the Asia/Shanghai zone and stores the result in serverTime; a null input returns null. Status
 * and message are never read.
 */
package com.welnotra.xmpp.http.response;

import com.pellezo.mobile.api.Parser;
import com.pellezo.mobile.api.ResponseType;
import com.welnotra.xmpp.http.model.BaseResponse;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * @描述 获取服务器时间
 */
public class WelnotraServerTimeResponse extends BaseResponse implements ResponseType, Parser<WelnotraServerTimeResponse> {
    private long serverTime=0;

    @Override
    public WelnotraServerTimeResponse parser(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;
        // optLong yields 0 when resultData is absent, which is also the field's starting value.
        serverTime = jsonObject.optLong("resultData");

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(serverTime);

        TimeZone tz= TimeZone.getTimeZone("Asia/Shanghai");
        // Only this calendar takes the server's zone; the device's default zone stays.
        cal.setTimeZone(tz);
        serverTime=cal.getTimeInMillis();

        return this;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }
}
