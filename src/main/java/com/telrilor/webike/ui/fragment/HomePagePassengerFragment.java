/*
 * Runs the passenger's map screen through a ride call: idle, calling, accepted and
 * completed-awaiting-payment, each kept as a code in the static mCurrentStatus. Location fixes
 * from the AMap client redraw the accuracy circle, the passenger's marker and whatever rider
 * markers suit the state. Each settled camera move is debounced through mHandler and
 * reverse-geocoded into the start label. Once both labels hold places, a ride route is planned and
 * the server prices its distance. The status button releases a journey, after which Timer tasks
 * poll first for a rider's acceptance and then for arrival, switching state and views from the
 * responses. Cancel and payment choices come back from dialogs as handler messages or activity
 * results, and an unpaid order on the server is restored when the view is created or a login
 * refresh event arrives.
 */
package com.telrilor.webike.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pingplusplus.android.Pingpp;
import com.telrilor.webike.Constants;
import com.telrilor.webike.EventBus.RefreshLoginUserInfoEvent;
import com.telrilor.webike.EventBus.SignOutEvent;
import com.telrilor.webike.MapUtils.AMapUtil;
import com.telrilor.webike.MapUtils.SensorEventHelper;
import com.telrilor.webike.R;
import com.telrilor.webike.UserPreferences;
import com.telrilor.webike.UtilInterface.StatusCallback;
import com.telrilor.webike.Utils;
import com.telrilor.webike.WeakReferenceHandler;
import com.telrilor.webike.model.ClosestRiderModel;
import com.telrilor.webike.model.MapPosition;
import com.telrilor.webike.network.Request.CheckArriveRequest;
import com.telrilor.webike.network.Request.GetClosestRiderRequest;
import com.telrilor.webike.network.Request.GetJourneyPriceRequest;
import com.telrilor.webike.network.Request.GetRiderInfoRequest;
import com.telrilor.webike.network.Request.PassengerCancelJourneyRequest;
import com.telrilor.webike.network.Request.PassengerCheckUnpaidOrderRequest;
import com.telrilor.webike.network.Request.PaymentRequest;
import com.telrilor.webike.network.Request.ReleaseJourneyRequest;
import com.telrilor.webike.network.RequestUtil.WEBikeRequestQueue;
import com.telrilor.webike.ui.activity.SearchDestinationActivity;
import com.telrilor.webike.ui.activity.WEBikeActivity;
import com.telrilor.webike.ui.dialog.CancelCallRiderDialog;
import com.telrilor.webike.ui.dialog.CancelTripDialog;
import com.telrilor.webike.ui.dialog.CustomDialog;
import com.telrilor.webike.ui.dialog.EvaluateDialog;
import com.telrilor.webike.ui.dialog.LoginDialog;
import com.telrilor.webike.ui.dialog.PaymentDialog;
import com.telrilor.webike.ui.widget.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map's location source, the location client's listener, the geocode and route
 * callbacks and Handler.Callback, so every asynchronous result lands on this one instance and
 * works on the same fields: the start and destination positions, the order id, the price and the
 * rider details.
 */
