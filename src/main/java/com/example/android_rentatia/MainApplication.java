/*
 * Process-wide state reachable through the static getApplication: the logged-in user, the latest
 * location fix, the order's product list, the selected area and a lazily built shared HttpClient.
 * onCreate sets the singleton, then configures the image loader and map SDK, registers the
 * location listener with its options, and opens the local database, in that order. The location
 * listener overwrites myLocation, longitude and latitude on each fix. addProdutInOrder and
 * getOrderProductNum both work on plist and match its entries by productId.
 */
package com.example.android_rentatia;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import com.alibaba.fastjson.JSON;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.example.android_rentatia.database.DBController;
import com.example.android_rentatia.database.DBControllerImpl;
import com.example.android_rentatia.database.DBHelper;
import com.example.javabean.ProductL;
import com.example.javabean.UserInfo;
import com.example.javabean.order.OrderInfo;
import com.example.javabean.user.UserOrder;
import com.example.util.SharedPreferencesUtil;
import com.example.util.imagemanage.Logger;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class MainApplication extends FrontiaApplication {
	/**
	 * Milliseconds, so 20 s, used for the pool wait, connect and read timeouts.
	 */
	private final int timeout = 20 * 1000;
	public UserInfo userInfo;
	public MyLocation myLocation;
	private int loginStatus;
	private HttpClient httpClient;
	public int allareaId = 0;// 全城
	public String areaId = "0";
	public Map<String, List<ProductL>> allMap;
	public OrderInfo orderInfo;
	public static Vibrator mVibrator01;
	public List<ProductL> plist;
	public UserOrder userOrder;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Any non-null userInfo counts as logged in and returns 1; otherwise the value last passed to
	 * setLoginStatus is returned.
	 */
	public int getLoginStatus() {
		if (userInfo != null) {
			return 1;
		} else {
			return loginStatus;
		}
	}

	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}

	public MyLocation getMyLocation() {
		return myLocation;
	}

	public void setMyLocation(MyLocation myLocation) {
		this.myLocation = myLocation;
	}

	private static MainApplication instance;
	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	public NotifyLister mNotifyer = null;

	/**
	 * Returns null until onCreate has run.
	 */
	public static MainApplication getApplication() {
		return instance;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {
		super.onCreate();
		// Only the first onCreate sets the singleton.
		if (instance == null) {
			instance = this;
		}
		initImageLoader(getApplicationContext());
		// 初始化地图SDK
		SDKInitializer.initialize(this);
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		setLocationOption(mLocationClient);
		initialize();
	}

	/**
	 * Network-first positioning with GPS off, a fix every 1000 ms, no cached fixes, bd09ll
	 * coordinates, full address info, and up to 3 POIs with a POI distance of 3000.
	 */
	private void setLocationOption(LocationClient locClient) {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);// 是否打开GPS
		option.setProdName("cixi");
		option.setPoiExtraInfo(true);
		option.setAddrType("all");
		option.setOpenGps(false);
		option.setScanSpan(1000);// 定位间隔1秒
		option.setPoiDistance(3000);
		option.disableCache(true); // 禁止启用缓存定位
		option.setCoorType("bd09ll");
		option.setPoiNumber(3);
		option.setPriority(LocationClientOption.NetWorkFirst); // 网络定位优先
		locClient.setLocOption(option);
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each non-null fix replaces myLocation with a new object and also copies the
			// coordinates into the longitude and latitude fields.
			if (location != null) {
				myLocation = new MyLocation();
				myLocation.longitude = location.getLongitude();
				myLocation.latitude = location.getLatitude();
				longitude = location.getLongitude();
				latitude = location.getLatitude();

				myLocation.locType = location.getLocType();

				// The condition reduces to a network fix: only then are province, city and
				// district filled, and other fix types leave them null.
				if (location.getLocType() != BDLocation.TypeGpsLocation
						&& location.getLocType() == BDLocation.TypeNetWorkLocation) {
					myLocation.province = location.getProvince();
					myLocation.city = location.getCity();
					myLocation.district = location.getDistrict();
				}

				// Set for every non-null fix, so a stored myLocation always reports success.
				myLocation.success = true;
			}

		}

		@Override
		public void onReceivePoi(BDLocation arg0) {

		}

	}

	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	public void addProdutInOrder(ProductL pl, boolean isAdd) {
		ProductL mProductL = null;
		if (plist == null) {
			plist = new ArrayList<>();
		}
		// Membership is tested with ProductL.equals, while the loop below matches entries by
		// productId.
		if (plist.contains(pl)) {
			for (ProductL temp : plist) {
				if (pl.productId.equals(temp.productId)) {
					if (isAdd) {
						temp.count++;
					} else {
						temp.count--;
						if (temp.count == 0) {
							mProductL = temp;
						}
					}

				}
			}

		} else {
			// A product not yet listed enters with count 1, whatever isAdd is.
			pl.count = 1;
			plist.add(pl);
		}
		// Removal waits until after the loop because removing inside the for-each would throw
		// ConcurrentModificationException; e.g. count 1 with isAdd false drops to 0 and the entry
		// is removed here.
		if (mProductL != null) {
			plist.remove(mProductL);
		}
	}

	/**
	 * Releases pooled connections and clears the field, so the next getHttpClient builds a new
	 * client.
	 */
	private void shutdownHttpClient() {
		if (httpClient != null && httpClient.getConnectionManager() != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}

	/**
	 * Built on first use and then reused by every caller.
	 */
	public HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = createHttpClient();
		}
		return httpClient;
	}

	private HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();

		// 设置一些基本参数
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		HttpProtocolParams.useExpectContinue(params);
		ConnManagerParams.setTimeout(params, timeout);
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		// Enables the Expect: 100-continue handshake for requests that carry a body.
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpClientParams.setRedirecting(params, true);

		HttpProtocolParams
				.setUserAgent(params, MainApplication.class.getName());

		// 设置我们的HttpClient支持HTTP和HTTPS两种模式
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		// If registering https fails, the error is only logged and the client is built with the
		// http scheme alone.
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			schReg.register(new Scheme("https", sf, 443));
		} catch (Exception e) {
			Logger.log("创建httpclient 发生错误" + Logger.getLineInfo());
		}

		// 使用线程安全的连接管理来创建HttpClient
		ClientConnectionManager connMgr = new ThreadSafeClientConnManager(
				params, schReg);
		// The thread-safe connection manager lets several threads share this one client.
		DefaultHttpClient httpClient = new DefaultHttpClient(connMgr, params);
		// Retries a failed request up to 5 times; false means requests already fully sent are not
		// retried.
		DefaultHttpRequestRetryHandler handler = new DefaultHttpRequestRetryHandler(
				5, false);
		httpClient.setHttpRequestRetryHandler(handler);
		return httpClient;
	}

	public int getOrderProductNum(ProductL productL) {
		int res = 0;
		if (plist != null) {
			for (ProductL temp : plist) {
				// Returns the count of the first entry with the same productId; 0 when the list is
				// null or nothing matches.
				if (productL.productId.equals(temp.productId)) {
					return temp.count;
				}
			}
		}
		return res;
	}

	public double longitude;
	public double latitude;

	/**
	 * 震动
	 */
	public class NotifyLister extends BDNotifyListener {

		@Override
		public void onNotify(BDLocation mlocation, float distance) {
			// Vibrates for 1000 ms; mVibrator01 must be assigned before any notification arrives.
			mVibrator01.vibrate(1000);
		}
	}

	public void exit() {
		// Acts only when a user is logged in: blanks the stored LoginInfo preference and drops the
		// in-memory user, so getLoginStatus falls back to loginStatus.
		if (userInfo != null) {
			SharedPreferencesUtil.getInstance(getApplicationContext())
					.saveString("LoginInfo", "");
			getApplication().userInfo = null;
			Logger.log("loginInfo", "save" + JSON.toJSONString(userInfo));
		}
	}

	// 获取数据库对象
	private DBController mDbController;
	public static DBHelper mDbHelper;

	/**
	 * Opens recently.db at version 1 through the controller and exposes it via the static
	 * mDbHelper; it passes instance, so it must run after onCreate sets the singleton.
	 */
	public synchronized void initialize() {
		mDbController = new DBControllerImpl();
		mDbController.init(instance, "recently.db", 1);
		mDbHelper = new DBHelper(mDbController);
	}

}
