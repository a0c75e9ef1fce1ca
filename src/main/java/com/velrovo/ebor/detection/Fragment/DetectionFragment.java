/*
 * Runs the home detection screen: a fixed AMap view with the device's current address as a marker,
 * labels for the selected media and company, and a count of com.ebor.update.pic broadcasts
 * received today. Location flows from AMapLocationClient through activate into onLocationChanged,
 * which updates the marker, currentAddress and the application's city and address. Clicks check
 * login and a nonzero bId, then open media selection, monitoring or the list. The media choice
 * comes back through onActivityResult into both the application object and the user_info table.
 */
package com.velrovo.ebor.detection.Fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.velrovo.ebor.detection.App.MyApplication;
import com.velrovo.ebor.detection.Bean.MediaTypeBean;
import com.velrovo.ebor.detection.DB.EborUserSQLiteOpenHelper;
import com.velrovo.ebor.detection.PullableView.PullToRefreshLayout;
import com.velrovo.ebor.detection.R;
import com.velrovo.ebor.detection.UI.DetectionListActivity;
import com.velrovo.ebor.detection.UI.LoginActivity;
import com.velrovo.ebor.detection.UI.MainActivity;
import com.velrovo.ebor.detection.UI.SelectMediaTypeActivity;
import com.velrovo.ebor.detection.UI.StartJBActivity;
import com.velrovo.ebor.detection.Utils.Log;
import com.velrovo.ebor.detection.Utils.MyToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DetectionFragment extends Fragment implements LocationSource, AMapLocationListener, View.OnClickListener, AMap.OnCameraChangeListener, AMap.OnMapLoadedListener,PullToRefreshLayout.OnRefreshListener {
    private AMap aMap;
    private MapView mapView;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Last resolved address; empty until the first successful fix, and sent as the address extra
     * when monitoring starts.
     */
    private String currentAddress="";
    /**
     * Sent as the type extra to StartJBActivity; nothing shown here changes it from 0.
     */
    private int type=0;

    private View view;

    private View selectMediaTypeView;//选择媒体类型的view按钮
    private View startJCView;//开始监测按钮


    private TextView currentDateTextView;
    private TextView mediaType;
    private TextView checkJBList;//查看检测列表
    private TextView companyName;
    private TextView numText;

    private EborUserSQLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    /**
     * The record_num preferences file maps a year.month.day key to that day's count.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private MainActivity mainActivity;
    private MyApplication application;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity= (MainActivity) this.getActivity();
        application= (MyApplication) this.getActivity().getApplication();
         view=inflater.inflate(R.layout.detection_fragment_layout,container,false);
        mapView= (MapView) view.findViewById(R.id.detection_fragment_mapview);
        // The MapView must get onCreate before initView asks it for its map.
        mapView.onCreate(savedInstanceState);
        initView();
        return view;
    }

    /**
     * Must run after the layout is inflated, since every lookup goes through view. It sets up the
     * map, binds the widgets, shows today's count (0 if there is no key yet), opens the writable
     * database and registers the broadcast receiver.
     */
    private void initView(){
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }else{
            aMap.clear();
            aMap.setLocationSource(this);// 设置定位监听
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            aMap = mapView.getMap();
            setUpMap();
        }
        startJCView=view.findViewById(R.id.start_to_jc);
        currentDateTextView= (TextView) view.findViewById(R.id.detection_current_time);
        selectMediaTypeView=view.findViewById(R.id.main_add_layout);
        mediaType= (TextView) view.findViewById(R.id.main_media_type_edit);
        checkJBList= (TextView) view.findViewById(R.id.to_check_list);
        companyName= (TextView) view.findViewById(R.id.company_name);
        numText= (TextView) view.findViewById(R.id.main_num_text);
        sharedPreferences=getActivity().getSharedPreferences("record_num",Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        numText.setText(sharedPreferences.getInt(setTimeFormat(),0)+"");
        currentDateTextView.setText(setTimeFormat());
        startJCView.setOnClickListener(this);
        selectMediaTypeView.setOnClickListener(this);
        checkJBList.setOnClickListener(this);
        openHelper=new EborUserSQLiteOpenHelper(getActivity());
        database=openHelper.getWritableDatabase();
        sharedPreferences=getActivity().getSharedPreferences("record_num",Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        setInitTextView();
        // Each "com.ebor.update.pic" broadcast bumps today's count. The receiver is unregistered,
        // and the database closed, in onDestroyView.
        getActivity().registerReceiver(broadcastReceiver,new IntentFilter("com.ebor.update.pic"));
    }
    /**
     * Counts one event for today. If today's key exists it is incremented, for example 3 becomes
     * 4. If not, the whole record_num file is cleared before writing 1, so only the current day's
     * count is kept. commit writes synchronously before the label is refreshed.
     */
    private BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sharedPreferences.contains(setTimeFormat())){
                editor.putInt(setTimeFormat(),sharedPreferences.getInt(setTimeFormat(),0)+1);
            }else{
                editor.clear();
                editor.putInt(setTimeFormat(),1);
            }
            editor.commit();
            numText.setText(sharedPreferences.getInt(setTimeFormat(),0)+"");

        }
    };
    /**
     * Builds the day key from the current date in year.month.day form with zero-padded month and
     * day; each call reads the clock anew.
     */
    private String setTimeFormat(){
        SimpleDateFormat format=new SimpleDateFormat("yyyy.MM.dd");
        Date date=new Date();
        return format.format(date);
    }
    //设置amap属性
    private void setUpMap() {
        // Registering this fragment as the location source makes AMap call activate when the
        // location layer is enabled below, and deactivate when it is turned off.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapLoadedListener(this);//地图加载完毕监听
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.icon_dibiao));// 设置小蓝点的图标
        // Zero alpha hides the accuracy circle, leaving only the custom location icon.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        UiSettings uiSettings=aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);//设置不显示缩放按钮
        uiSettings.setMyLocationButtonEnabled(false);//设置不显示定位图标
        uiSettings.setScaleControlsEnabled(false);//设置不显示比例尺控件
        // With all gestures and controls off, the user cannot move the map; its zoom is set once
        // in onMapLoaded.
        uiSettings.setAllGesturesEnabled(false);
        uiSettings.setLogoPosition(0);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    }

    /**
     * Shows 请选择 when a logged-in user has no media id, otherwise the stored media name. The
     * company label falls back to 未认证企业 unless the user is logged in with a nonempty company name.
     * Any exception from the application getters is swallowed, leaving the labels as they were.
     */
    private void setInitTextView(){
        try{
            if (application.getMediaId().equals("")&&application.isLogined()){
                mediaType.setText("请选择");
            }else{
                mediaType.setText(application.getMediaName());
            }
            if (!application.getCompanyName().equals("")&&application.isLogined()){
                companyName.setText(application.getCompanyName());
            }else{
                companyName.setText("未认证企业");
            }
        }catch (Exception e){}
    }
    //点击监听
    @Override
    public void onClick(View view) {
        // Each action that starts work checks login first and sends guests to LoginActivity. It
        // then treats a bId of empty or 0 as an uncertified company and only shows a toast.
        switch (view.getId()){
            case R.id.main_add_layout://添加媒体
                if (application.isLogined()){
                    if (application.getbId().equals("")||application.getbId().equals("0")){
                        MyToast.showToast(getActivity(),"未认证企业");
                    }else{
                        Intent selectIntent=new Intent(getActivity(),SelectMediaTypeActivity.class);
                        // Request code 2 is what onActivityResult matches to read back the chosen
                        // media.
                        startActivityForResult(selectIntent,2);
                    }
                }else{
                    getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
                }
                break;
            case R.id.start_to_jc:
                if (application.isLogined()){
                    if (application.getbId().equals("")||application.getbId().equals("0")){
                        MyToast.showToast(getActivity(),"未认证企业");
                    }else{
                        // With no media chosen yet, starting monitoring opens the selection screen
                        // first instead.
                        if (application.getMediaName().equals("")){
                            Intent selectIntent=new Intent(getActivity(),SelectMediaTypeActivity.class);
                            startActivityForResult(selectIntent,2);
                        }else{
                            Intent intent=new Intent(getActivity(), StartJBActivity.class);
                            intent.putExtra("address",currentAddress);
                            intent.putExtra("type",type);
                            getActivity().startActivity(intent);
                        }
                    }
                }else{
                    getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
                }
                break;
            case R.id.to_check_list://检测列表
                Intent listIntent=new Intent(getActivity(), DetectionListActivity.class);
                startActivity(listIntent);
                break;
        }
    }

    //选择媒体类型后返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 2 with result code 1 and a non-null Intent is handled; any other result
        // leaves everything unchanged.
        if (data!=null&&requestCode==2&&resultCode==1){
            MediaTypeBean mediaTypeBean= (MediaTypeBean) data.getExtras().getSerializable("media_bean");
            mediaType.setText(mediaTypeBean.getMediaItemText());
            // The choice is kept in the application object and also written to the user_info row
            // whose user_id is the logged-in user.
            application.setMediaId(mediaTypeBean.getMediaId());
            application.setMediaName(mediaTypeBean.getMediaItemText());
            ContentValues values=new ContentValues();
            values.put("media_id",mediaTypeBean.getMediaId());
            values.put("media_name",mediaTypeBean.getMediaItemText());
            database.update("user_info",values,"user_id=?",new String[]{application.getLoginUserId()});
        }
    }

    //定位监听
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // mListener is set only between activate and deactivate, so fixes that arrive after
        // onPause are dropped.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                aMap.clear();
                LatLng latLng=new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
                // The address is city, district, street and street number joined with no
                // separator.
                String address=amapLocation.getCity()+amapLocation.getDistrict()+amapLocation.getStreet()+amapLocation.getStreetNum();
                // The marker icon is rendered from an inflated bg_address_view that holds the
                // address text.
                View view=getActivity().getLayoutInflater().inflate(R.layout.bg_address_view,null);
                TextView textView= (TextView) view.findViewById(R.id.address_text);
                textView.setText(address);
                currentAddress=address;
                Marker marker=aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(view)));
                marker.showInfoWindow();
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                // Every 市 is removed from the city name before it is passed on, so a city named X市
                // is passed as X.
                application.changeCityId(amapLocation.getCity().replace("市",""));
                mainActivity.setCurrentTime(amapLocation.getCity());
                application.setAddress(address);
                Log.e("城市ID："+application.getRegionId());
                Log.e("定位成功："+amapLocation.getDistrict()+amapLocation.getDistrict());
            } else {
                // A nonzero error code is only logged; the marker, address and city stay as they
                // were.
                String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
                Log.e("定位失败：AmapErr" + errText);
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    //定位激活
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The listener is replaced on every call, but the client is built only once, until
        // deactivate nulls it.
        mListener = onLocationChangedListener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getActivity());
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 2000*15 ms asks for a fix every 30 seconds.
            mLocationOption.setInterval(2000*15);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    //定位停止
    @Override
    public void deactivate() {
        // Stopping, destroying and nulling the client lets the next activate build a fresh one;
        // onPause calls this, so updates stop whenever the fragment pauses.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    //生命周期控制
    @Override
    public void onResume() {
        super.onResume();
        // Labels are refreshed on each resume, which picks up a login or media change made on
        // another screen.
        setInitTextView();
        mapView.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        this.deactivate();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        aMap=null;
        mapView.onDestroy();
        // Undoes the registration and the database open made in initView, so each view creation
        // must be matched by one of these.
        getActivity().unregisterReceiver(broadcastReceiver);
        database.close();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarding lets the MapView restore its state through the Bundle passed to its onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        // Zoom level 14 is applied once, when the map first finishes loading.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }


}
