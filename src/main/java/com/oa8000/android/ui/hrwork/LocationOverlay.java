/*
 * Shows a map, follows the device's location through a location client, and lets the user send a
 * sign-in or sign-out record to the server. The activity serves as the map's location source: the
 * map calls activate, which creates and starts the client. Each fix comes back through
 * onLocationChanged, which moves the animated marker and stores the latitude, longitude and
 * address. Footer taps pass a mark to execute, which refuses to send until an address has arrived;
 * otherwise it runs a background task that posts the stored location and shows the server's reply
 * in a dialog. onPause stops and discards the client.
 */
package com.oa8000.android.ui.hrwork;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.MyTrafficStyle;
import com.oa8000.android.R;
import com.oa8000.android.dao.MainManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationOverlay extends BaseAct implements View.OnClickListener,LocationSource,AMapLocationListener{
	private AMap aMap;
	private MapView mapView;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Stays true until the first non-null fix, so the camera zooms to level 17 only once and later
	 * fixes keep whatever zoom the user chose.
	 */
	private boolean isFirstFlg = true;
	private Marker marker;
	/**
	 * Null until a fix arrives, and execute uses that null to mean no location is known yet;
	 * latitude and longitude stay at 0.0 until the same first fix.
	 */
	private String locationAddStr;
	public double latitude;
	public double longitude;
	
	 /**
	  * Starting camera at zoom 17 with no rotation and a 30 degree tilt; init animates to it over
	  * 1000 ms before any fix is known.
	  */
	 static final CameraPosition LUJIAZUI = new CameraPosition.Builder()
		.target(new LatLng(39.904030, 116.407525)).zoom(17).bearing(0).tilt(30).build();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // A restored state that carries a "quit" entry skips the layout and map setup entirely, so
        // no views or map exist in that case.
        if (savedInstanceState != null
				&& savedInstanceState.getString("quit") != null) {
			return;
		}
		setContentView(R.layout.activity_locationoverlay_amap);
		mapView = (MapView) findViewById(R.id.bmapView);
		// The map view must receive onCreate with the saved state before init calls getMap; the
		// lifecycle callbacks below forward to it in the same way.
		mapView.onCreate(savedInstanceState);
        
        init();
    }

    /**
     * 初始化
     */
	private void init() {
		// getMap and setUpMap run only while aMap is unset, so the marker and location source are
		// added once per activity instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		initFooterView();
		// Both the footer layout and the button inside it get the listener, so a tap on either one
		// reaches the same case in onClick.
		RelativeLayout SigIn = (RelativeLayout) findViewById(R.id.footer_right_layout);
		Button SigInBtn = (Button) findViewById(R.id.footer_right);
		SigIn.setOnClickListener(this);
		SigInBtn.setOnClickListener(this);
		
		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		agreeLayout.setOnClickListener(this);
		agreeBtn.setOnClickListener(this);

		oaLayout.setOnClickListener(this);
		oaBtn.setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.tv_navigation_second);
        tv.setText("考勤");
        TextView btnNew = (TextView) findViewById(R.id.btn_nv_home);
        btnNew.setVisibility(View.VISIBLE);
        btnNew.setTextColor(Color.WHITE);
        btnNew.setText("历史");
        btnNew.setOnClickListener(this);
        aMap.setMapType(1);
        
        MyTrafficStyle myTrafficStyle=new MyTrafficStyle();
        myTrafficStyle.setSeriousCongestedColor(0xff92000a);
        myTrafficStyle.setCongestedColor(0xffea0312);
        myTrafficStyle.setSlowColor(0xffff7508);
        myTrafficStyle.setSmoothColor(0xff00a209);
        aMap.setMyTrafficStyle(myTrafficStyle);
        //设置地图中心点以及缩放级别  
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(LUJIAZUI), 1000, null);
	}
	
	
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// The marker cycles through these six frames every 100 ms to show an animated point;
		// anchor 0.5, 0.5 centres each image on the position.
		ArrayList<BitmapDescriptor> giflist= new ArrayList<BitmapDescriptor>();  
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1)); 
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2)); 
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3)); 
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5)); 
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6)); 
		marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)  
						.icons(giflist)     
						.period(100));
		//地图标志
		MyLocationStyle myLocationStyle;
		myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
		fromResource(R.drawable.point1));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(0.1f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationRotateAngle(180);
		
		
		// 设置定位监听
		aMap.setLocationSource(this);
		// 设置默认定位按钮是否显示
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationEnabled(true);
		// 设置定位的类型
		aMap.setMyLocationType(1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Once the client is stopped, no fixes arrive and the stored coordinates stay unchanged
		// while the activity is paused.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}


	@Override
    protected void doBack() {
		backHome();
    }


	@Override
	public void onBackPressed() {
		backHome();
	}

    @Override
    public void onClick(View v) {
        // Taps that fall inside the fast-double-click window are ignored, so one tap cannot send
        // two records.
        if (!SingleClickSync.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btn_nv_home:
                    // Opens the history screen and finishes this one; finishing also passes
                    // through onPause, which stops the location client.
                    Intent intent = new Intent(this, LocationHistory.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.desktop:
                    backHome();
                    break;
                case R.id.footer_left_layout:
                case R.id.footer_left:
                    doBack();
                    break;
                case R.id.footer_right_layout:
                case R.id.footer_right:
                	// The mark goes unchanged to the server and also chooses the success title:
                	// "1" for sign-in, "2" for sign-out, and "-1" gets the generic title.
                	execute("1");
                    break;
                case R.id.footer_right1_layout:
                case R.id.footer_right1:
                	execute("2");
                    break;
                case R.id.footer_right2_layout:
                case R.id.footer_right2:
                	execute("-1");
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * 执行方法
     * @param mark 1：签到，2：签退
     */
    private void execute(String mark) {
        // Until a fix has supplied an address, a toast is shown instead, so the default 0.0
        // coordinates are never sent.
        if(locationAddStr == null){
            CommToast.show(LocationOverlay.this,R.string.location_error,Toast.LENGTH_LONG);
        }else{
            new ShortUITask().execute(mark);    
        }
    }

	/**
	 * Each run sends one record. The mark is kept in a field because onPostExecute needs it to
	 * pick the dialog title.
	 */
	private class ShortUITask extends AsyncTask<String, String, String> {
		String mark = "";
		@Override
		protected String doInBackground(String... params) {
			mark = params[0];
			String result;
            try {
            	// The coordinates are read when the task runs, not when the user taps, and are
            	// sent as decimal strings built by concatenation, for example 31.2397 becomes
            	// "31.2397".
            	result = MainManagerWs.setPhoneLocationOnlineTime(locationAddStr,longitude+"",latitude+"",params[0]);
            } catch (OaSocketTimeoutException e) {
            	// After a timeout the result is null, so onPostExecute shows nothing beyond the
            	// timeout alert.
            	result = null;
            	alertTimeout(e);
            }
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				try {
					JSONObject jo = new JSONObject(result);
					// The reply is JSON with "type" and "info". A missing type counts as "0"
					// (failure), and info is then shown as the error text; on "1", info is itself
					// a JSON string that holds the time.
					String type = Util.getJasonValue(jo, "type", "0");
					String message = Util.getJasonValue(jo, "info", "");
					if("0".equals(type)){
						new AlertDialog.Builder(
								LocationOverlay.this).setCancelable(false)
								.setTitle("操作失败")
								.setMessage(message)
								.setPositiveButton("确定", 
										new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
					}else if("1".equals(type)){
						JSONObject job = new JSONObject(message);
						Util.getJasonValue(job, "location", "");
						String time = Util.getJasonValue(job, "time", "");
						String title ;
						// For example, mark "2" gives the sign-out title, while "-1" falls through
						// to the generic title.
						if(!"".equals(mark)&&"1".equals(mark)){
							title = "上班签到成功";
						}else if(!"".equals(mark)&&"2".equals(mark)){
							title = "下班签退成功";
						}else{
							title ="操作成功";
						}
						// The dialog pairs the time from the server with the address stored
						// locally from the latest fix.
						new AlertDialog.Builder(
								LocationOverlay.this).setCancelable(false)
								.setTitle(title)
								.setMessage("时间："+time+"\n地点："+locationAddStr)
								.setPositiveButton("确定", 
										new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged, and the user sees no dialog.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// The map listener is null between deactivate and the next activate; fixes arriving then
		// still update the stored values below but not the map.
		if (mListener != null && aLocation != null) {
				mListener.onLocationChanged(aLocation);
				marker.setPosition(new LatLng(aLocation.getLatitude(), aLocation
						.getLongitude()));
				// Turns the location icon to match the current camera bearing, so its rotation
				// follows the map.
				float bearing = aMap.getCameraPosition().bearing;  
				aMap.setMyLocationRotateAngle(bearing);
		}
		if (aLocation == null) {
			return;
		}
		latitude = aLocation.getLatitude();
		longitude = aLocation.getLongitude();
		locationAddStr = aLocation.getAddress();
		if (isFirstFlg) {
			// 设置缩放级别
			aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
			isFirstFlg = false;
		}
	}
	
	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// A client is created only when none exists. deactivate destroys it and sets it to null,
		// so the next activate starts a fresh client.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			// From this point, fixes are delivered to onLocationChanged on this activity until
			// deactivate stops the client.
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}
}
