/*
 * Dialog-free JSON handler that resolves its own copy of the response class from the direct
 * subclass's type argument, as the base class does.
 */
package com.welnotra.xmpp.api;

import com.welnotra.xmpp.http.model.BaseResponse;

import java.lang.reflect.ParameterizedType;

public abstract class JsonCacheHandler<T extends BaseResponse> extends BaseJsonHandler<T> {

    private Class<T> mTClass;

    public JsonCacheHandler() {
        super();
        initCls();
    }
    
    private void initCls() {
        mTClass = (Class<T>) ((ParameterizedType) getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0];
    }

    
}
