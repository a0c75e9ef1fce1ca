/*
 * Holds process-wide state: the signed-in user's profile fields, a city list read from a bundled
 * asset, and a Volley request queue built on first use. onCreate opens the user database, loads
 * the cities from the JSON asset, and restores the login fields from the first row of user_info if
 * there is one. It then closes the database and configures the Universal Image Loader singleton.
 * Other code reads and updates the profile through the getters and setters and sends requests
 * through addToRequestQueue. That method tags each request so cancelPendingRequests can cancel
 * them by tag. changeCityId turns a city name into regionId using the loaded city list.
 */
package com.velrovo.ebor.detection.App;

import android.app.Application;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.velrovo.ebor.detection.Bean.CityBean;
import com.velrovo.ebor.detection.DB.EborUserSQLiteOpenHelper;
import com.velrovo.ebor.detection.Utils.Log;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    /**
     * Default Volley tag for requests added without their own tag.
     */
    public static final String TAG = "VolleyTag";

    private RequestQueue requestQueue; // 请求队列

    private EborUserSQLiteOpenHelper openHelper; //可写、读个人资料数据库操作对象
    private SQLiteDatabase database;//SQLite数据库对象

    /**
     * Set to true only when onCreate finds a row in user_info or a caller sets it. The profile
     * strings start empty rather than null.
     */
    private boolean isLogined = false;//是否已登录
    private String userId = "";

    private String bId = "";

    private String clientId = "";

    private String userName = "";

    private String phone = "";

    private String iconUrl = "";

    private String regionId = "";

    private String mediaId = "";//媒体类型id

    private String mediaName = "";//媒体类型

    private String companyName = "";//公司名称

    private String address = "";//公司地址

    public ArrayList<CityBean> getCityBeans() {
        return cityBeans;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCityBeans(ArrayList<CityBean> cityBeans) {
        this.cityBeans = cityBeans;
    }

    /**
     * Stays null if the asset cannot be opened or read. changeCityId calls size() on it.
     */
    private ArrayList<CityBean> cityBeans;//city列表

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public String getLoginUserId() {
        return userId;
    }

    public void setLoginUserId(String userId) {
        this.userId = userId;
    }

    public String getbId() {
        return bId;
    }

    public void setbId(String bId) {
        this.bId = bId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isLogined() {
        return isLogined;
    }

    public void setLogined(boolean logined) {
        isLogined = logined;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        openHelper = new EborUserSQLiteOpenHelper(this);
        // The database is opened here only to read the stored user, and it is closed before
        // onCreate returns.
        database = openHelper.getWritableDatabase();
        setCityBeans(readLocalCityJson("jbebor_region.json"));
        // All columns of user_info are queried with no filter, and only the first row is used.
        Cursor cursor = database.query("user_info", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            setLogined(true);

            // Columns are read by position: 1 user id, 2 bId, 3 client id, 4 icon, 5 phone, 6
            // name, 8 media id, 9 media name, 10 company. Columns 0 and 7 are skipped. Reordering
            // the table's columns would put the wrong values into these fields.
            setLoginUserId(cursor.getString(1));

            setbId(cursor.getString(2));

            setClientId(cursor.getString(3));

            setIconUrl(cursor.getString(4));

            setPhone(cursor.getString(5));

            setUserName(cursor.getString(6));

            setMediaId(cursor.getString(8));

            setMediaName(cursor.getString(9));

            setCompanyName(cursor.getString(10));

            Log.e("media_id:" + cursor.getString(8));
            Log.e("media_name:" + cursor.getString(9));

        } else {
            Log.e("无数据");
        }
        cursor.close();
        database.close();
        database.close();
        // ImageLoader.getInstance() must be initialized before it displays anything.
        // Application.onCreate runs before any activity, so the adapters' image loads come after
        // this.
        initImageLoader();

    }

    //获取RequestQueue队列
    public RequestQueue getRequestQueue() {
        // The queue is built lazily on first use. It wraps a DefaultHttpClient that has one
        // BasicCookieStore, so cookies set by a response are sent with later requests on this
        // queue.
        if (requestQueue == null) {
            DefaultHttpClient httpclient = new DefaultHttpClient();

            // Create a local instance of cookie store
            CookieStore cookieStore = new BasicCookieStore();
            httpclient.setCookieStore(cookieStore);
            HttpStack httpStack = new HttpClientStack(httpclient);

            // The application context is used, so the queue is not tied to any activity's
            // lifetime.
            requestQueue = Volley.newRequestQueue(getApplicationContext(), httpStack);
        }

        return requestQueue;
    }

    //根据城市名获取CITY_id
    public boolean changeCityId(String cityName) {
        // This is a linear scan with exact, case-sensitive matching, and the first match wins. If
        // nothing matches it returns false and regionId is left unchanged. cityName must be
        // non-null, and the city list must have loaded.
        for (int i = 0; i < getCityBeans().size(); i++) {
            if (cityName.equals(getCityBeans().get(i).getCityName())) {
                setRegionId(getCityBeans().get(i).getCityId());
                return true;
            }
        }
        return false;
    }

    /**
     * 解析本地的城市列表json
     *
     * @param fileName
     */
    private ArrayList<CityBean> readLocalCityJson(String fileName) {
        String result = "";
        ArrayList<CityBean> cityBeans = null;
        try {
            //获取assets资源管理器
            AssetManager assetManager = getResources().getAssets();

            //通过管理器打开文件并读取
            BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));

            String line;
            while ((line = bf.readLine()) != null) {
                // Lines are joined without their line breaks, which does not change how the JSON
                // parses.
                result += line;
            }
            bf.close();

            try {
                // The list is created before parsing begins. A JSONException partway through
                // returns the cities parsed so far, while an IOException while reading the file
                // returns null.
                cityBeans = new ArrayList<CityBean>();
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Each array element must have region_id and region_name keys. If either is
                    // missing, getString throws and parsing stops at that element.
                    CityBean cityBean = new CityBean(object.getString("region_id"), object.getString("region_name"));
                    cityBeans.add(cityBean);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("解析本地城市表报错:" + e);
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("解析本地城市表报错:" + e);
        }

        return cityBeans;
    }

    public void initImageLoader() {
        File cacheDir = StorageUtils.getCacheDirectory(this);  // 获取存储路径
        // At most three images load at once, at one step below normal thread priority, in
        // first-in-first-out order. The memory cache is 8 * 1024 * 1024 = 8,388,608 bytes, and
        // only one decoded size per image URI is kept in memory. Disk cache files go in the app
        // cache directory and are named from the URI's hash code.
        ImageLoaderConfiguration configuration =
                new ImageLoaderConfiguration.Builder(this).threadPoolSize(3)
                        .threadPriority(Thread.NORM_PRIORITY - 1)
                        .tasksProcessingOrder(QueueProcessingType.FIFO)
                        .denyCacheImageMultipleSizesInMemory()
                        .memoryCacheSize(8 * 1024 * 1024)
                        .diskCacheSize(50 * 1024 * 1024)
                        .diskCache(new UnlimitedDiscCache(cacheDir))
                        .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                        .imageDownloader(new BaseImageDownloader(this)).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        ImageLoader.getInstance().init(configuration);
    }


    /**
     * A queue set here is returned by getRequestQueue as-is; a new one is built only while the
     * field is null.
     */
    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }


    //向请求队列中添加请求
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // TextUtils.isEmpty treats both null and "" as empty, so either falls back to TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }


    public <T> void addToRequestQueue(Request<T> req) {
        // Requests added this way all share TAG, so cancelPendingRequests(TAG) cancels every one
        // of them.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    //取消指定的请求
    public void cancelPendingRequests(Object tag) {
        // If no queue has been built yet, nothing is cancelled and no queue is created.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    //app退出方法
    public void exit() {
        // This ends the process immediately with status 0, and the in-memory profile is lost. The
        // next start restores it from user_info in onCreate.
        System.exit(0);
    }
}
