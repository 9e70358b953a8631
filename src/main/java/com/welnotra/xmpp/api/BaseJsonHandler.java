/*
 * Base callback for JSON HTTP requests that shows a waiting dialog on a weakly held activity,
 * parses a successful JSON body into the subclass's response type and routes it by status. The
 * request layer calls onStart, then an onSuccess or onFailure variant, then onFinish; the dialog
 * opened in onStart is dismissed in onFinish. Cancelling the dialog sets the flag that isCancled
 * reports, and failures become short toasts that tell HTTP status errors apart from other network
 * errors.
 */
package com.welnotra.xmpp.api;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.pellezo.mobile.api.IJsonHandler;
import com.welnotra.WelnoTraApplication;
import com.welnotra.ui.R;
import com.welnotra.xmpp.activity.LoadingDialog;
import com.welnotra.xmpp.http.model.BaseResponse;
import com.welnotra.xmpp.tool.DebugLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

public abstract class BaseJsonHandler<T extends BaseResponse> extends IJsonHandler{
    public String TAG = getClass().getSimpleName();
    /**
     * Set by cancel; nothing here clears it again.
     */
    boolean mCancled = false;
    private Class<T> mTClass;
    private LoadingDialog mRequestDialog;
    /**
     * Held weakly so a pending request does not keep a closed activity alive; null when built
     * without one, so no dialog appears.
     */
    private WeakReference<Activity> mActRef;
    private boolean mCancelable;

    public BaseJsonHandler() {
        super();
        initCls();
    }

    public BaseJsonHandler(Activity activity, boolean cancelable) {
        mActRef = new WeakReference<Activity>(activity);
        mCancelable = cancelable;
        initCls();
    }

    public BaseJsonHandler(Fragment fragment, boolean cancelable) {
        // A fragment not attached to an activity leaves the reference null, so no dialog is shown.
        if (fragment != null && fragment.getActivity() != null) {
            mActRef = new WeakReference<Activity>(fragment.getActivity());
        }
        mCancelable = cancelable;
        initCls();
    }

    // Resolves the concrete response type from the subclass's generic argument.
    private void initCls() {
        // Works only when the runtime class directly extends this type with a concrete argument,
        // e.g. LoginHandler extends BaseJsonHandler<LoginResponse> yields LoginResponse; otherwise
        // construction fails here.
        mTClass = (Class<T>) ((ParameterizedType) getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public void cancel() {
        mCancled = true;
        onCancel();
    }

    @Override
    public boolean isCancled() {
        return mCancled;
    }
    
    public void onCancel(){
        
    }

    @Override
    public void onStart() {
        Activity act = getDialogActivity();
        if (act != null) {
            // Built once and reused on later starts; when cancelable, dismissing it by back press
            // cancels the request.
            if (mRequestDialog == null) {
                mRequestDialog = new LoadingDialog(act);
                mRequestDialog.setMessage(R.string.tip_waiting);
                mRequestDialog.setCancelable(mCancelable);
                mRequestDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancel();
                            }
                        });
            }
            mRequestDialog.show();
        }
    }

    @Override
    public void onSuccess(int statusCode, String content) {
    }

    @Override
    public void onFailure(Throwable error, String content) {
        if (error instanceof HttpResponseException) {
            HttpResponseException exception = (HttpResponseException) error;
            // A real HTTP status such as 404 or 500 shows the request-failed tip; other errors
            // fall through to the network-error tip.
            if (exception.getStatusCode() >= 100) {// http status code.
                Toast.makeText(
                        WelnoTraApplication.getAppContext(),
                        WelnoTraApplication.getAppContext().getString(
                                R.string.tip_request_failed),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Toast.makeText(
                WelnoTraApplication.getAppContext(),
                WelnoTraApplication.getAppContext().getString(
                        R.string.tip_network_error), Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onSuccess(int statusCode, JSONObject response) {
        try {
            // T needs a public no-argument constructor; if creation fails, the trace is printed
            // and no status callback runs.
            T responseType = mTClass.newInstance();
            responseType.parser(response);
            // Status 0 goes to onStatusOk; any other value goes to onStatusFail, which does
            // nothing unless overridden.
            if (responseType.getStatus() == 0) {
                onStatusOk(responseType);
            } else {
                onStatusFail(responseType);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public abstract void onStatusOk(T responseType);

    public void onStatusFail(T responseType) {

    }

    @Override
    public final void onFailure(Throwable e, JSONObject errorResponse) {
        // A null error body becomes an empty string before reaching the string variant.
        onFailure(e, errorResponse == null ? "" : errorResponse.toString());
    }

    @Override
    public void onFinish() {
        DebugLog.logd("BaseJsonHandler onFinish() called");
        if (mRequestDialog != null) {
            // Exceptions from dismiss are printed and kept from leaving onFinish.
            try {
                mRequestDialog.dismiss();
                DebugLog.logd("mRequestDialog dismiss() called");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Activity getDialogActivity() {
        return mActRef != null ? mActRef.get() : null;
    }

}
