/*
 * Handles results from the Tencent QQ SDK. onComplete logs and stops on a null or empty JSON
 * response, and otherwise hands the JSON to doComplete, which does nothing here and which
 * subclasses can override. onError and onCancel log the event and dismiss the dialog through Util.
 */
package com.wt.meihekou.utils.share;

import com.valtavia.library.utils.log.HHLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class BaseUiListener implements IUiListener{

    @Override
    public void onComplete(Object response) {
        if (null == response) {
            HHLog.e("返回为空,登录失败");
            return;
        }
        // A response that is not a JSONObject throws ClassCastException at this cast.
        JSONObject jsonResponse = (JSONObject) response;
        if (null != jsonResponse && jsonResponse.length() == 0) {
            HHLog.e("返回为空,登录失败");
            return;
        }
        HHLog.e("登录成功");
        doComplete((JSONObject)response);
    }

    protected void doComplete(JSONObject values) {

    }

    @Override
    public void onError(UiError error) {
        HHLog.e("onError" + error.errorDetail);
        Util.dismissDialog();
    }

    @Override
    public void onCancel() {
        HHLog.e("onCancel");
        Util.dismissDialog();
    }
}
