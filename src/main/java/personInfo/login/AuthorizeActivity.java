/*
 * Runs an OAuth2 authorization-code login against Weibo or QQ inside a WebView, with the site
 * chosen by the integer lgflag extra. onCreate reads the flag, builds the authorize URL with a
 * fresh random state, and loads it. The WebViewClient watches page starts and finishes for a
 * redirect to one of the callback hosts, checks the state, and hands the code to
 * GetAccessTokenTask. That task exchanges the code for a token (for QQ it also fetches the
 * openid), then calls loginWeibo or loginQQ, which send the token to the app's server and store
 * the user on success. mGetAccessTokenTask also acts as a guard, so only one exchange runs at a
 * time.
 */
package personInfo.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.android_rentatia.BaseActivity;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.javabean.UserInfo;
import com.example.javabean.login.AuthInfo;
import com.example.javabean.login.AuthInfoRequst;
import com.example.javabean.login.QQAuthInfoRequst;
import com.example.util.SharedPreferencesUtil;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtil;
import com.example.util.httputil.HttpUtilNew;
import com.example.util.imagemanage.Logger;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;

/**
 * Flags 2 and 3 pick Weibo and QQ. Flags 12 and 13 pick the same sites and also make the back key
 * return result 1, as 14 does without picking any site.
 */
public class AuthorizeActivity extends BaseActivity {
    private WebView mWebView;
    private ProgressDialog mSpinner;
    private ProgressDialog mProgressDialog;
    public static String URL_OAUTH2_ACCESS_AUTHORIZE = "https://api.weibo.com/oauth2/authorize";
    public static String redirectUri = "https://www.redirect-host.example";
    private static final String TAG = "AuthLogin";
    AuthInfoRequst authInfo = null;
    boolean isBind = false;
    private Context mCt;
    /**
     * Login mode from the launching intent. It is set once in getParentInfo before parseUrl,
     * intiUI or any callback reads it.
     */
    private int lgFlag;
    private String url;
    /**
     * Random state sent with the authorize request. getAuthCode rejects any callback whose state
     * parameter differs from it, so a code not issued for this request is ignored.
     */
    private String oauthState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView below, or the framework
        // rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The WebViewClient shows this spinner on each page start and dismisses it on page finish.
        mSpinner = new ProgressDialog(this);
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");
        setContentView(R.layout.authorize);