public class HomePagePassengerFragment extends WEBikeBaseFragment implements LocationSource,
        AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, Handler.Callback, RouteSearch.OnRouteSearchListener {

    private static final String TAG = "HomePagePassengerFragme";

    /** 地图中心变化后触发逆地理编码的消息 */
    private static final int THRESHOLD_GEOCODER_SEARCH = 818;

    /** 0：未呼叫状态 1：以呼叫状态（显示正在呼叫，等待接单） 2:骑手已接单 3：骑行中 4：行程完成*/
    public static final int CALL_UNRECEIVE_STATUS = 1;
    /**
     * Idle is 0, the value mCurrentStatus starts from. That field is static, so every instance of
     * this fragment shares it and onCreateView does not reset it; it changes only in
     * initOrderStatus, the server responses, the PAYMENT_CHARGE case, the payment result and the
     * sign-out event.
     */
    private static final int UN_CALL_RIDER_STATUS = 0;
    private static final int CALL_RECEIVE_STATUS = 2;
    private static final int RIDER_INPROGRESS_STATUS = 3;
    private static final int RIDER_COMPLETE_STATUS = 4;

    /** 状态变量 */
    public static int mCurrentStatus = UN_CALL_RIDER_STATUS;

    /**
     * The host activity, captured in onCreateView. Several places cast it to WEBikeActivity to
     * call runOnUiThread or startActivityForResult, or to start a Pingpp payment, so the fragment
     * depends on being hosted by that activity.
     */
    private Context mContext;
    private AMap aMap;
    private MapView mapView;
    private Button mMylocationBtn;
    /**
     * Set by the first successful fix, which centres the camera on the passenger; later fixes
     * leave the centre alone. onPause clears it, so the first fix after each resume centres again.
     */
    private boolean mHasAddLocationMarker = false; //地图是否添加一次marker
    private Marker mLocMarker;
    /**
     * Runs ArriveStatusTask once a rider has accepted: every 5000 ms after a fresh acceptance,
     * every 15000 ms after a restored order. It is cancelled on arrival, on a cancel or finished
     * response, on sign-out and in onDestroy.
     */
    private Timer mRepeatArriveTimer;
    /**
     * Runs GetCurrentOrderStatusTask after a journey is released, first after 5000 ms and then
     * every 5000 ms, until a rider is found, the call is cancelled, the user signs out or the
     * fragment is destroyed.
     */
    private Timer mRepeatCheckAcceptTimer;
    /**
     * Starts at 17 and is replaced by the zoom of every settled camera move, so fixes, recentring
     * and geocode results keep the zoom the user last chose.
     */
    private float mCurrentZoomLevel = 17f;

    // 选择目的地or出发地
    private ImageView mCallRiderImg;
    /**
     * Extra key under which SearchDestinationActivity returns the chosen place as a MapPosition
     * parcelable; onActivityResult reads it for both the start and the destination.
     */
    private static final String SEARCH_RESULT = "SearchResult";
    /**
     * Extra key telling the search activity which end is being chosen; its value is one of the two
     * constants below.
     */
    private static final String SEARCH_TYPE = "SearchType";
    private static final String SEARCH_DESTINATION = "SearchDestination";
    private static final String SEARCH_START = "SearchStart";
    private TextView mStartTv;
    private TextView mDestinationTv;
    /**
     * The single action button. Its text and meaning follow mCurrentStatus; it is disabled in
     * initViews and enabled once both places are set or an unpaid order is restored.
     */
    private Button mStatusBtn;
    private RelativeLayout mTripMessagelayout;     //司机信息
    private LinearLayout mStartEndLayout;          //起点和终点

    //总费用布局
    private LinearLayout mPassengerExpenseLayout;
    /**
     * Shows the price text from the price request with a currency suffix.
     */
    private TextView mPassengerExpensesCountTv;
    /**
     * Shows the route's friendly length text wrapped in the distance wording.
     */
    private TextView mPassengerTripDistanceTv;

    //完成页面显示
    private TextView mFinalExpenseTv;

    //当前位置标记
    private TextView mLocationCenterTv;
    /**
     * Layout holding the pin over the map centre. initViews gives it a bottom margin, and its text
     * view mLocationCenterTv carries the status message.
     */
    private RelativeLayout mLocationCenterLayout;


    // 当前定位的经纬度
    private LatLng mCurrentLocation;
    /**
     * Created in initViews. showDialog uses it without a null check, so getLatlon can only run
     * after onCreateView.
     */
    private ProgressDialog progDialog = null;

    //记录行程
    private float distance;
    /**
     * Price text. It comes first from the distance price request, then is replaced by the
     * pre-order final_price on release or by the restored order's final_price. It is shown with a
     * currency suffix and passed to PaymentDialog.
     */
    private String price;
    /**
     * Set by the release response or by a restored order; the acceptance poll, arrival poll,
     * cancel, payment and rating dialog all send it.
     */
    private String orderId;
    /**
     * Rider nickname from the acceptance poll or a restored order, shown on the rider card and
     * passed to EvaluateDialog.
     */
    private String riderName;
    /**
     * Rider phone from the same sources; the call button dials it and EvaluateDialog receives it.
     */
    private String riderPhone;

    //定位服务类，此类提供单次定位、持续定位、地理围栏、最后位置相关功能
    private AMapLocationClient mlocationClient;
    /**
     * Built in activate with high-accuracy mode and a 5000 ms interval.
     */
    private AMapLocationClientOption mLocationOption;

    //地图定位相关
    private AMapLocation aMapLocation;
    /**
     * Receives the passenger marker through setCurrentMarker after each redraw. It is registered
     * in initMap and onResume, and unregistered and dropped in onPause.
     */
    private SensorEventHelper mSensorHelper;
    /**
     * Handed in by the map through activate and cleared in deactivate; onLocationChanged ignores
     * fixes while it is null.
     */
    private LocationSource.OnLocationChangedListener mLocationChangeListener;
    /**
     * Stroke and fill share one translucent blue, so the accuracy circle's edge matches its area.
     */
    private static final int STROKE_COLOR = Color.argb(33, 74, 144, 226);
    private static final int FILL_COLOR = Color.argb(33, 74, 144, 226);
    /**
     * The most recently added accuracy circle. onLocationChanged clears the map and adds a new
     * circle on each successful fix, so this reference holds the newest one.
     */
    private Circle mCircle;

    //地图经纬度转换为地址
    private GeocodeSearch geocoderSearch;

    //添加MarKer使用
    private MarkerOptions markerOption;
    /**
     * Last rider position read by ArriveStatusTask. onLocationChanged draws it only while the
     * state is accepted, so it appears at the next fix rather than when polled.
     */
    private LatLng riderMarkerLatlng;

    //骑行线路查询
    private RouteSearch mRouteSearch;

    //司机个人资料显示
    private TextView mTripRiderNameTv;
    private RatingBar mRiderRB;
    private TextView mExpenseCountTv;
    /**
     * Rider credit cut to an int for the RatingBar; for example, credits of 4.7 become a rating of
     * 4.
     */
    private int riderCredits;
    private CircleImageView mTripRiderAvatarImg;

    //点击事件使用
    private static final int CANCEL_CALL_MSG = 273;
    /**
     * Both cancel codes reach handleMessage through the mHandler given to the cancel dialogs, and
     * both lead to the same PassengerCancelRider call.
     */
    private static final int CANCEL_TRIP_MSG = 275;
    /**
     * The PAYMENT_* codes are handled in handleMessage; mHandler is passed to PaymentDialog, which
     * is where these choices can come from.
     */
    private static final int PAYMENT_CHARGE = 17;
    private static final int PAYMENT_WECHAT = 18;
    private static final int PAYMENT_ALIPAY = 19;

    /**
     * Built with this fragment as its target. It carries the debounced geocode message, the dialog
     * messages and the delayed runnables of onResume and onActivityResult.
     */
    private WeakReferenceHandler mHandler = new WeakReferenceHandler(this);
    /**
     * Optional owner callback, set through setmStatusCallback; each use checks it for null first.
     */
    private StatusCallback mStatusCallback;
    /**
     * A 500 ms debounce between a settled camera move and the reverse geocode, also used as the
     * delay before recentring on resume. The start label after a search waits four times as long,
     * 2000 ms.
     */
    private static final int THRESHOLD_TIME = 500;
    /**
     * Request codes that tell onActivityResult which end the search activity answered for.
     */
    private static final int SEARCH_START_REQUEST_CODE = 28;
    private static final int SEARCH_DESTINATION_REQUEST_CODE = 29;
    /**
     * A latitude of 0 marks a start not yet known: nearby riders are not fetched, and onResume
     * does not recentre while it holds. The first settled camera move, a search result or a
     * restored order fills it.
     */
    private MapPosition mStartPosition = new MapPosition("", 0, 0);
    private MapPosition mDestinationPosition = new MapPosition("", 0, 0);


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_homepage_passenger, null);
        mContext = getActivity();

        // Registered for the fragment's whole lifetime and unregistered in onDestroy; the
        // onEventMainThread methods receive sign-out and login refresh events.
        EventBus.getDefault().register(this);

        mapView = (MapView) view.findViewById(R.id.map);
        // MapView needs the fragment's lifecycle forwarded, starting with onCreate and the saved
        // state, before getMap is called in initMap.
        mapView.onCreate(savedInstanceState); // 此方法必须重写
        // Order matters: initViews finds the views, initMap obtains aMap, and initListeners then
        // attaches listeners to both, so swapping these calls would hit null fields.
        initViews(view);
        initMap();
        initListeners();

        // An empty token means no login, so there is no unpaid order to restore; a later login
        // triggers the same check through RefreshLoginUserInfoEvent.
        if (!UserPreferences.TokenVerify.getToken().equals("")){
            initOrderStatus();
        }
        return view;
    }

    /**
     * 定位返回回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes that arrive after deactivate are ignored, because the listener is null by then.
        if (mLocationChangeListener != null && amapLocation != null) {
            // City code and name are stored before the error check, so even a failed fix updates
            // them; the rider query, the journey release and forward geocoding all read them.
            Constants.CURRENT_CITY_CODE = amapLocation.getCityCode();
            Constants.CURRENT_CITY_NAME = amapLocation.getCity();
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                aMapLocation = amapLocation;
                // clear removes every overlay, including the previous circle, the passenger marker
                // and the rider markers, so the steps below redraw what the current state needs.
                aMap.clear();
                mCurrentLocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // Idle fetches nearby riders, and accepted redraws the last polled rider position;
                // other states show no rider marker.
                if (mCurrentStatus == UN_CALL_RIDER_STATUS) {
                    getClosestRiderANDAddMarkers(mCurrentLocation); //获得当前经纬度附近的可用司机
                } else if(mCurrentStatus == CALL_RECEIVE_STATUS) {
                    if (riderMarkerLatlng != null) {
                        addMarkersToMap(riderMarkerLatlng);
                    }
                }
                // The first fix after creation or resume centres on the passenger at the current
                // zoom. Later fixes only reapply the zoom, so a user who dragged the map is not
                // pulled back.
                if (!mHasAddLocationMarker) {
                    mHasAddLocationMarker = true;
                    // 显示系统小蓝点
                    addLocationCircle(mCurrentLocation, amapLocation.getAccuracy());
                    // After the first marker exists, addLocationMarker reuses its options,
                    // including its former position.
                    addLocationMarker(mCurrentLocation);
                    // The helper gets the newly added marker because clear removed the one it
                    // held.
                    mSensorHelper.setCurrentMarker(mLocMarker);

                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLocation, mCurrentZoomLevel));
                } else {
                    // The circle and marker were cleared above, so both are added again; the
                    // setCenter, setRadius and setPosition calls then act on these fresh objects.
                    addLocationCircle(mCurrentLocation, amapLocation.getAccuracy());
                    addLocationMarker(mCurrentLocation);
                    mSensorHelper.setCurrentMarker(mLocMarker);
                    mCircle.setCenter(mCurrentLocation);
                    mCircle.setRadius(amapLocation.getAccuracy());
                    mLocMarker.setPosition(mCurrentLocation);
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(mCurrentZoomLevel));
                }
            } else {
                // A failed fix shows its error code and text as a toast and leaves the map as it
                // was.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Utils.showTost(errText);
            }
        }
    }

    /**
     * 消息处理
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Runs through mHandler. The geocode case comes from onCameraChangeFinish, and the other
        // cases from the dialogs that were given mHandler.
        switch (msg.what) {
            /** 聚合地图中心发生变化阈值到了，才算中心点改变*/
            case THRESHOLD_GEOCODER_SEARCH:
                // The settled camera centre becomes the start coordinates at once; its name
                // follows later from onRegeocodeSearched.
                LatLonPoint latLonPoint = (LatLonPoint) msg.obj;
                mStartPosition.setLatitude(latLonPoint.getLatitude());
                mStartPosition.setLongitude(latLonPoint.getLongitude());
                getAddress(latLonPoint);
                // Placeholder check: only when both labels show places and the state is idle is
                // the button enabled and a route planned. For example, dragging the map after
                // choosing a destination re-plans and re-prices the trip. The start label tested
                // here may still hold the previous address, because the reverse geocode has not
                // answered yet.
                if (!mStartTv.getText().equals("从哪出发")
                        && !mDestinationTv.getText().equals("要去哪里")
                        && mCurrentStatus == UN_CALL_RIDER_STATUS
                        ) {
                    mStatusBtn.setBackgroundResource(R.drawable.selector_theme_rectangle_background);
                    mStatusBtn.setEnabled(true);
                    mPassengerExpenseLayout.setVisibility(View.VISIBLE);

                    LatLonPoint startPoint = new LatLonPoint(mStartPosition.getLatitude(), mStartPosition.getLongitude());
                    LatLonPoint endPoint = new LatLonPoint(mDestinationPosition.getLatitude(), mDestinationPosition.getLongitude());
                    searchRouteResult(startPoint, endPoint);
                }
                break;
            // Both cancel choices send the same request; its response decides whether the trip
            // resets or had already finished.
            case CANCEL_CALL_MSG:
                PassengerCancelRider();
                break;
            case CANCEL_TRIP_MSG:
                PassengerCancelRider();
                break;
            case PAYMENT_CHARGE:
                // Resets to idle, restores the place layout and map gestures, informs the owner
                // callback and opens the rating dialog for the rider and order; the payment
                // success branch of onActivityResult does the same.
                mCurrentStatus = UN_CALL_RIDER_STATUS;
                mTripMessagelayout.setVisibility(View.GONE);
                mStartEndLayout.setVisibility(View.VISIBLE);
                mStatusBtn.setText("呼叫骑手");
                mLocationCenterTv.setText("在这里上车");
                mMylocationBtn.setEnabled(true);
                aMap.getUiSettings().setScrollGesturesEnabled(true);
                aMap.getUiSettings().setZoomGesturesEnabled(true);
                if(mStatusCallback != null)
                    mStatusCallback.setStatus(true);
                EvaluateDialog evaluateDialog = new EvaluateDialog(mContext,riderName, riderPhone,orderId);
                evaluateDialog.show();
                break;
            // Requests a charge for the order with pay type wx; the charge object in the response
            // goes to Pingpp.createPayment together with the host activity.
            case PAYMENT_WECHAT:
                PaymentRequest paymentRequest = new PaymentRequest.Builder()
                        .setOrderId(orderId)
                        .setPayType("wx")
                        .setListener(new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                try {
                                    // A response without a charge object throws JSONException,
                                    // which is shown as a toast, and no payment starts.
                                    JSONObject chargeJson = jsonObject.getJSONObject("charge");
                                    Pingpp.createPayment((WEBikeActivity)mContext, chargeJson.toString());
                                } catch (JSONException e) {
                                    Utils.showTost(e.toString());
                                }
                            }
                        })
                        .setErrorListener(new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                Utils.showTost(volleyError.toString());
                            }
                        })
                        .build();
                RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
                requestQueue.add(paymentRequest);
                break;
            // Same flow as the wx case, with pay type alipay.
            case PAYMENT_ALIPAY:
                PaymentRequest alipaymentRequest = new PaymentRequest.Builder()
                        .setOrderId(orderId)
                        .setPayType("alipay")
                        .setListener(new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                try {
                                    JSONObject chargeJson = jsonObject.getJSONObject("charge");
                                    Pingpp.createPayment((WEBikeActivity)mContext, chargeJson.toString());
                                } catch (JSONException e) {
                                    Utils.showTost(e.toString());
                                }
                            }
                        })
                        .setErrorListener(new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                Utils.showTost(volleyError.toString());
                            }
                        })
                        .build();
                RequestQueue alipayrequestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
                alipayrequestQueue.add(alipaymentRequest);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The map calls this after setUpMap sets this fragment as location source and enables
        // my-location. Repeat calls replace the listener but keep a running client.
        mLocationChangeListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(mContext);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Continuous fixes every 5000 ms in high-accuracy mode, each delivered to
            // onLocationChanged.
            mLocationOption.setInterval(5000);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Called by the map and from onPause. Clearing the listener stops onLocationChanged from
        // acting, and nulling the client lets activate build a new one.
        mLocationChangeListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 添加定位精度圈
     *
     * @param latlng 经纬度兑
     * @param radius 半径
     */
    private void addLocationCircle(LatLng latlng, double radius) {
        // Adds a new circle on each call and repoints mCircle to it; earlier circles disappear
        // only through the aMap.clear in onLocationChanged.
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        options.fillColor(FILL_COLOR);
        options.strokeColor(STROKE_COLOR);
        options.center(latlng);
        options.radius(radius);
        mCircle = aMap.addCircle(options);
    }

    /**
     *
     * @param latlng 经纬度兑
     */
    private void addLocationMarker(LatLng latlng) {
        // Once a marker has existed, its options are reused, so the icon and anchor stay and the
        // old position comes along; the caller moves it afterwards where needed. Only the first
        // call decodes the bitmap.
        if (mLocMarker != null){
            mLocMarker = aMap.addMarker(mLocMarker.getOptions());
        } else {
            Bitmap bMap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.navi_map_gps_locked);
            /** 构建自定义marker */
            BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);
            MarkerOptions options = new MarkerOptions();
            options.icon(des);
            // The centre anchor places the middle of the icon on the coordinate.
            options.anchor(0.5f, 0.5f);
            options.position(latlng);
            mLocMarker = aMap.addMarker(options);
        }
    }

    /**
     * 利用CameraUpdateFactory处理地图中心的变化
     *
     * @param update
     */
    private void changeCamera(CameraUpdate update) {
        // An instant move with no animation; onGeocodeSearched uses it to jump to a found place.
        aMap.moveCamera(update);
    }

    /**
     * 响应地理编码
     */
    public void getLatlon(final String name) {
        // Forward-geocodes a place name within the current city name; the spinner stays until
        // onGeocodeSearched dismisses it.
        showDialog();
        GeocodeQuery query = new GeocodeQuery(name, Constants.CURRENT_CITY_NAME);// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
        geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
    }

    /**
     * 逆地理编码获取地址
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // The answer arrives in onRegeocodeSearched, which fills the start label and the start
        // position's name.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 显示进度条对话框
     */
    public void showDialog() {
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage("正在获取地址");
        progDialog.show();
    }

    /**
     * 地理编码查询回调函数
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Dismissed first, so the spinner closes whatever the outcome.
        dismissDialog();
        // 1000 is the code treated as success here; other codes appear raw in a toast.
        if (rCode == 1000) {
            if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
                // Only the first candidate is used; the camera jumps there at the current zoom.
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                LatLonPoint addressLatLonPoint = address.getLatLonPoint();
                LatLng latlng = new LatLng(addressLatLonPoint.getLatitude(), addressLatLonPoint.getLongitude());
                changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        latlng, mCurrentZoomLevel, 0, 0)));
            } else {
                Utils.showTost("no_result");
            }
        } else {
            Utils.showTost("Error_code:" + rCode);
        }
    }


    /**
     * 逆地理编码回调函数
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 1000) {
            // A result with a formatted address must be present before any address field is read.
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                // Any building name other than the empty string wins. Otherwise the label joins
                // township, street and number; for example, township "A", street "B" and number
                // "3" give "AB3".
                String targetSuffix = "";
                final String building = regeocodeAddress.getBuilding();
                if (!"".equals(building)){
                    targetSuffix = building;
                } else {
                    targetSuffix = regeocodeAddress.getTownship() + regeocodeAddress.getStreetNumber().getStreet() + regeocodeAddress.getStreetNumber().getNumber();
                }
                // The label change goes through the host activity's runOnUiThread, which runs it
                // at once when already on the UI thread.
                final String resultDesc = targetSuffix;
                ((WEBikeActivity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mStartTv.setText(resultDesc);
                    }
                });

                // The name stored here is the departure name that ReleaseJourney sends.
                mStartPosition.setAddressName(resultDesc);
            } else {
                Utils.showTost("no_result");
            }
        } else {
            Utils.showTost("Error_code:" + rCode);
        }
    }

    /**
     * 隐藏进度条对话框
     */
    public void dismissDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    /**
     * 获取附近司机位置
     */
    private void getClosestRiderANDAddMarkers(final LatLng location){
        // A latitude of 0 means no start yet, so fixes that arrive before the first settled camera
        // move, search result or restored order fetch no riders.
        if(mStartPosition.getLatitude() == 0) {
            return;
        }
        // The query uses the start position and the current city code, not the passenger's fix.
        GetClosestRiderRequest getClosestRiderRequest = new GetClosestRiderRequest.Builder()
                .setCitycode(Constants.CURRENT_CITY_CODE)
                .setLongitude(mStartPosition.getLongitude())
                .setLatitude(mStartPosition.getLatitude())
                .setListener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            JSONArray riderJsonArray = jsonObject.getJSONArray("riders");
                            // Each returned rider becomes a bike marker. Earlier ones vanish at
                            // the next fix's clear, so markers do not pile up across fixes.
                            for(int i=0;i<riderJsonArray.length();i++){
                                ClosestRiderModel closestRiderModel = ClosestRiderModel.initFromJsonObject(riderJsonArray.getJSONObject(i));
                                // Coordinates come as strings and are parsed to doubles here.
                                double closestLatitude = Double.parseDouble(closestRiderModel.getLatitude());
                                double closestLongitude = Double.parseDouble(closestRiderModel.getLongitude());
                                LatLng riderLatlng = new LatLng(closestLatitude,closestLongitude);
                                addMarkersToMap(riderLatlng);
                            }
                        } catch (JSONException e) {
                            Utils.showTost(e.toString());
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                })
                .build();
        RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
        requestQueue.add(getClosestRiderRequest);
    }

    /**
     *  往地图添加Marker
     * @param riderLatlng 添加Marker经纬度
     */
    private void addMarkersToMap(LatLng riderLatlng){
        // Decodes the bike icon on every call and adds a separate marker without keeping a
        // reference, so only aMap.clear removes it.
        markerOption = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_bike)))
                .position(riderLatlng)
                .draggable(true);

        aMap.addMarker(markerOption);
    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
        // Without a start, a toast asks the user to wait and no search runs.
        if (startPoint == null) {
            Utils.showTost("定位中，稍后再试...");
            return;
        }
        if (endPoint == null) {
            Utils.showTost("终点未设置");
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        // The 0 is the ride mode argument of the query; the answer arrives in onRideRouteSearched.
        RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, 0);

        mRouteSearch.calculateRideRouteAsyn(query);
    }

    /**
     *  骑行路线规划结果回调方法
     */
    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        // Success is code 1000; any other code is shown raw.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                // A path list that is present but empty produces no toast and leaves the labels
                // unchanged.
                if (result.getPaths().size() > 0) {
                    // Only the first path is used. Its distance, cast to int, becomes friendly
                    // text that is shown in the label and then parsed back into the float sent for
                    // pricing, so the label and the price request use the same figure.
                    final RidePath ridePath = result.getPaths().get(0);
                    final String tripDistance = AMapUtil.getFriendlyLength((int) ridePath.getDistance());
                    mPassengerTripDistanceTv.setText("(全程约" + tripDistance + "公里)");
                    distance = Float.parseFloat(tripDistance);
                    // The price response writes price and the expense label; a failed request
                    // keeps the previous price.
                    GetJourneyPriceRequest getJourneyPriceRequest = new GetJourneyPriceRequest.Builder()
                            .setDistance(distance)
                            .setListener(new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        price = jsonObject.getString("price");
                                        mPassengerExpensesCountTv.setText(price + "元");
                                    } catch (JSONException e) {
                                        Utils.showTost(e.toString());
                                    }
                                }
                            })
                            .setErrorListener(new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    Utils.showTost("获取价格失败");
                                }
                            })
                            .build();
                    RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
                    requestQueue.add(getJourneyPriceRequest);

                } else if (result != null && result.getPaths() == null) {
                    Utils.showTost("no_result");
                }
            } else {
                Utils.showTost("no_result");
            }
        } else {
            Utils.showTost(errorCode+"");
        }
    }

    /**
     *  公交路线规划结果回调方法
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {

    }
    /**
     *  驾车路线规划结果回调方法
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {

    }
    /**
     *  步行路线规划结果回调方法
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView gets its resume before aMap is touched.
        mapView.onResume();
        // initMap in onCreateView has set aMap before the first resume, so the else branch is the
        // usual path. onPause deactivated location, and setting the source again and enabling
        // my-location lets the map call activate once more.
        if (aMap == null) {
            aMap = mapView.getMap();
            // 设置定位监听
            setUpMap();
        } else {
            aMap.setLocationSource(this);
            aMap.setMyLocationEnabled(true);
            aMap = mapView.getMap();
            // 设置定位监听
            setUpMap();
            // With a known start, the camera returns to it after THRESHOLD_TIME ms at the current
            // zoom.
            if(mStartPosition.getLatitude() != 0){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LatLng startLatlng = new LatLng(mStartPosition.getLatitude(), mStartPosition.getLongitude());
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatlng, mCurrentZoomLevel));
                    }
                },THRESHOLD_TIME);
            }
        }
        // In the accepted or completed state, the camera is pinned to the start and scrolling is
        // turned off after setUpMap turned it on, so the start cannot be dragged away during a
        // trip.
        if(mCurrentStatus == CALL_RECEIVE_STATUS || mCurrentStatus == RIDER_COMPLETE_STATUS){
            LatLng startLatlng = new LatLng(mStartPosition.getLatitude(), mStartPosition.getLongitude());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatlng, mCurrentZoomLevel));
            aMap.getUiSettings().setScrollGesturesEnabled(false);
        }
        // onPause drops the helper, so after a pause a new one is created here and given the
        // existing marker if it holds none.
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        } else {
            mSensorHelper = new SensorEventHelper(mContext);
            if (mSensorHelper != null) {
                mSensorHelper.registerSensorListener();
                if (mSensorHelper.getCurrentMarker() == null && mLocMarker != null) {
                    mSensorHelper.setCurrentMarker(mLocMarker);
                }
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The sensor listener is released and the helper dropped; onResume makes a new one.
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }
        // The MapView pause is forwarded, then location stops through deactivate.
        mapView.onPause();
        // 停止定位
        deactivate();
        // Cleared so the first fix after resume centres the camera again.
        mHasAddLocationMarker = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView state is saved into the same bundle that onCreateView hands back to it.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MapView is destroyed together with the fragment.
        mapView.onDestroy();
        // The client may already be null after onPause's deactivate.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        // The pollers of a call or trip end with the fragment.
        if (mRepeatCheckAcceptTimer != null)
            mRepeatCheckAcceptTimer.cancel();
        if (mRepeatArriveTimer != null)
            mRepeatArriveTimer.cancel();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        switch (requestCode){
            case SEARCH_START_REQUEST_CODE:
                //返回结果的处理
                if(resultCode==Activity.RESULT_OK){
                    // The chosen place replaces the whole start position, name included; the
                    // camera is not moved to it.
                    mStartPosition = data.getExtras().getParcelable(SEARCH_RESULT);
                    final String searchAddressName = mStartPosition.getAddressName();
                    final LatLng searchAddressPosition = new LatLng(mStartPosition.getLatitude(), mStartPosition.getLongitude());
                    // The start label changes only after 2000 ms, so the placeholder check below
                    // still sees the label's earlier text.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mStartTv.setText(searchAddressName);
                        }
                    },THRESHOLD_TIME*4);

                    // Same check as in handleMessage, without the idle-state test.
                    if (!mStartTv.getText().equals("从哪出发")
                            && !mDestinationTv.getText().equals("要去哪里")
                            ){
                        mStatusBtn.setBackgroundResource(R.drawable.selector_theme_rectangle_background);
                        mStatusBtn.setEnabled(true);
                        mPassengerExpenseLayout.setVisibility(View.VISIBLE);

                        LatLonPoint startPoint = new LatLonPoint(mStartPosition.getLatitude(), mStartPosition.getLongitude());
                        LatLonPoint endPoint = new LatLonPoint(mDestinationPosition.getLatitude(), mDestinationPosition.getLongitude());
                        searchRouteResult(startPoint,endPoint);
                    }
                }
                break;
            case SEARCH_DESTINATION_REQUEST_CODE:
                // The destination label update goes through runOnUiThread, which runs at once on
                // the UI thread where this result is delivered, so the check below sees the new
                // name.
                if(resultCode==Activity.RESULT_OK){
                    //目的地信息
                    mDestinationPosition = data.getExtras().getParcelable(SEARCH_RESULT);
                    ((WEBikeActivity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDestinationTv.setText(mDestinationPosition.getAddressName());
                        }
                    });

                    if (!mStartTv.getText().equals("从哪出发")
                            && !mDestinationTv.getText().equals("要去哪里")
                            ){
                        mStatusBtn.setBackgroundResource(R.drawable.selector_theme_rectangle_background);
                        mStatusBtn.setEnabled(true);
                        mPassengerExpenseLayout.setVisibility(View.VISIBLE);

                        LatLonPoint startPoint = new LatLonPoint(mStartPosition.getLatitude(), mStartPosition.getLongitude());
                        LatLonPoint endPoint = new LatLonPoint(mDestinationPosition.getLatitude(), mDestinationPosition.getLongitude());
                        searchRouteResult(startPoint,endPoint);
                    }
                }
                break;
            // This request code carries a pay_result extra; its four recognised values are handled
            // below, and any other value does nothing.
            case 1010:
                if(resultCode==Activity.RESULT_OK){
                    String result = data.getExtras().getString("pay_result");
                    //处理支付结果
                    if(result.equals("success")){
                        // Success returns the screen to idle exactly as the PAYMENT_CHARGE message
                        // does and opens the rating dialog. Fail, cancel and invalid only show a
                        // toast and keep the completed state, so the button still offers payment.
                        Utils.showTost("支付成功");
                        mCurrentStatus = UN_CALL_RIDER_STATUS;
                        mTripMessagelayout.setVisibility(View.GONE);
                        mStartEndLayout.setVisibility(View.VISIBLE);
                        mStatusBtn.setText("呼叫骑手");
                        mLocationCenterTv.setText("在这里上车");
                        mMylocationBtn.setEnabled(true);
                        aMap.getUiSettings().setScrollGesturesEnabled(true);
                        aMap.getUiSettings().setZoomGesturesEnabled(true);
                        if(mStatusCallback != null)
                            mStatusCallback.setStatus(true);
                        EvaluateDialog evaluateDialog = new EvaluateDialog(mContext,riderName, riderPhone,orderId);
                        evaluateDialog.show();
                    }else if(result.equals("fail")){
                        Utils.showTost("支付失败");
                    }else if(result.equals("cancel")){
                        Utils.showTost("取消支付");
                    } else if(result.equals("invalid")){
                        Utils.showTost("支付插件未安装");
                    }
                }
                break;
        }
    }

    /**
     * The callback is told false when the status button starts an action or an unpaid order is
     * restored. It is told true when the screen returns to idle, or when a release is refused for
     * lack of a fix.
     */
    public void setmStatusCallback(StatusCallback mStatusCallback) {
        this.mStatusCallback = mStatusCallback;
    }

    // **********************************************************************************
    // ***************************** 初始化方法 *********************************
    // **********************************************************************************

    /**
     * 初始化成员变量
     */
    private void initViews(View view) {
        // Created here, so showDialog and dismissDialog have a dialog to work with.
        progDialog = new ProgressDialog(mContext);
        //地图中心标记
        mLocationCenterLayout = (RelativeLayout) view.findViewById(R.id.location_center_layout);
        //回到定位位置按钮
        mMylocationBtn = (Button) view.findViewById(R.id.my_location_btn);
        //定位界面文字描述
        mStartTv = (TextView) view.findViewById(R.id.from_tv);
        mDestinationTv = (TextView) view.findViewById(R.id.to_tv);
        mStatusBtn = (Button)view.findViewById(R.id.call_rider_btn);
        // Disabled until both places are chosen or an unpaid order is restored.
        mStatusBtn.setEnabled(false);
        mLocationCenterTv = (TextView)view.findViewById(R.id.location_center_tv);

        //计算标记偏移定位
        int statusH = Utils.getStatusBarHeight(mContext);
        int actionbarH = (int)getResources().getDimension(R.dimen.actionbar_height);
        // Half of the screen height left after the status bar and action bar becomes the pin
        // layout's bottom margin; for example, a 1920 px screen with a 60 px status bar and a 144
        // px action bar gives (1920 − 60 − 144) / 2 = 858 px.
        int bottom = (Constants.HEIGHT_OF_SCREEN - statusH -actionbarH)/2;
        FrameLayout.LayoutParams locationLayoutLp = (FrameLayout.LayoutParams)mLocationCenterLayout.getLayoutParams();
        locationLayoutLp.setMargins(0,0,0,bottom);
        mLocationCenterLayout.setLayoutParams(locationLayoutLp);

        // 确定出发点，目的地布局 和 确认行程布局
        mStartEndLayout = (LinearLayout)view.findViewById(R.id.start_end_layout);
        mTripMessagelayout = (RelativeLayout)view.findViewById(R.id.trip_message_layout);

        // 费用总计页面
        mPassengerExpenseLayout = (LinearLayout) view.findViewById(R.id.trip_passenger_expenses_layout);

        mPassengerExpensesCountTv = (TextView) view.findViewById(R.id.passenger_expenses_count);
        mPassengerTripDistanceTv = (TextView) view.findViewById(R.id.passenger_trip_distance);

        // 骑手信息
        mTripRiderAvatarImg = (CircleImageView) view.findViewById(R.id.passenger_avatar);
        mRiderRB = (RatingBar) view.findViewById(R.id.rc_rate);
        mTripRiderNameTv = (TextView) view.findViewById(R.id.passenger_name);
        mExpenseCountTv = (TextView) view.findViewById(R.id.expenses_count);
        mCallRiderImg = (ImageView)view.findViewById(R.id.call_btn);

        //完成状态
        mFinalExpenseTv = (TextView) view.findViewById(R.id.complete_expenses_count);
    }
    /**
     * 初始化事件监听器
     */
    private void initListeners() {
        // 设置滑动监听
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // The settled zoom is kept so later fixes, recentring and geocode results reuse
                // it.
                mCurrentZoomLevel = cameraPosition.zoom;
                // Pending geocode messages are removed before a new one is posted, so a burst of
                // camera moves within 500 ms ends in one reverse geocode, for the last centre.
                mHandler.removeMessages(THRESHOLD_GEOCODER_SEARCH);
                LatLng target = cameraPosition.target;

                //经纬度转换
                LatLonPoint latLonPoint = new LatLonPoint(target.latitude, target.longitude);
                Log.d("","current_center,longitude:" + target.longitude + ",latitude:" + target.latitude );
                Message mapChangeThreshold = mHandler.obtainMessage();
                mapChangeThreshold.what = THRESHOLD_GEOCODER_SEARCH;
                mapChangeThreshold.obj = latLonPoint;
                mHandler.sendMessageDelayed(mapChangeThreshold, THRESHOLD_TIME);
            }
        });

        // Recentres on the last successful fix at the current zoom; before any fix it does
        // nothing.
        mMylocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aMapLocation != null) {
                    double lat = aMapLocation.getLatitude();
                    double lon = aMapLocation.getLongitude();
                    LatLng paramLatLng = new LatLng(lat, lon);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(paramLatLng, mCurrentZoomLevel));
                }
            }
        });

        // getAddress and getLatlon use this geocoder, so they depend on initListeners having run.
        geocoderSearch = new GeocodeSearch(mContext);
        geocoderSearch.setOnGeocodeSearchListener(this);

        mStartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same search activity serves both ends: the type extra tells it which end,
                // and the request code tells onActivityResult.
                Intent intent = new Intent(mContext,SearchDestinationActivity.class);
                intent.putExtra(SEARCH_TYPE, SEARCH_START);
                ((WEBikeActivity)mContext).startActivityForResult(intent,SEARCH_START_REQUEST_CODE);
            }
        });

        mDestinationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,SearchDestinationActivity.class);
                intent.putExtra(SEARCH_TYPE, SEARCH_DESTINATION);
                ((WEBikeActivity)mContext).startActivityForResult(intent, SEARCH_DESTINATION_REQUEST_CODE);
            }
        });
        mStatusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user without a token gets the login dialog, and the state stays as it is.
                if(UserPreferences.TokenVerify.getToken().equals("")){
                    LoginDialog loginDialog = new LoginDialog(mContext);
                    loginDialog.show();
                    return;
                } else {
                    // The owner callback is told false before any action below runs.
                    if(mStatusCallback != null)
                        mStatusCallback.setStatus(false);
                    // The same button releases a journey when idle, offers a cancel dialog while
                    // calling or accepted, and opens payment when completed; other values do
                    // nothing.
                    switch (mCurrentStatus){
                        case UN_CALL_RIDER_STATUS:
                            ReleaseJourney();
                            break;
                        case CALL_UNRECEIVE_STATUS:
                            CancelCallRiderDialog cancelCallRiderDialog = new CancelCallRiderDialog(mContext,mHandler);
                            cancelCallRiderDialog.show();
                            break;
                        case CALL_RECEIVE_STATUS:
                            CancelTripDialog cancelTripDialog = new CancelTripDialog(mContext,mHandler);
                            cancelTripDialog.show();
                            break;
                        case RIDER_COMPLETE_STATUS:
                            // The dialog gets the stored price and mHandler, whose handleMessage
                            // has the PAYMENT_* cases; its window is widened to the full screen
                            // width.
                            PaymentDialog paymentDialog = new PaymentDialog(mContext,mHandler, price);
                            Window dialogWindow = paymentDialog.getWindow();
                            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //自定义宽度 = WindowManager.LayoutParams.MATCH_PARENT;
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;   //自定义高度 = WindowManager.LayoutParams.WRAP_CONTENT;
                            dialogWindow.setAttributes(lp);
                            paymentDialog.show();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        mCallRiderImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext)
                        .setMessage("确定要呼叫司机吗?")
                .setLeftText("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setRightText("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty phone skips the call. ACTION_CALL dials without further
                        // confirmation and needs the CALL_PHONE permission, so this dialog is the
                        // only confirmation step.
                        if (!"".equals(riderPhone)) {
                            Intent i =new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + riderPhone));
                            startActivity(i);
                        }
                    }
                });
                builder.create().show();
            }
        });

    }

    /**
     *初始化AMap对象
     */
    private void initMap() {
        // aMap is fetched once here; setUpMap sets this fragment as the location source, which
        // leads the map to call activate.
        if (aMap == null) {
            aMap = mapView.getMap();
            // 设置定位监听
            setUpMap();
        }
        //获取地图上的传感器positon
        mSensorHelper = new SensorEventHelper(mContext);
        // Sensor listening starts here for the first display; onPause and onResume handle it after
        // that.
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
        // searchRouteResult relies on this RouteSearch, and this fragment receives its results.
        mRouteSearch = new RouteSearch(mContext);
        mRouteSearch.setRouteSearchListener(this);
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap.setLocationSource(this);// 设置定位监听
        // Scrolling and zooming are re-enabled on every call; onResume applies its trip lock after
        // calling this, so the lock holds.
        aMap.getUiSettings().setScrollGesturesEnabled(true);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);//不显示缩放按钮
        aMap.getUiSettings().setZoomGesturesEnabled(true);//支持缩放手势
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，设置为false表示隐藏定位层，并不再定位。默认为false。
        aMap.setMyLocationType(AMap.LOCATION_TYPE_SHOW);// 设置定位的类型为定位模式，可以由定位、跟随或地图根据面向方向旋转几种。
    }


    /**
     * 呼叫司机网络请求
     */
    private void ReleaseJourney(){
        // The call is sent from the passenger's own place and city, so it waits for the first fix.
        if (mCurrentLocation == null) {
            // The toast asks the user to wait, and the owner callback, set false by the click, is
            // set back to true.
            Utils.showTost("定位中，稍后再试...");
            if(mStatusCallback != null)
                mStatusCallback.setStatus(true);
            return;
        }
        // Departure and destination both carry the current city code. The chosen start and the
        // passenger's actual fix are sent separately, and distance is the value from the last
        // route search.
        ReleaseJourneyRequest releaseJourneyRequest = new ReleaseJourneyRequest.Builder()
                .setApitoken(UserPreferences.TokenVerify.getToken())
                .setDepartureName(mStartPosition.getAddressName())
                .setDepartureCityCode(Constants.CURRENT_CITY_CODE)
                .setDepartureLongitude(mStartPosition.getLongitude())
                .setDepartureLatitude(mStartPosition.getLatitude())
                .setDistance(distance)
                .setDestinationCityCode(Constants.CURRENT_CITY_CODE)
                .setDestinationName(mDestinationPosition.getAddressName())
                .setDestinationLongitude(mDestinationPosition.getLongitude())
                .setDestinationLatitude(mDestinationPosition.getLatitude())
                .setRequestLongitude(mCurrentLocation.longitude)
                .setRequestLatitude(mCurrentLocation.latitude)
                .setListener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The state becomes calling, and the location button and map gestures are
                        // locked, so the pin stays put while a rider is sought.
                        mCurrentStatus = CALL_UNRECEIVE_STATUS;
                        mStatusBtn.setText("取消");
                        mLocationCenterTv.setText("正在呼叫");
                        mMylocationBtn.setEnabled(false);
                        aMap.getUiSettings().setScrollGesturesEnabled(false);
                        aMap.getUiSettings().setZoomGesturesEnabled(false);
                        try {
                            // The pre-order's final_price replaces the route price, and order_id
                            // is what the pollers, the cancel and the payment send.
                            JSONObject preOrderJson = jsonObject.getJSONObject("pre_order");
                            price = preOrderJson.getString("final_price");
                            orderId = preOrderJson.getString("order_id");
                        } catch (JSONException e) {
                            Utils.showTost(e.toString());
                        }
                        // An older acceptance poller is cancelled first so that one runs at a
                        // time; the new one waits 5000 ms and then repeats every 5000 ms.
                        if(mRepeatCheckAcceptTimer != null){
                            mRepeatCheckAcceptTimer.cancel();
                            mRepeatCheckAcceptTimer = null;
                        }
                        mRepeatCheckAcceptTimer = new Timer();
                        mRepeatCheckAcceptTimer.schedule(new GetCurrentOrderStatusTask(),5000,5000);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Utils.showTost("发布行程出错" +volleyError.toString());
                    }
                })
                .build();
        RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
        requestQueue.add(releaseJourneyRequest);
    }

    /**
     * 取消行程网络请求
     */
    public void PassengerCancelRider(){
        // Sends the order id; the response says whether the trip had already finished.
        PassengerCancelJourneyRequest passengerCancelJourneyRequest = new PassengerCancelJourneyRequest.Builder()
                .setOrderId(orderId)
                .setListener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            boolean hasFinished = jsonObject.getBoolean("has_finished");
                            // When has_finished is true, the state becomes completed, the arrival
                            // poll stops and the button asks for payment instead of resetting.
                            if (hasFinished){
                                mCurrentStatus = RIDER_COMPLETE_STATUS;
                                if(mRepeatArriveTimer != null){
                                    mRepeatArriveTimer.cancel();
                                }
                                mStatusBtn.setText("请支付费用");
                                mLocationCenterTv.setText("已到达目的地");
                            }
                            else {
                                if(mStatusCallback != null)
                                    mStatusCallback.setStatus(true);
                                // Stops the poller that belongs to the state being left: the
                                // acceptance poll while calling, the arrival poll while accepted.
                                if(mCurrentStatus == CALL_UNRECEIVE_STATUS){
                                    if(mRepeatCheckAcceptTimer != null){
                                        mRepeatCheckAcceptTimer.cancel();
                                    }
                                } else if(mCurrentStatus == CALL_RECEIVE_STATUS){
                                    if(mRepeatArriveTimer != null)
                                        mRepeatArriveTimer.cancel();
                                }
                                // The screen then returns to idle. The chosen start, destination
                                // and price stay, so the expense layout shows again and a new call
                                // can follow.
                                mCurrentStatus = UN_CALL_RIDER_STATUS;
                                mStatusBtn.setText("呼叫骑手");
                                mLocationCenterTv.setText("在这里上车");
                                mMylocationBtn.setEnabled(true);
                                aMap.getUiSettings().setScrollGesturesEnabled(true);
                                aMap.getUiSettings().setZoomGesturesEnabled(true);
                                mTripMessagelayout.setVisibility(View.GONE);
                                mStartEndLayout.setVisibility(View.VISIBLE);
                                mPassengerExpenseLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            Utils.showTost(e.toString());
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Utils.showTost(volleyError.toString());
                    }
                })
                .build();
        RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
        requestQueue.add(passengerCancelJourneyRequest);
    }

    /**
     * 初始化服务器之前的乘客行程状态
     */
    private void initOrderStatus(){
        // Asks whether this user has an unpaid order and rebuilds the trip screen from it.
        PassengerCheckUnpaidOrderRequest passengerCheckUnpaidOrderRequest = new PassengerCheckUnpaidOrderRequest.Builder()
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Utils.showTost(volleyError.toString());
                    }
                })
                .setListener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Both flags are read first; a missing key throws JSONException, and
                            // nothing is restored.
                            boolean has_unpaid_order = jsonObject.getBoolean("has_unpaid_order");
                            boolean has_finished = jsonObject.getBoolean("has_finished");

                            // Without an unpaid order, nothing changes.
                            if(has_unpaid_order){
                                if(mStatusCallback != null)
                                    mStatusCallback.setStatus(false);
                                JSONObject orderJSON = jsonObject.getJSONObject("unpaid_order");
                                orderId = orderJSON.getString("order_id");
                                String departure_name = orderJSON.getString("departure_name");
                                String destination_name = orderJSON.getString("destination_name");

                                mStartTv.setText(departure_name);
                                mDestinationTv.setText(destination_name);

                                // Coordinates arrive as strings and are parsed into fresh start
                                // and destination positions, so the route, the camera and later
                                // requests match the order.
                                mStartPosition = new MapPosition(orderJSON.getString("departure_name"),Double.parseDouble(orderJSON.getString("departure_latitude")),Double.parseDouble(orderJSON.getString("departure_longitude")));
                                mDestinationPosition = new MapPosition(orderJSON.getString("destination_name"),Double.parseDouble(orderJSON.getString("destination_latitude")),Double.parseDouble(orderJSON.getString("destination_longitude")));
                                LatLonPoint startPoint = new LatLonPoint(mStartPosition.getLatitude(), mStartPosition.getLongitude());
                                LatLonPoint endPoint = new LatLonPoint(mDestinationPosition.getLatitude(), mDestinationPosition.getLongitude());
                                // The route search fills the distance label again.
                                searchRouteResult(startPoint,endPoint);

                                JSONObject riderJson = orderJSON.getJSONObject("rider");
                                riderName = riderJson.getString("nickname");
                                riderPhone = riderJson.getString("phone");
                                price = orderJSON.getString("final_price");
                                // The order's distance and final_price replace any values from an
                                // earlier route search.
                                distance = (float) orderJSON.getDouble("distance");
                                // Credits are cut to an int for the rating bar.
                                riderCredits = (int)riderJson.getDouble("credits");

                                LatLng startLatlng = new LatLng(mStartPosition.getLatitude(), mStartPosition.getLongitude());
                                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatlng, mCurrentZoomLevel));
                                // Both restored states pin the camera to the start with scrolling
                                // off, as onResume also does for them.
                                aMap.getUiSettings().setScrollGesturesEnabled(false);

                                // has_finished chooses between completed, where the button asks
                                // for payment, and accepted, where it cancels the trip and an
                                // arrival poll starts.
                                if(has_finished){
                                    mCurrentStatus = RIDER_COMPLETE_STATUS;
                                    mStartEndLayout.setVisibility(View.GONE);
                                    mTripMessagelayout.setVisibility(View.VISIBLE);
                                    mLocationCenterTv.setText("在这里上车");
                                    mPassengerExpenseLayout.setVisibility(View.GONE);
                                    mStatusBtn.setEnabled(true);
                                    mStatusBtn.setText("请支付费用");
                                    mStatusBtn.setBackgroundResource(R.drawable.selector_theme_rectangle_background);
                                    mTripRiderNameTv.setText(riderName);
                                    mRiderRB.setRating(riderCredits);
                                    mFinalExpenseTv.setText(price+"元");
                                    // The call button is rebound to dial straight away, without
                                    // the confirmation dialog set in initListeners.
                                    mCallRiderImg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i =new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + riderPhone));
                                            startActivity(i);
                                        }
                                    });

                                } else {
                                    mCurrentStatus = CALL_RECEIVE_STATUS;
                                    mStartEndLayout.setVisibility(View.GONE);
                                    mTripMessagelayout.setVisibility(View.VISIBLE);
                                    mLocationCenterTv.setText("在这里上车");
                                    mPassengerExpenseLayout.setVisibility(View.GONE);
                                    mStatusBtn.setEnabled(true);
                                    mStatusBtn.setText("取消行程");
                                    mStatusBtn.setBackgroundResource(R.drawable.selector_theme_rectangle_background);
                                    mTripRiderNameTv.setText(riderName);
                                    mRiderRB.setRating(riderCredits);
                                    mFinalExpenseTv.setText(price+"元");
                                    mCallRiderImg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i =new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + riderPhone));
                                            startActivity(i);
                                        }
                                    });

                                    //恢复未完成的行程后，定时检测是否到达
                                    if(mRepeatArriveTimer != null){
                                        mRepeatArriveTimer.cancel();
                                        mRepeatArriveTimer = null;
                                    }
                                    // The restored arrival poll starts at once and repeats every
                                    // 15000 ms, slower than the 5000 ms used after a fresh
                                    // acceptance.
                                    mRepeatArriveTimer = new Timer();
                                    mRepeatArriveTimer.schedule(new ArriveStatusTask(),0,15000);//定时器搞定
                                }
                            }
                        } catch (JSONException e) {
                            Utils.showTost(e.toString());
                        }
                    }
                })
                .build();
        RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
        requestQueue.add(passengerCheckUnpaidOrderRequest);
    }

    /*
    * 检测是否已到达
    * */
    private class ArriveStatusTask extends TimerTask{

        protected ArriveStatusTask(){

        }

        /**
         * cancel and scheduledExecutionTime only pass through to TimerTask.
         */
        @Override
        public boolean cancel() {
            return super.cancel();
        }

        @Override
        public long scheduledExecutionTime() {
            return super.scheduledExecutionTime();
        }

        /**
         * Runs on the Timer's own thread and only queues a request; status and views change in the
         * response listener, which reads the fragment's current orderId.
         */
        @Override
        public void run() {
            CheckArriveRequest checkArriveRequest = new CheckArriveRequest.Builder()
                    .setOrderId(orderId)
                    .setErrorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    })
                    .setListener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                boolean hasArrive = jsonObject.getBoolean("has_arrived");
                                // Arrival sets the completed state and cancels the timer from its
                                // own task, which ends further runs; the button then asks for
                                // payment.
                                if(hasArrive){
                                    mCurrentStatus = RIDER_COMPLETE_STATUS;
                                    if(mRepeatArriveTimer != null){
                                        mRepeatArriveTimer.cancel();
                                    }
                                    mStatusBtn.setText("请支付费用");
                                    mLocationCenterTv.setText("已到达目的地");
                                } else {
                                    // Otherwise only the rider's position is stored; it is drawn
                                    // at the next location fix while the state is accepted.
                                    JSONObject riderJSON = jsonObject.getJSONObject("rider");
                                    String latitude = riderJSON.getString("latitude");
                                    String longitude = riderJSON.getString("longitude");
                                    riderMarkerLatlng = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
                                }
                            } catch (JSONException e) {
                                Utils.showTost(e.toString());
                            }
                        }
                    })
                    .build();
            RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
            requestQueue.add(checkArriveRequest);
        }
    }

    /*
    * 检测是否已接单
    * */
    private class GetCurrentOrderStatusTask extends TimerTask{

        protected GetCurrentOrderStatusTask(){

        }

        @Override
        public boolean cancel() {
            return super.cancel();
        }

        @Override
        public long scheduledExecutionTime() {
            return super.scheduledExecutionTime();
        }

        /**
         * Runs on the timer thread every 5000 ms, asking with the token and order id whether a
         * rider has taken the order.
         */
        @Override
        public void run() {
            GetRiderInfoRequest getRiderInfoRequest = new GetRiderInfoRequest.Builder()
                    .setToken(UserPreferences.TokenVerify.getToken())
                    .setOrderId(orderId)
                    .setListener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                boolean hasRider = jsonObject.getBoolean("hasRider");
                                // A rider switches the state to accepted: the rider card replaces
                                // the place and expense layouts, and the rider's phone, name and
                                // credits fill in.
                                if (hasRider) {
                                    JSONObject riderJson = jsonObject.getJSONObject("rider");

                                    mCurrentStatus = CALL_RECEIVE_STATUS;
                                    mStartEndLayout.setVisibility(View.GONE);
                                    mTripMessagelayout.setVisibility(View.VISIBLE);
                                    mStatusBtn.setText("取消行程");
                                    mLocationCenterTv.setText("在这里上车");
                                    mPassengerExpenseLayout.setVisibility(View.GONE);
                                    // The card shows the price kept from the release response.
                                    mFinalExpenseTv.setText(price+"元");

                                    riderPhone = riderJson.getString("phone");
                                    riderName = riderJson.getString("nickname");
                                    riderCredits = (int)riderJson.getDouble("credits");

                                    mTripRiderNameTv.setText(riderName);
                                    mRiderRB.setRating(riderCredits);
                                    // The acceptance poller stops, and any older arrival poller is
                                    // replaced by one that starts at once and repeats every 5000
                                    // ms.
                                    if(mRepeatCheckAcceptTimer != null)
                                        mRepeatCheckAcceptTimer.cancel();
                                    if(mRepeatArriveTimer != null){
                                        mRepeatArriveTimer.cancel();
                                        mRepeatArriveTimer = null;
                                    }
                                    mRepeatArriveTimer = new Timer();
                                    mRepeatArriveTimer.schedule(new ArriveStatusTask(),0,5000);//定时器搞定
                                }
                            } catch (JSONException e) {
                                Utils.showTost(e.toString());
                            }
                        }
                    })
                    .setErrorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    })
                    .build();
            RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
            requestQueue.add(getRiderInfoRequest);
        }
    }

    /**
     * Overrides the base fragment's hook with no work; the screen is built in onCreateView.
     */
    @Override
    public void lazyLoad(){

    }

    /**
     * Events are handled only when their class name matches this fragment's host activity.
     */
    public void onEventMainThread(SignOutEvent event) {
        if (event.mClassName.equals(mContext.getClass().getName())) {
            // Signing out resets the status to idle, stops the polling of the journey, clears the
            // destination label and disables the call button until both points are set again.
            mCurrentStatus = UN_CALL_RIDER_STATUS;
            if (mRepeatCheckAcceptTimer != null)
                mRepeatCheckAcceptTimer.cancel();
            if (mRepeatArriveTimer != null)
                mRepeatArriveTimer.cancel();
            mDestinationTv.setText("要去哪里");
            mStatusBtn.setText("呼叫骑手");
            mStatusBtn.setEnabled(false);
            mStatusBtn.setBackgroundResource(R.drawable.shape_gray_background);
            mPassengerExpenseLayout.setVisibility(View.GONE);
            mTripMessagelayout.setVisibility(View.GONE);
            mStartEndLayout.setVisibility(View.VISIBLE);
            if(mStatusCallback != null)
                mStatusCallback.setStatus(true);

        }
    }

    /**
     * A login refresh for this host reruns the unpaid order check that onCreateView runs when a
     * token exists.
     */
    public void onEventMainThread(RefreshLoginUserInfoEvent event) {
        if (event.mClassName.equals(mContext.getClass().getName())) {
            initOrderStatus();
        }
    }
}
