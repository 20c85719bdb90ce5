/*
 * Provides QQ login through the Tencent SDK for subclasses. QQLogin starts the SDK login, or logs
 * out if a session is already valid. A completed SDK login yields access_token and openid, which
 * loginQQ sends to the server's qqLogin endpoint. Server status 1 stores the user through
 * setUserInfo, sets result 1 and finishes the activity.
 */
package personInfo.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.android_rentatia.MainApplication;
import com.example.javabean.UserInfo;
import com.example.javabean.login.AuthInfo;
import com.example.javabean.login.AuthInfoRequst;
import com.example.javabean.login.QQAuthInfoRequst;
import com.example.util.SharedPreferencesUtil;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.example.util.imagemanage.Logger;
import com.loopj.android.http.RequestParams;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BaseAuthLoginActivity extends Activity {
    private static final String TAG = "BaseAuthLoginActivity";
    /**
     * A new instance is created on each QQLogin call. The field is public, so subclasses can reach
     * the SDK instance.
     */
    public Tencent mTencent;

    protected void QQLogin() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // With a valid session the call logs out instead, so calling it again ends the session
        // rather than starting a new login.
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "get_simple_userinfo,get_user_info,add_share,get_fanslist,check_page_fans,add_t,add_pic_t", new IUiListener() {
                @Override
                public void onError(UiError error) {
                    Logger.e(TAG, error.errorMessage);
                }

                @Override
                public void onComplete(JSONObject json) {
                    // A null result from the SDK shows a failure toast and goes no further.
                    if (json == null) {
                        showToast("获取QQ信息失败，请稍候再试！");
                    } else {
                        try {
                            AuthInfo authInfo = new AuthInfo();
                            // A reply that carries ret is used only when ret is 0, and a reply
                            // without ret is taken as success. In both cases access_token and
                            // openid go to loginQQ, with the openid in the uid field.
                            if (json.has("ret")) {
                                if (json.getInt("ret") == 0) {
                                    authInfo.access_token = json.getString("access_token");
                                    authInfo.uid = json.getString("openid");
                                    loginQQ(authInfo);
                                } else {
                                    showToast(json.getString("msg"));
                                }
                            } else {
                                authInfo.access_token = json.getString("access_token");
                                authInfo.uid = json.getString("openid");
                                loginQQ(authInfo);
                            }

                        } catch (JSONException e) {
                            showToast("解析QQ信息失败，请稍候再试！");
                        }
                    }
                }

                // Cancelling leaves the activity open and shows no message.
                @Override
                public void onCancel() {
                }
            });
        } else {
            mTencent.logout(BaseAuthLoginActivity.this);
        }
    }


    protected void sinaLogin() {

    }

    /**
     * Skips the toast once the activity is finishing.
     */
    public void showToast(String s) {
        if (!isFinishing()) {
            Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
        }
    }

    private void loginWeibo(AuthInfoRequst authInfo) {

    }

    private void getQQInfo(AuthInfo authInfo) {

    }

    /**
     * Sends the token and openid as JSON in the json parameter, with empty nickname and
     * figureurl_qq_2. Status 1 stores user_info, sets result 1 and finishes. Any other status
     * toasts the server's message, and a parse failure or network error shows a fixed failure
     * text.
     */
    private void loginQQ(AuthInfo authInfo) {
        Logger.log(TAG, "uid" + authInfo.uid);
        RequestParams params = new RequestParams();
        QQAuthInfoRequst requst = new QQAuthInfoRequst();
        requst.access_token = authInfo.access_token;
        requst.uid = authInfo.uid;
        requst.nickname = "";
        requst.figureurl_qq_2 = "";
        params.put("json", JSON.toJSONString(requst));
        HttpUtilNew.getInstance().get("qqLogin", params, new HttpCallback() {
            @Override
            public void onSuccess(String responseContent) {
                Logger.log(TAG, "sinaLogin=" + responseContent);
                try {
                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(responseContent);
                    if (json.getIntValue("status") == 1) {
                        UserInfo userInfo = com.alibaba.fastjson.JSONObject.parseObject(json.getString("user_info"), UserInfo.class);
                        setUserInfo(userInfo);
                        setResult(1);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNetError(int statusCode, String errorMessage) {
                Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Protected, so subclasses can record a login the same way. It marks the application as logged
     * in with this user and saves the user as JSON under LoginInfo.
     */
    protected void setUserInfo(UserInfo userInfo) {
        ((MainApplication) getApplication()).setUserInfo(userInfo);
        ((MainApplication) getApplication()).setLoginStatus(1);
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
        sp.saveString("LoginInfo", JSON.toJSONString(userInfo));
    }

}