        mCt = getApplicationContext();
        // The order matters. The flag must be read before parseUrl and intiUI branch on it, and
        // setUpWebView comes last because it loads the url that parseUrl built.
        getParentInfo();
        parseUrl();
        intiUI();
        setUpWebView();

    }

    private void getParentInfo() {
        // Defaults to 0 when the extra is absent. In that case, as for 14, parseUrl leaves url
        // unset and the WebView loads nothing.
        lgFlag = getIntent().getIntExtra("lgflag", 0);
    }

    /**
     * Builds the authorize URL for the site the flag selects and appends the state from
     * newOAuthState. The redirect_uri inside is the encoded form of the callback host that the
     * WebViewClient checks for.
     */
    private void parseUrl() {
        oauthState = newOAuthState();
        if (lgFlag == 2 || lgFlag == 12) {
            url = "https://api.weibo.com/oauth2/authorize?client_id=YOUR_WEIBO_APP_KEY&response_type=code&redirect_uri=http%3A%2F%2Fwww.ximalaya.com&display=mobile&scope=follow_app_official_microblog"
                    + "&state=" + oauthState;
        } else if (lgFlag == 3 || lgFlag == 13) {
            url = "https://graph.qq.com/oauth2.0/authorize?client_id=YOUR_QQ_APP_ID&response_type=code&redirect_uri=http%3A%2F%2Fwww.ximalaya.com&display=mobile&scope=get_simple_userinfo,get_user_info,add_share,get_fanslist,check_page_fans,add_t,add_pic_t"
                    + "&state=" + oauthState;
        }

    }

    /**
     * Draws 16 bytes from SecureRandom and writes each one as two lowercase hex digits, which
     * gives a 32-character string. Masking with 0xff turns a negative byte such as -1 into 255, so
     * it prints as ff rather than a sign-extended value.
     */
    private static String newOAuthState() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Returns the code query parameter only when it is present and the callback's state equals
     * oauthState. Otherwise it returns null, and both page callbacks then skip the exchange. For
     * example, ?code=abc&state=<oauthState> yields abc, while the same code with a missing or
     * different state yields null.
     */
    private String getAuthCode(String callbackUrl) {
        Uri uri = Uri.parse(callbackUrl);
        String code = uri.getQueryParameter("code");
        if (code == null || oauthState == null || !oauthState.equals(uri.getQueryParameter("state"))) {
            return null;
        }
        return code;
    }

    /**
     * Sets a title only for flags 2 and 3. Flags 12 and 13 load the same sites but get no title
     * from this switch.
     */
    private void intiUI() {
        initCommen();
        switch (lgFlag) {
            case 2:
                setTitleText(getString(R.string.web_login_title));
                break;
            case 3:
                setTitleText(getString(R.string.qq_login_title));
                break;

            default:
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // The client is installed before loadUrl, so every navigation, the first one included,
        // passes through its callbacks.
        mWebView.setWebViewClient(new WeiboWebViewClient());
        try {
            // The UTF-8 round trip gives back the same string. The catch is there only because
            // getBytes(String) declares a checked exception. A flag without a site has no url.
            if (url != null) {
                mWebView.loadUrl(new String(url.getBytes("UTF-8")));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /***
     * 重写返回键事件，关闭当前页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Consumes the back key. Any other key returns false and is left to the system.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only these flags report result 1 on back; every other flag finishes with no result
            // set here.
            if (lgFlag == 12 || lgFlag == 13 || lgFlag == 14) {
                setResult(1);
            }
            finish();
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Serves both sites despite its name. It spots the redirect to the callback hosts and starts
     * the token exchange.
     */
    private class WeiboWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean flag = false;
            // Returning true stops the WebView from navigating to any URL carrying error_code. All
            // other URLs, the redirect host too, load on, so onPageStarted takes the code.
            if (url.contains("error_code")) {
                flag = true;
            }
            return !flag ? super.shouldOverrideUrlLoading(view, url) : true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Drops page events once the activity is finishing, so no spinner or exchange starts
            // on a closing window.
            if (AuthorizeActivity.this == null || AuthorizeActivity.this.isFinishing()) {
                return;
            }
            mSpinner.show();
            // 回调地址中带有授权码时，截取 code 换取 access_token
            if ((url.startsWith("http://www.ximalaya.com") || url.startsWith("http://test.ximalaya.com") || url
                    .startsWith("http://m.ximalaya.com"))
                    && !url.contains("error") && url.contains("code") && mGetAccessTokenTask == null) {
                // Reached only for a callback-host URL that contains code and not error, while no
                // exchange is running. The null check on mGetAccessTokenTask keeps onPageStarted
                // and onPageFinished from both starting an exchange for the same redirect.
                String code = getAuthCode(url);
                if (code != null) {
                    mGetAccessTokenTask = new GetAccessTokenTask();
                    mGetAccessTokenTask.myexec(code);
                }
                // Stops the WebView from loading the callback page itself, whether or not the code
                // passed the state check.
                view.stopLoading();
                Logger.log("url1:" +
                        url);
            } else {
                Logger.log("url0:" + url);
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (AuthorizeActivity.this == null || AuthorizeActivity.this.isFinishing()) {
                return;
            }
            // Dismisses the spinner that onPageStarted showed.
            if (mSpinner.isShowing()) {
                mSpinner.dismiss();
            }
            // Any finished URL containing error, a provider error redirect included, shows the
            // login-failure string.
            if (url.contains("error")) {
                Toast.makeText(AuthorizeActivity.this, getString(R.string.login_msg), Toast.LENGTH_LONG).show();
            }
            if ((url.startsWith("http://www.ximalaya.com") || url.startsWith("http://test.ximalaya.com") || url
                    .startsWith("http://m.ximalaya.com")) && mGetAccessTokenTask == null
                    && !url.contains("error") && url.contains("code")) {
                // Repeats the onPageStarted check for a callback the start handler did not act on.
                // If an exchange is already running, the guard makes this a no-op.
                String code = getAuthCode(url);
                if (code != null) {
                    mGetAccessTokenTask = new GetAccessTokenTask();
                    mGetAccessTokenTask.myexec(code);
                }
            }

        }
    }

    /**
     * Sends the Weibo access token and uid, serialized as one JSON string in the json parameter,
     * to the server's sinaLogin endpoint. Status 1 stores the returned user_info through
     * setUserInfo and finishes with result 1. Any other status shows the server's message, and a
     * parse failure or network error shows a fixed failure toast.
     */
    private void loginWeibo(AuthInfo authInfo) {
        Logger.log(TAG, "uid" + authInfo.uid);
        RequestParams params = new RequestParams();
        final AuthInfoRequst requst = new AuthInfoRequst();
        requst.access_token = authInfo.access_token;
        requst.uid = authInfo.uid;
        params.put("json", JSON.toJSONString(requst));
        HttpUtilNew.getInstance().get("sinaLogin", params, new HttpCallback() {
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
     * Follows the same flow as loginWeibo but against qqLogin. The uid field carries the openid
     * that GetAccessTokenTask fetched, because the QQ token parse sets only access_token and
     * expires_in.
     */
    private void loginQQ(AuthInfo authInfo) {
        Logger.log(TAG, "uid" + authInfo.uid);
        RequestParams params = new RequestParams();
        QQAuthInfoRequst requst = new QQAuthInfoRequst();
        requst.access_token = authInfo.access_token;
        requst.uid = authInfo.openid;
        params.put("json", JSON.toJSONString(requst));
        HttpUtilNew.getInstance().get("qqLogin", params, new HttpCallback() {
            @Override
            public void onSuccess(String responseContent) {
                // The log label reads sinaLogin, but this is the reply from qqLogin.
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
     * Marks the application object as logged in with this user. It also saves the user as JSON
     * under LoginInfo through SharedPreferencesUtil, for code that reads it later.
     */
    private void setUserInfo(UserInfo userInfo) {
        ((MainApplication) getApplication()).setUserInfo(userInfo);
        ((MainApplication) getApplication()).setLoginStatus(1);
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
        sp.saveString("LoginInfo", JSON.toJSONString(userInfo));
    }


    /**
     * Non-null while an exchange is in flight. The page callbacks set it and onPostExecute clears
     * it, which stops a second callback from starting another exchange.
     */
    private GetAccessTokenTask mGetAccessTokenTask;

    /**
     * Exchanges the authorization code for an access token and is started through myexec with the
     * code as its single parameter. doInBackground does the network calls and builds an AuthInfo,
     * and onPostExecute either continues the login or toasts the msg. Each failure that
     * doInBackground detects sets ret to -1 with a message.
     */
    class GetAccessTokenTask extends MyAsyncTask<Object, Void, AuthInfo> {

        String code;

        @Override
        protected AuthInfo doInBackground(Object... params) {
            code = (String) params[0];
            AuthInfo atfo = null;
            // Weibo path: POSTs the code to the token endpoint and maps the JSON reply straight
            // onto AuthInfo, so ret, msg and the token fields come from reply fields of the same
            // names.
            if (lgFlag == 2 || lgFlag == 12) {
                StringBuilder mUrl = new StringBuilder(
                        "https://api.weibo.com/oauth2/access_token?client_id=YOUR_WEIBO_APP_KEY&client_secret=YOUR_WEIBO_APP_SECRET&grant_type=authorization_code&redirect_uri=http%3A%2F%2Fwww.ximalaya.com&display=mobile&code=");
                // Encoding keeps characters such as & or = in the code from adding query
                // parameters.
                mUrl.append(Uri.encode(code));
                String resultJson = new HttpUtil(mCt).executePost(mUrl.toString());
                if (resultJson != null) {
                    try {
                        atfo = JSON.parseObject(resultJson, AuthInfo.class);
                    } catch (Exception e) {
                        Logger.log("解析json异常：" + Logger.getLineInfo());
                        atfo = new AuthInfo();
                        atfo.ret = -1;
                        atfo.msg = "解析数据异常";
                    }
                } else {
                    atfo = new AuthInfo();
                    atfo.ret = -1;
                    atfo.msg = "网络访问失败，请检查网络是否连接";
                }
            } else if (lgFlag == 3 || lgFlag == 13) {
                // QQ path: the token endpoint is called with GET, and its reply is parsed as form
                // pairs rather than JSON.
                StringBuilder mUrl = new StringBuilder("https://graph.qq.com/oauth2.0/token?grant_type=authorization_code&client_id=YOUR_QQ_TOKEN_APP_ID&client_secret=YOUR_QQ_APP_SECRET&redirect_uri=http%3A%2F%2Fwww.ximalaya.com&display=mobile&code=");
                mUrl.append(Uri.encode(code));
                String resultJson = new HttpUtil(mCt).executeGet(mUrl.toString(), null);
                if (resultJson != null) {
                    // An empty reply, or one containing error, is kept as the message with ret -1.
                    if (!"".equals(resultJson) && !resultJson.contains("error")) {
                        atfo = new AuthInfo();
                        // 返回内容为 key=value&key=value 形式
                        String[] pairs = resultJson.split("&");
                        for (String pair : pairs) {
                            // For example, the pair expires_in=7776000 splits into key expires_in
                            // and value 7776000, which is stored as a string.
                            String[] keyValue = pair.split("=");
                            if ("access_token".equals(keyValue[0])) {
                                atfo.access_token = keyValue[1];
                            }
                            if ("expires_in".equals(keyValue[0])) {
                                atfo.expires_in = keyValue[1];
                            }
                        }
                        // Without a token there is nothing to look up the openid with, so this
                        // case fails with ret -1.
                        if (atfo.access_token != null) {
                            StringBuilder qUrl = new StringBuilder("https://graph.qq.com/oauth2.0/me");

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("access_token", atfo.access_token);
                            // The second request passes access_token as a parameter to the me
                            // endpoint, whose reply carries the openid.
                            String openIdReply = new HttpUtil(mCt).executeGet(qUrl.toString(), map);
                            if (openIdReply != null) {
                                // 取括号内的 JSON 内容
                                String openIdJson = openIdReply.substring(openIdReply.indexOf("(") + 1, openIdReply.indexOf(")"));
                                try {
                                    // For a reply like callback( {"openid":"y"} ), the text
                                    // between the first ( and the first ) is the JSON object, and
                                    // its openid is y.
                                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(openIdJson);
                                    if (json.getString("openid") != null) {
                                        atfo.openid = json.getString("openid");
                                        // On the QQ path, ret becomes 0 only here, once an openid
                                        // has been read.
                                        atfo.ret = 0;
                                    }
                                } catch (Exception e) {
                                    atfo.ret = -1;
                                    atfo.msg = e.toString();
                                }
                            } else {
                                atfo.ret = -1;
                                atfo.msg = "获取第三方信息出错！";
                            }
                        } else {
                            atfo.ret = -1;
                            atfo.msg = "获取第三方信息出错！";
                        }
                    } else {
                        atfo = new AuthInfo();
                        atfo.msg = resultJson;
                        atfo.ret = -1;
                    }
                } else {
                    atfo = new AuthInfo();
                    atfo.ret = -1;
                    atfo.msg = "网络访问失败，请检查网络是否连接";
                }
            }
            return atfo;
        }

        @Override
        protected void onPostExecute(AuthInfo result) {
            if (AuthorizeActivity.this == null || AuthorizeActivity.this.isFinishing()) {
                return;
            }
            // Clearing the guard before acting lets a later callback start a fresh exchange if
            // this one failed.
            mGetAccessTokenTask = null;
            if (result.ret == 0) {
                // Flags 2 and 12 go to loginWeibo, and every other flag goes to loginQQ.
                if (lgFlag == 2 || lgFlag == 12) {
                    loginWeibo(result);
                } else {
                    loginQQ(result);
                }
            } else {
                Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Creates the cancelable, indeterminate dialog once and reuses it on later calls, showing it
     * each time.
     */
    private ProgressDialog showProgressDialog() {
        if (mProgressDialog == null) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setTitle(R.string.login_dialog_title);
            dialog.setMessage(getString(R.string.login_dialog_message));
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            mProgressDialog = dialog;
        }
        mProgressDialog.show();
        return mProgressDialog;
    }

    /**
     * Swallows the IllegalArgumentException that dismiss can throw, so a failed dismiss does not
     * crash the activity.
     */
    private void dismissProgressDialog() {
        try {
            mProgressDialog.dismiss();
        } catch (IllegalArgumentException ex) {
        }
    }

    /**
     * Shows an alert with msg and a single button that only dismisses it.
     */
    public void dialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
