/*
 * Runs the rider's map screen through an order cycle: idle, polling the server for a nearby order,
 * a timed chance to grab it, and an accepted trip that ends on arrival. The static mCurrentStatus
 * decides what each location fix, button press, handler message and server reply does. Each
 * transition sets it together with the visibility of the start button and the match, grab and
 * trip-info layouts. Location fixes update mCurrentLocationLatlng, which two repeating timers
 * read: one polls for orders, the other reports the rider's position during a trip. Server replies
 * draw the trip pins and route and start or stop those timers.
 */
package com.telrilor.webike.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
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
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blog.www.guideview.Guide;
import com.blog.www.guideview.GuideBuilder;
import com.telrilor.webike.Constants;
import com.telrilor.webike.EventBus.RefreshLoginUserInfoEvent;
import com.telrilor.webike.EventBus.SignOutEvent;
import com.telrilor.webike.MapUtils.AMapUtil;
import com.telrilor.webike.MapUtils.RideRouteOverlay;
import com.telrilor.webike.MapUtils.SensorEventHelper;
import com.telrilor.webike.R;
import com.telrilor.webike.RiderGuideComponent;
import com.telrilor.webike.UserPreferences;
import com.telrilor.webike.UtilInterface.StatusCallback;
import com.telrilor.webike.Utils;
import com.telrilor.webike.WeakReferenceHandler;
import com.telrilor.webike.network.Request.MissionCompleteRequest;
import com.telrilor.webike.network.Request.RiderAcceptMissionRequest;
import com.telrilor.webike.network.Request.RiderCheckUnfinishOrderRequest;
import com.telrilor.webike.network.Request.RiderMissionCheckRequest;
import com.telrilor.webike.network.Request.RiderReportLocationRequest;
import com.telrilor.webike.network.Request.RiderRetreatMissionRequest;
import com.telrilor.webike.network.RequestUtil.WEBikeRequestQueue;
import com.telrilor.webike.ui.dialog.ArriveDialog;
import com.telrilor.webike.ui.dialog.CustomDialog;
import com.telrilor.webike.ui.dialog.LoginDialog;
import com.telrilor.webike.ui.dialog.RemindPayDialog;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageRiderFragment extends WEBikeBaseFragment implements LocationSource, AMapLocationListener, RouteSearch.OnRouteSearchListener, Handler.Callback {
    /**
     * START_UNMATCH means the rider has started taking orders and the polling timer is looking for
     * one. MATCH_UNACCEPT means an order has been offered and the grab countdown is running.
     */
    public static final int START_UNMATCH = 1;
    public static final int MATCH_UNACCEPT = 2;
    /**
     * Static, so every instance of this class shares it. It goes from 0 (UN_START) to 1 on the
     * start button, from 1 to 2 when polling finds an order, and from 2 to 3 (ACCEPT_UNARRIVE)
     * when a grab succeeds. A restored trip jumps from 0 to 3. Timeouts and lost grabs return it
     * to 1, while cancels, trip end and sign-out return it to 0.
     */
    public static int mCurrentStatus = 0;
    private static final String TAG = "HomePageRiderFragment";
    private static final int UN_START = 0;
    private static final int ACCEPT_UNARRIVE = 3;
    /**
     * COUNT_DOWN and TRIP_ARRIVE are the Message.what codes that handleMessage switches on.
     */
    private static final int COUNT_DOWN = 564;
    /**
     * Length of the grab countdown in seconds. mMatchTime is reset to this value after every
     * timeout, cancel or grab outcome.
     */
    private static final int MATCH_ACCEPT = 20;
    /**
     * In milliseconds. Used as the location client's fix interval and as both the first delay and
     * the period of the location-report timers.
     */
    private static final int REPORT_LOCATION_TIME = 5 * 1000;
    /**
     * Delay and period, in milliseconds, of the order-polling timer, so the first poll goes out
     * five seconds after polling starts.
     */
    private static final int REPEAT_CHECK_ORDER_TIME = 5 * 1000;
    private static final int TRIP_ARRIVE = 561;
    private static final int ARRIVE = 4;
    /**
     * An alpha of 33 out of 255 makes the accuracy circle about 13% opaque. The stroke and fill
     * use the same colour.
     */
    private static final int STROKE_COLOR = Color.argb(33, 74, 144, 226);
    private static final int FILL_COLOR = Color.argb(33, 74, 144, 226);
    private MapView mapView;
    private AMap aMap;
    private LocationSource.OnLocationChangedListener mLocationChangeListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private Button mMylocationBtn;
    private Button mStartOrderBtn;
    private Button mCancelMatchBtn;
    private Button mRobTimeBtn;
    private Button mCancelRobBtn;
    private LinearLayout mTripMessageLayout;
    private RelativeLayout mRobLayout;
    /**
     * Zoom used by every camera move in this class. It starts at 17 and takes the zoom of each
     * finished camera change, so a zoom the rider sets by hand is kept on later updates.
     */
    private float mCurrentZoomLevel = 17;
    /**
     * False until a redraw after creation, resume or a state reset draws the circle and marker.
     * While it is false, the next redraw also centres the camera on the rider; later redraws only
     * reapply the zoom. onPause sets it back to false.
     */
    private boolean mHasAddLocationMarker = false;
    /**
     * Current accuracy circle and location marker. Both are drawn again after each map clear, and
     * the new objects replace these references.
     */
    private Circle mCircle;
    private Marker mLocMarker;
    /**
     * Created in initMap and again in onResume after onPause drops it. It is handed the location
     * marker after each redraw.
     */
    private SensorEventHelper mSensorHelper;
    /**
     * Latest successful fix. It stays null until the first fix, and the polling and report timers
     * skip their ticks while it is null.
     */
    private LatLng mCurrentLocationLatlng;
    /**
     * Seconds left in the grab countdown, shown on the grab button as the text after the label.
     */
    private int mMatchTime;

    private TextView mStartTv;
    private TextView mEndTv;
    private TextView mDistanceTv;
    private TextView mExpenseTv;
    private Timer mRepeatCheckOrderTimer;
    private Timer mRepeatReportLocTimer;
    /**
     * The only route type that searchRouteResult acts on; any other value makes it do nothing.
     */
    private final int ROUTE_TYPE_RIDE = 4;
    /**
     * Trip start and end parsed from the server's journey JSON. searchRouteResult needs both, and
     * the arrival check measures the distance to mEndPoint.
     */
    private LatLonPoint mStartPoint;
    private LatLonPoint mEndPoint;
    private RideRouteResult mRideRouteResult;
    private RouteSearch mRouteSearch;
    /**
     * Built with this fragment, which implements Handler.Callback. It carries the countdown ticks
     * and is also passed to ArriveDialog.
     */
    private WeakReferenceHandler mHandler = new WeakReferenceHandler(this);
    private Context mContext;
    private RelativeLayout mMatchLayout;
    private AnimationDrawable animationDrawable;
    private ImageView mLoadingImg;
    private Guide guide;
    private ImageView mPhoneImg;
    /**
     * Order details from the last offered or restored journey. The grab, completion, report and
     * call actions reuse them.
     */
    private String mOrderId;
    private String mDistanceStr;
    private String mExpenseStr;
    private String mPassengerPhoneNum;
    private String mPassengerName;
    /**
     * Told false when the rider leaves idle, by starting to match or by restoring a trip, and true
     * on each return to idle. It may be null, and every call here checks for that first.
     */
    private StatusCallback mStatusCallback;

    /**
     * Every new fragment starts with a full countdown.
     */
    public HomePageRiderFragment() {
        mMatchTime = MATCH_ACCEPT;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters here. mContext is read by initMap, mapView.onCreate must run before
        // initMap asks for the map, and initListeners needs both the map and the bound views.
        View view = inflater.inflate(R.layout.fragment_homepage_rider, null);
        mContext = getActivity();
        // Paired with the unregister call in onDestroy. Events reach the two onEventMainThread
        // methods.
        EventBus.getDefault().register(this);
        mapView = (MapView) view.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        initMap();
        initViews(view);
        initListeners();
        // The unfinished-trip query runs only when a login token is stored. With an empty token
        // the screen starts idle.
        if (!UserPreferences.TokenVerify.getToken().equals("")) {
            initOrderStatus();
        }

        return view;
    }

    /**
     * Last successful fix. Its accuracy sets the circle radius, and the my-location button centres
     * the camera on it.
     */
    private AMapLocation aMapLocation;

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are handled only between activate and deactivate, while the listener is set. A fix
        // with a non-zero error code only raises a toast that shows the code and the error text.
        if (mLocationChangeListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                aMapLocation = amapLocation;
                // The city code stored in Constants is what the polling, grab, completion and
                // cancel-match requests send.
                Constants.CURRENT_CITY_CODE = amapLocation.getCityCode();
                Constants.CURRENT_CITY_NAME = amapLocation.getCity();
                // While idle or matching, each fix clears the whole map, which also removes any
                // trip pins, and then draws the circle and marker again. While an order is offered
                // (MATCH_UNACCEPT) the map is left alone and mCurrentLocationLatlng keeps its
                // value from before the offer, though aMapLocation and the city still update.
                if (mCurrentStatus == UN_START || mCurrentStatus == START_UNMATCH) {
                    aMap.clear();
                    mCurrentLocationLatlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    // On the first redraw after creation or resume, the camera is also centred on
                    // the rider at the saved zoom.
                    if (!mHasAddLocationMarker) {
                        mHasAddLocationMarker = true;
                        addLocationCircle(mCurrentLocationLatlng, aMapLocation.getAccuracy());
                        addLocationMarker(mCurrentLocationLatlng);
                        mSensorHelper.setCurrentMarker(mLocMarker);
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLocationLatlng, mCurrentZoomLevel));
                    } else {
                        // Later fixes draw the circle and marker again, since the clear removed
                        // them. They then only reapply the zoom, so a map the rider has panned is
                        // not pulled back.
                        addLocationCircle(mCurrentLocationLatlng, aMapLocation.getAccuracy());
                        addLocationMarker(mCurrentLocationLatlng);
                        mSensorHelper.setCurrentMarker(mLocMarker);
                        mCircle.setCenter(mCurrentLocationLatlng);
                        mCircle.setRadius(aMapLocation.getAccuracy());
                        mLocMarker.setPosition(mCurrentLocationLatlng);
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(mCurrentZoomLevel));
                    }
                } else if (mCurrentStatus == ACCEPT_UNARRIVE) {
                    // During a trip the map is not cleared, so the route overlay and trip pins
                    // stay. Only the circle and marker move to the new fix.
                    mCurrentLocationLatlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    // A trip restored before the first fix has no circle or marker yet.
                    if (mCircle == null) {
                        addLocationCircle(mCurrentLocationLatlng, aMapLocation.getAccuracy());
                        addLocationMarker(mCurrentLocationLatlng);
                        mSensorHelper.setCurrentMarker(mLocMarker);
                    }
                    mCircle.setCenter(mCurrentLocationLatlng);
                    mCircle.setRadius(aMapLocation.getAccuracy());
                    mLocMarker.setPosition(mCurrentLocationLatlng);
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(mCurrentZoomLevel));
                }
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Utils.showTost(errText);
            }
        }

    }

    /**
     * Handles the grab countdown and the arrival request. It returns false in every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case COUNT_DOWN:

                // Each tick lowers the count and posts the next tick one second later. Starting
                // from 20, the button shows 19 after one second and 0 after twenty seconds. The
                // tick at about 21 seconds finds 0 and takes the timeout branch.
                if (mMatchTime > 0) {
                    mMatchTime--;
                    mRobTimeBtn.setText("抢单" + mMatchTime);
                    Message countDownmsg = mHandler.obtainMessage();
                    countDownmsg.what = COUNT_DOWN;
                    mHandler.sendMessageDelayed(countDownmsg, 1000);
                } else {
                    // Timeout: the offer lapses and the state returns to matching. The map is
                    // reduced to the rider's circle and marker, and polling restarts. A fix exists
                    // at this point because polling only sends once mCurrentLocationLatlng is set,
                    // and both fix fields are set together.
                    mCurrentStatus = START_UNMATCH;
                    mMatchTime = MATCH_ACCEPT;
                    mRobTimeBtn.setText("抢单" + mMatchTime);
                    mStartOrderBtn.setVisibility(View.GONE);
                    mRobLayout.setVisibility(View.GONE);
                    mTripMessageLayout.setVisibility(View.GONE);
                    mMatchLayout.setVisibility(View.VISIBLE);
                    aMap.clear();
                    if (!mHasAddLocationMarker) {
                        mHasAddLocationMarker = true;
                        addLocationCircle(mCurrentLocationLatlng, aMapLocation.getAccuracy());
                        addLocationMarker(mCurrentLocationLatlng);
                        mSensorHelper.setCurrentMarker(mLocMarker);
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLocationLatlng, mCurrentZoomLevel));
                    } else {
                        addLocationCircle(mCurrentLocationLatlng, aMapLocation.getAccuracy());
                        addLocationMarker(mCurrentLocationLatlng);
                        mSensorHelper.setCurrentMarker(mLocMarker);
                        mCircle.setCenter(mCurrentLocationLatlng);
                        mCircle.setRadius(aMapLocation.getAccuracy());
                        mLocMarker.setPosition(mCurrentLocationLatlng);
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(mCurrentZoomLevel));
                    }
                    StartCheckOrder();
                }
                break;
            case TRIP_ARRIVE:
                // Arrival is checked against the last fix; without one, only a toast is shown.
                if (mCurrentLocationLatlng == null) {
                    Utils.showTost("定位中，稍后再试...");
                    break;
                }
                // Straight-line distance in metres. For example, a distance of 480 sends the
                // completion request, while 620 only shows a toast.
                float distance = AMapUtils.calculateLineDistance(mCurrentLocationLatlng, AMapUtil.convertToLatLng(mEndPoint));
                int arriveDistance = 500;
                // Completion is only sent within 500 m of the destination.
                if (distance > arriveDistance) {
                    Utils.showTost("距离目的地好像还有点距离");
                } else {
                    // The completion request sends the order id, the current position and the city
                    // code.
                    MissionCompleteRequest missionCompleteRequest = new MissionCompleteRequest.Builder().setOrderId(mOrderId).setLatitude(Double.toString(mCurrentLocationLatlng.latitude)).setLongitude(Double.toString(mCurrentLocationLatlng.longitude)).setCityCode(Constants.CURRENT_CITY_CODE).setErrorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Utils.showTost(volleyError.toString());
                        }
                    }).setListener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // Any successful reply ends the trip on this side: idle state,
                                // report timer stopped, countdown text reset and the start button
                                // restored. This reset happens before has_canceled is read, so a
                                // reply without that key still ends the trip and only shows the
                                // exception text. has_canceled chooses between a cancellation
                                // toast and the payment-reminder dialog for this passenger.
                                mCurrentStatus = UN_START;
                                if (mStatusCallback != null)
                                    mStatusCallback.setStatus(true);
                                //停止上传位置
                                if (mRepeatReportLocTimer != null)
                                    mRepeatReportLocTimer.cancel();
                                mMatchTime = MATCH_ACCEPT;
                                mRobTimeBtn.setText("抢单" + mMatchTime);
                                mStartOrderBtn.setText("开始接单");
                                mStartOrderBtn.setVisibility(View.VISIBLE);
                                mTripMessageLayout.setVisibility(View.GONE);
                                mRobLayout.setVisibility(View.GONE);
                                mMatchLayout.setVisibility(View.GONE);
                                boolean has_canceled = jsonObject.getBoolean("has_canceled");
                                if (has_canceled) {
                                    Utils.showTost("乘客已经取消订单");
                                } else {
                                    Utils.showTost("行程结束");
                                    RemindPayDialog remindPayDialog = new RemindPayDialog(mContext, mOrderId, mPassengerName, mPassengerPhoneNum);
                                    remindPayDialog.show();
                                }
                            } catch (JSONException e) {
                                Utils.showTost(e.toString());
                            }
                        }
                    }).build();
                    RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
                    requestQueue.add(missionCompleteRequest);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The map calls this when the location layer is enabled. The listener is kept so
     * onLocationChanged knows it is active. A client is built only when none exists, so a repeated
     * activate does not start a second one. It runs in high-accuracy mode at a five-second
     * interval and delivers fixes to this fragment.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mLocationChangeListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(mContext);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(REPORT_LOCATION_TIME);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();//开始
        }
    }

    /**
     * Clearing the listener makes onLocationChanged ignore late fixes. The client is stopped,
     * destroyed and set to null so that the next activate builds a fresh one. onPause calls this.
     */
    @Override
    public void deactivate() {
        mLocationChangeListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Adds the start and end pins. The next aMap.clear removes them along with everything else.
     */
    private void setfromandtoMarker(LatLonPoint start, LatLonPoint end) {
        aMap.addMarker(new MarkerOptions()
                .position(AMapUtil.convertToLatLng(start))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.trip_start)));

        aMap.addMarker(new MarkerOptions()
                .position(AMapUtil.convertToLatLng(end))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.trip_end)));
    }

    /**
     * Starts an asynchronous ride route search from mStartPoint to mEndPoint; the result arrives
     * in onRideRouteSearched. If either point is unset it shows a toast and does not search. Only
     * ROUTE_TYPE_RIDE is handled, and mode goes to the ride query unchanged; the callers in this
     * class pass 0.
     */
    public void searchRouteResult(int routeType, int mode) {
        if (mStartPoint == null) {
            Utils.showTost("定位中，稍后再试...");
            return;
        }
        if (mEndPoint == null) {
            Utils.showTost("终点未设置");
            return;
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mStartPoint, mEndPoint);
        if (routeType == ROUTE_TYPE_RIDE) {// 骑车路径规划
            RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, mode);
            mRouteSearch.calculateRideRouteAsyn(query);// 异步路径规划骑行模式查询
        }
    }

    /**
     * Starts order polling. Any earlier polling timer is cancelled first, so calling this again
     * replaces the poller instead of adding a second one.
     */
    private void StartCheckOrder() {
        if (mRepeatCheckOrderTimer != null) {
            mRepeatCheckOrderTimer.cancel();
            mRepeatCheckOrderTimer = null;
        }
        mRepeatCheckOrderTimer = new Timer();
        mRepeatCheckOrderTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run runs on the timer's own thread, not the main thread. The latitude
                // and longitude come from the last fix, so a tick before the first fix sends
                // nothing. Network errors are ignored and the next tick simply tries again.
                if (mCurrentLocationLatlng == null) {
                    return;
                }
                RiderMissionCheckRequest riderMissionCheckRequest = new RiderMissionCheckRequest.Builder().setCityCode(Constants.CURRENT_CITY_CODE).setLatitude(Double.toString(mCurrentLocationLatlng.latitude)).setLongitude(Double.toString(mCurrentLocationLatlng.longitude)).setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }).setListener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // A reply with hasMission true stops polling and shows the offer. The
                            // state moves to MATCH_UNACCEPT, the pins and ride route are drawn,
                            // and the first countdown tick is posted for one second later. If a
                            // key is missing, processing stops at that field with a toast of the
                            // exception text.
                            boolean hasMission = jsonObject.getBoolean("hasMission");
                            if (hasMission) {
                                Utils.showTost("有订单了");
                                if (mRepeatCheckOrderTimer != null)
                                    mRepeatCheckOrderTimer.cancel();
                                mCurrentStatus = MATCH_UNACCEPT;
                                mMatchLayout.setVisibility(View.GONE);
                                mStartOrderBtn.setVisibility(View.GONE);
                                mRobLayout.setVisibility(View.VISIBLE);
                                mTripMessageLayout.setVisibility(View.VISIBLE);
                                JSONObject journeyJson = jsonObject.getJSONObject("journey");
                                mStartPoint = new LatLonPoint(Double.parseDouble(journeyJson.getString("departure_latitude")), Double.parseDouble(journeyJson.getString("departure_longitude")));
                                mEndPoint = new LatLonPoint(Double.parseDouble(journeyJson.getString("destination_latitude")), Double.parseDouble(journeyJson.getString("destination_longitude")));
                                setfromandtoMarker(mStartPoint, mEndPoint);
                                searchRouteResult(ROUTE_TYPE_RIDE, 0);
                                Message countDownMsg = mHandler.obtainMessage();
                                countDownMsg.what = COUNT_DOWN;
                                mHandler.sendMessageDelayed(countDownMsg, 1000);
                                mOrderId = journeyJson.getString("order_id");
                                mStartTv.setText(journeyJson.getString("departure_name"));
                                mEndTv.setText(journeyJson.getString("destination_name"));
                                mDistanceStr = journeyJson.getString("distance");
                                mDistanceTv.setText("行程距离" + mDistanceStr + "公里");
                                mExpenseStr = journeyJson.getString("final_price");
                                JSONObject passengerJson = journeyJson.getJSONObject("passenger");
                                mExpenseTv.setText(mExpenseStr + "元");
                                mPassengerName = passengerJson.getString("nickname");
                                mPassengerPhoneNum = passengerJson.getString("phone");
                                //未抢单隐藏打电话图标
                                mPhoneImg.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            Utils.showTost(e.toString());
                        }

                    }
                }).build();
                RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
                requestQueue.add(riderMissionCheckRequest);
            }
        }, REPEAT_CHECK_ORDER_TIME, REPEAT_CHECK_ORDER_TIME);
    }

    /**
     * Draws the accuracy circle with the fix accuracy in metres as its radius and keeps it in
     * mCircle. It does not remove an earlier circle. Every caller either clears the map first or
     * calls this only while mCircle is null.
     */
    private void addLocationCircle(LatLng latlng, double radius) {
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1);
        options.fillColor(FILL_COLOR);
        options.strokeColor(STROKE_COLOR);
        options.center(latlng);
        options.radius(radius);


        mCircle = aMap.addCircle(options);
    }

    /**
     * After a map clear, the existing marker is drawn again from its own options and keeps its
     * icon and anchor. The first call decodes the marker icon and anchors it at its centre, so the
     * middle of the icon sits on the fix.
     */
    private void addLocationMarker(LatLng latlng) {
        if (mLocMarker != null)
            mLocMarker = aMap.addMarker(mLocMarker.getOptions());
        else {
            Bitmap bMap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.navi_map_gps_locked);
            BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);
            MarkerOptions options = new MarkerOptions();
            options.icon(des);
            options.anchor(0.5f, 0.5f);
            options.position(latlng);
            mLocMarker = aMap.addMarker(options);
        }
    }

    /**
     * 1000 is the route search's success code. Only the first path is drawn. An empty path list
     * shows nothing, a null result or path list shows a toast, and any other code is shown as a
     * bare number.
     */
    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    mRideRouteResult = result;
                    RidePath ridePath = mRideRouteResult.getPaths().get(0);
                    RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(
                            mContext, aMap, ridePath,
                            mRideRouteResult.getStartPos(),
                            mRideRouteResult.getTargetPos());
                    // zoomToSpan frames the whole route. The zoomTo that follows then reapplies
                    // the saved zoom level around that new centre.
                    rideRouteOverlay.removeFromMap();
                    rideRouteOverlay.addToMap();
                    rideRouteOverlay.zoomToSpan();
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(mCurrentZoomLevel));
                } else if (result != null && result.getPaths() == null) {
                    Utils.showTost("no_result");
                }

            } else {
                Utils.showTost("no_result");
            }
        } else {
            Utils.showTost("" + errorCode);
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    /**
     * Binds the views and starts the matching animation at once. The cast needs the loading
     * image's background resource to be an AnimationDrawable.
     */
    private void initViews(View view) {
        this.mMylocationBtn = (Button) view.findViewById(R.id.my_location_btn);
        this.mStartOrderBtn = (Button) view.findViewById(R.id.start_order_btn);
        this.mMatchLayout = (RelativeLayout) view.findViewById(R.id.start_match_layout);
        this.mCancelMatchBtn = (Button) view.findViewById(R.id.cancel_match_btn);
        this.mRobLayout = (RelativeLayout) view.findViewById(R.id.start_rob_layout);
        this.mRobTimeBtn = (Button) view.findViewById(R.id.rob_btn);
        this.mCancelRobBtn = (Button) view.findViewById(R.id.cancel_rob_btn);
        this.mTripMessageLayout = (LinearLayout) view.findViewById(R.id.start_end_layout);
        mLoadingImg = (ImageView) view.findViewById(R.id.match_loading_img);
        mLoadingImg.setBackgroundResource(R.drawable.rider_start_match_anim);
        mStartTv = (TextView) view.findViewById(R.id.from_tv);
        mEndTv = (TextView) view.findViewById(R.id.to_tv);
        mExpenseTv = (TextView) view.findViewById(R.id.expenses_count_tv);
        mDistanceTv = (TextView) view.findViewById(R.id.distance_tv);
        mPhoneImg = (ImageView) view.findViewById(R.id.call_btn);
        animationDrawable = (AnimationDrawable) mLoadingImg.getBackground();
        animationDrawable.start();
    }

    /**
     * Gets the map again and reruns setUpMap, which enables the location layer again and so brings
     * back the location updates that onPause stopped. A new sensor helper replaces the one onPause
     * dropped, and it is handed the existing location marker if there is one.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        } else {
            aMap.setLocationSource(this);
            aMap.setMyLocationEnabled(true);
            aMap = mapView.getMap();
            setUpMap();
        }
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        } else {
            mSensorHelper = new SensorEventHelper(mContext);
            if (mSensorHelper != null) {
                mSensorHelper.registerSensorListener();
                if (mSensorHelper.getCurrentMarker() == null && mLocMarker != null) {
                    mSensorHelper.setCurrentMarker(mLocMarker);// 定位图标旋转
                }
            }
        }
    }

    /**
     * Stops the sensor listener and location updates while the fragment is paused. Resetting
     * mHasAddLocationMarker makes the next redraw centre the camera again. The polling and report
     * timers are not touched here, so they keep sending the last known position.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }
        mapView.onPause();
        deactivate();
        mHasAddLocationMarker = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the map and any location client that is still alive, stops the order polling,
        // the countdown and the location reports, then stops event delivery to this fragment.
        mapView.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        mHandler.removeMessages(COUNT_DOWN);
        if (mRepeatCheckOrderTimer != null)
            mRepeatCheckOrderTimer.cancel();
        if (mRepeatReportLocTimer != null)
            mRepeatReportLocTimer.cancel();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void lazyLoad() {

    }

    public void setmStatusCallback(StatusCallback status) {
        mStatusCallback = status;
    }

    /**
     * Shows an overlay that highlights the start button, which by this point reads as the arrival
     * button, using RiderGuideComponent. A click on the component's content view dismisses it. The
     * grab path calls this only while the stored guide flag is unset, and then sets the flag.
     */
    public void showGuideView() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(mStartOrderBtn)
                .setAlpha(200)
                .setHighTargetCorner(5)
                .setHighTargetPadding(0)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {

            }
        });
        RiderGuideComponent riderComponent = new RiderGuideComponent();
        builder.addComponent(riderComponent);
        guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(true);
        guide.show(getActivity());
        View view = riderComponent.getContentView();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guide.dismiss();
            }
        });
    }

    /**
     * Runs once from onCreateView, before the views are bound, so on a new fragment aMap is null
     * and the first branch applies. It also creates the sensor helper and the route search, whose
     * results come back to this fragment.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        } else {
            aMap.clear();
            aMap.setLocationSource(this);
            aMap.setMyLocationEnabled(true);
            aMap = mapView.getMap();
            setUpMap();
        }
        mSensorHelper = new SensorEventHelper(mContext);
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
        mRouteSearch = new RouteSearch(mContext);
        mRouteSearch.setRouteSearchListener(this);
    }

    /**
     * Makes this fragment the location source and enables the location layer, which triggers
     * activate. The location is only shown, not followed.
     */
    private void setUpMap() {
        aMap.setLocationSource(this);
        aMap.getUiSettings().setScrollGesturesEnabled(true);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);// 显示定位层并且可以触发定位
        aMap.setMyLocationType(AMap.LOCATION_TYPE_SHOW);
    }

    /**
     * Leaves matching through the server, sending only the city code. Only a successful reply
     * returns the screen to idle and stops polling. On error the rider stays in the matching state
     * and sees the error text.
     */
    public void RiderCancelMatch() {
        RiderRetreatMissionRequest riderRetreatMissionRequest = new RiderRetreatMissionRequest.Builder().setCityCode(Constants.CURRENT_CITY_CODE).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Utils.showTost(volleyError.toString());
            }
        }).setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                mCurrentStatus = UN_START;
                if (mStatusCallback != null)
                    mStatusCallback.setStatus(true);
                mStartOrderBtn.setVisibility(View.VISIBLE);
                mMatchLayout.setVisibility(View.GONE);
                mRobLayout.setVisibility(View.GONE);
                mTripMessageLayout.setVisibility(View.GONE);
                if (mRepeatCheckOrderTimer != null)
                    mRepeatCheckOrderTimer.cancel();
            }
        }).build();
        RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
        requestQueue.add(riderRetreatMissionRequest);
    }

    /**
     * Declines an offer locally, without any request. The countdown stops, the state goes to idle
     * rather than back to matching, and polling, already stopped when the offer arrived, is not
     * restarted. The map is reduced to the rider's circle and marker. This needs a fix, which
     * every offer implies.
     */
    public void RiderCancelRob() {
        mCurrentStatus = UN_START;
        mMatchTime = MATCH_ACCEPT;
        mRobTimeBtn.setText("抢单" + mMatchTime);
        mMatchLayout.setVisibility(View.GONE);
        mRobLayout.setVisibility(View.GONE);
        mTripMessageLayout.setVisibility(View.GONE);
        mStartOrderBtn.setVisibility(View.VISIBLE);
        mHandler.removeMessages(COUNT_DOWN);
        if (mStatusCallback != null)
            mStatusCallback.setStatus(true);
        aMap.clear();
        if (!mHasAddLocationMarker) {
            mHasAddLocationMarker = true;
            addLocationCircle(mCurrentLocationLatlng, aMapLocation.getAccuracy());
            addLocationMarker(mCurrentLocationLatlng);
            mSensorHelper.setCurrentMarker(mLocMarker);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLocationLatlng, mCurrentZoomLevel));
        } else {
            addLocationCircle(mCurrentLocationLatlng, aMapLocation.getAccuracy());
            addLocationMarker(mCurrentLocationLatlng);
            mSensorHelper.setCurrentMarker(mLocMarker);
            mCircle.setCenter(mCurrentLocationLatlng);
            mCircle.setRadius(aMapLocation.getAccuracy());
            mLocMarker.setPosition(mCurrentLocationLatlng);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(mCurrentZoomLevel));
        }
    }

    /**
     * Asks the server for an unfinished trip. If there is one, it restores the accepted-trip state
     * directly, skipping matching and the countdown. If there is none, nothing changes. It runs on
     * creation when logged in and on each matching login-refresh event.
     */
    private void initOrderStatus() {
        RiderCheckUnfinishOrderRequest riderCheckUnfinishOrderRequest = new RiderCheckUnfinishOrderRequest.Builder().setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Utils.showTost(volleyError.toString());
            }
        }).setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    boolean has_unfinished_journey = jsonObject.getBoolean("has_unfinished_journey");
                    if (has_unfinished_journey) {
                        if (mStatusCallback != null)
                            mStatusCallback.setStatus(false);
                        mCurrentStatus = ACCEPT_UNARRIVE;
                        mMatchLayout.setVisibility(View.GONE);
                        mRobLayout.setVisibility(View.GONE);
                        mTripMessageLayout.setVisibility(View.VISIBLE);
                        mStartOrderBtn.setVisibility(View.VISIBLE);
                        mStartOrderBtn.setText("已到达目的地");
                        JSONObject journeyJson = jsonObject.getJSONObject("unfinished_journey");
                        mStartPoint = new LatLonPoint(Double.parseDouble(journeyJson.getString("departure_latitude")), Double.parseDouble(journeyJson.getString("departure_longitude")));
                        mEndPoint = new LatLonPoint(Double.parseDouble(journeyJson.getString("destination_latitude")), Double.parseDouble(journeyJson.getString("destination_longitude")));
                        setfromandtoMarker(mStartPoint, mEndPoint);
                        searchRouteResult(ROUTE_TYPE_RIDE, 0);
                        mOrderId = journeyJson.getString("order_id");
                        mExpenseStr = journeyJson.getString("final_price");
                        mDistanceStr = journeyJson.getString("distance");
                        mStartTv.setText(journeyJson.getString("departure_name"));
                        mEndTv.setText(journeyJson.getString("destination_name"));
                        mExpenseTv.setText(mExpenseStr + "元");
                        mDistanceTv.setText("行程距离" + mDistanceStr + "公里");
                        JSONObject passengerJson = journeyJson.getJSONObject("passenger");
                        mPassengerPhoneNum = passengerJson.getString("phone");
                        mPassengerName = passengerJson.getString("nickname");
                        // This replaces the confirm-dialog listener set earlier in initListeners,
                        // so in a restored trip a tap on the call button dials at once.
                        // ACTION_CALL places the call without the dialer and needs the CALL_PHONE
                        // permission.
                        mPhoneImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPassengerPhoneNum));
                                startActivity(intent);
                            }
                        });
                        //每5秒上传当前位置
                        if (mRepeatReportLocTimer != null) {
                            mRepeatReportLocTimer.cancel();
                            mRepeatReportLocTimer = null;
                        }
                        // Reports the position for this order every five seconds and replaces any
                        // earlier report timer. Unlike the timer started on a successful grab,
                        // this one shows a toast for errors and for every report the passenger has
                        // not cancelled.
                        mRepeatReportLocTimer = new Timer();
                        mRepeatReportLocTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // A report is sent only once there is a fix to send.
                                if (mCurrentLocationLatlng == null) {
                                    return;
                                }
                                RiderReportLocationRequest riderReportLocationRequest = new RiderReportLocationRequest.Builder().setOrderId(mOrderId).setLatitude(Double.toString(mCurrentLocationLatlng.latitude)).setLongitude(Double.toString(mCurrentLocationLatlng.longitude)).setErrorListener(new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        Utils.showTost(volleyError.toString());
                                    }
                                }).setListener(new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        try {
                                            // A canceled reply ends the trip on this side: idle
                                            // state, report timer stopped, countdown text reset
                                            // and the start button restored. The map and its route
                                            // are left as they are.
                                            boolean canceled = jsonObject.getBoolean("canceled");
                                            if (canceled) {
                                                Utils.showTost("乘客取消行程");
                                                mCurrentStatus = UN_START;
                                                if (mStatusCallback != null)
                                                    mStatusCallback.setStatus(true);
                                                if (mRepeatReportLocTimer != null)
                                                    mRepeatReportLocTimer.cancel();
                                                mMatchTime = MATCH_ACCEPT;
                                                mRobTimeBtn.setText("抢单" + mMatchTime);
                                                mStartOrderBtn.setText("开始接单");
                                                mStartOrderBtn.setVisibility(View.VISIBLE);
                                                mTripMessageLayout.setVisibility(View.GONE);
                                                mRobLayout.setVisibility(View.GONE);
                                                mMatchLayout.setVisibility(View.GONE);
                                            } else {
                                                Utils.showTost("持续上传当前位置");
                                            }
                                        } catch (JSONException e) {
                                            Utils.showTost(e.toString());
                                        }
                                    }
                                }).build();
                                RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
                                requestQueue.add(riderReportLocationRequest);
                            }
                        }, REPORT_LOCATION_TIME, REPORT_LOCATION_TIME);
                    }
                } catch (JSONException e) {
                    Utils.showTost(e.toString());
                }
            }
        }).build();
        RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
        requestQueue.add(riderCheckUnfinishOrderRequest);
    }

    /**
     * Must run after initMap and initViews, since it attaches listeners to both the map and the
     * buttons.
     */
    private void initListeners() {
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Saves the rider's zoom so later camera moves reuse it.
                mCurrentZoomLevel = cameraPosition.zoom;
            }
        });
        this.mMylocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing before the first fix.
                if (aMapLocation != null) {
                    double lat = aMapLocation.getLatitude();
                    double lng = aMapLocation.getLongitude();
                    LatLng latLng = new LatLng(lat, lng);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mCurrentZoomLevel));
                }
            }
        });

        this.mStartOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored token, the button only opens the login dialog. Otherwise it
                // starts matching when idle or opens the arrival dialog during a trip. In the
                // matching and offered states it does nothing, and both states hide the button.
                if (UserPreferences.TokenVerify.getToken().equals("")) {
                    LoginDialog loginDialog = new LoginDialog(mContext);
                    loginDialog.show();
                } else {
                    switch (mCurrentStatus) {
                        case UN_START:
                            if (mStatusCallback != null)
                                mStatusCallback.setStatus(false);
                            mCurrentStatus = START_UNMATCH;
                            mStartOrderBtn.setVisibility(View.GONE);
                            mRobLayout.setVisibility(View.GONE);
                            mMatchLayout.setVisibility(View.VISIBLE);
                            StartCheckOrder();
                            break;
                        case ACCEPT_UNARRIVE:
                            // The dialog gets mHandler, the handler whose TRIP_ARRIVE case sends
                            // the completion request.
                            ArriveDialog arriveDialog = new ArriveDialog(mContext, mHandler);
                            arriveDialog.show();
                            break;
                    }
                }
            }
        });
        this.mCancelMatchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiderCancelMatch();
            }
        });
        this.mCancelRobBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiderCancelRob();
            }
        });

        this.mRobTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries to grab the offered order with its id, the last position and the city
                // code. canceled is checked before taken. A reply missing either key only shows
                // the exception text and leaves the countdown running.
                RiderAcceptMissionRequest riderAcceptMissionRequest = new RiderAcceptMissionRequest.Builder().setOrderId(mOrderId).setLatitude(Double.toString(mCurrentLocationLatlng.latitude)).setLongitude(Double.toString(mCurrentLocationLatlng.longitude)).setCityCode(Constants.CURRENT_CITY_CODE).setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Utils.showTost(volleyError.toString());
                    }
                }).setListener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            boolean taken = jsonObject.getBoolean("taken");
                            boolean canceled = jsonObject.getBoolean("canceled");
                            // A cancelled or already-taken order both return to matching. The
                            // countdown stops and resets, the map shows only the rider, and
                            // polling restarts.
                            if (canceled) {
                                Utils.showTost("乘客取消了订单");
                                mCurrentStatus = START_UNMATCH;
                                mHandler.removeMessages(COUNT_DOWN);
                                mMatchTime = MATCH_ACCEPT;
                                mRobTimeBtn.setText("抢单" + mMatchTime);
                                mStartOrderBtn.setVisibility(View.GONE);
                                mRobLayout.setVisibility(View.GONE);
                                mTripMessageLayout.setVisibility(View.GONE);
                                mMatchLayout.setVisibility(View.VISIBLE);
                                aMap.clear();
                                if (!mHasAddLocationMarker) {
                                    mHasAddLocationMarker = true;
                                    addLocationCircle(mCurrentLocationLatlng, aMapLocation.getAccuracy());
                                    addLocationMarker(mCurrentLocationLatlng);
                                    mSensorHelper.setCurrentMarker(mLocMarker);
                                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLocationLatlng, mCurrentZoomLevel));
                                } else {
                                    addLocationCircle(mCurrentLocationLatlng, aMapLocation.getAccuracy());
                                    addLocationMarker(mCurrentLocationLatlng);
                                    mSensorHelper.setCurrentMarker(mLocMarker);
                                    mCircle.setCenter(mCurrentLocationLatlng);
                                    mCircle.setRadius(aMapLocation.getAccuracy());
                                    mLocMarker.setPosition(mCurrentLocationLatlng);
                                    aMap.moveCamera(CameraUpdateFactory.zoomTo(mCurrentZoomLevel));
                                }
                                StartCheckOrder();
                            } else if (taken) {
                                Utils.showTost("手慢了，订单已被抢");
                                mCurrentStatus = START_UNMATCH;
                                mHandler.removeMessages(COUNT_DOWN);
                                mMatchTime = MATCH_ACCEPT;
                                mRobTimeBtn.setText("抢单" + mMatchTime);
                                mStartOrderBtn.setVisibility(View.GONE);
                                mRobLayout.setVisibility(View.GONE);
                                mTripMessageLayout.setVisibility(View.GONE);
                                mMatchLayout.setVisibility(View.VISIBLE);
                                aMap.clear();
                                if (!mHasAddLocationMarker) {
                                    mHasAddLocationMarker = true;
                                    addLocationCircle(mCurrentLocationLatlng, aMapLocation.getAccuracy());
                                    addLocationMarker(mCurrentLocationLatlng);
                                    mSensorHelper.setCurrentMarker(mLocMarker);
                                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLocationLatlng, mCurrentZoomLevel));
                                } else {
                                    addLocationCircle(mCurrentLocationLatlng, aMapLocation.getAccuracy());
                                    addLocationMarker(mCurrentLocationLatlng);
                                    mSensorHelper.setCurrentMarker(mLocMarker);
                                    mCircle.setCenter(mCurrentLocationLatlng);
                                    mCircle.setRadius(aMapLocation.getAccuracy());
                                    mLocMarker.setPosition(mCurrentLocationLatlng);
                                    aMap.moveCamera(CameraUpdateFactory.zoomTo(mCurrentZoomLevel));
                                }
                                StartCheckOrder();
                            } else {
                                // Grab succeeded, so the trip starts. The countdown and polling
                                // stop, the start button becomes the arrival button and the call
                                // button appears. The offered route and pins stay on the map.
                                mCurrentStatus = ACCEPT_UNARRIVE;
                                mHandler.removeMessages(COUNT_DOWN);
                                mMatchLayout.setVisibility(View.GONE);
                                mRobLayout.setVisibility(View.GONE);
                                mStartOrderBtn.setVisibility(View.VISIBLE);
                                mStartOrderBtn.setText("已到达目的地");
                                mPhoneImg.setVisibility(View.VISIBLE);
                                if (!UserPreferences.HasRiderGuide.getRiderGuide()) {
                                    showGuideView();
                                    UserPreferences.HasRiderGuide.setRiderGuide(true);
                                }
                                if (mRepeatCheckOrderTimer != null)
                                    mRepeatCheckOrderTimer.cancel();
                                //每5秒上传当前位置
                                if (mRepeatReportLocTimer != null) {
                                    mRepeatReportLocTimer.cancel();
                                    mRepeatReportLocTimer = null;
                                }
                                // First report after five seconds, then one every five seconds.
                                // Errors are ignored, and a reply that is not cancelled changes
                                // nothing.
                                mRepeatReportLocTimer = new Timer();
                                mRepeatReportLocTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (mCurrentLocationLatlng == null) {
                                            return;
                                        }
                                        RiderReportLocationRequest riderReportLocationRequest = new RiderReportLocationRequest.Builder().setOrderId(mOrderId).setLatitude(Double.toString(mCurrentLocationLatlng.latitude)).setLongitude(Double.toString(mCurrentLocationLatlng.longitude)).setErrorListener(new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError volleyError) {
                                            }
                                        }).setListener(new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject jsonObject) {
                                                try {
                                                    boolean canceled = jsonObject.getBoolean("canceled");
                                                    if (canceled) {
                                                        Utils.showTost("乘客取消行程");
                                                        mCurrentStatus = UN_START;
                                                        if (mStatusCallback != null)
                                                            mStatusCallback.setStatus(true);
                                                        if (mRepeatReportLocTimer != null)
                                                            mRepeatReportLocTimer.cancel();
                                                        mMatchTime = MATCH_ACCEPT;
                                                        mRobTimeBtn.setText("抢单" + mMatchTime);
                                                        mStartOrderBtn.setText("开始接单");
                                                        mStartOrderBtn.setVisibility(View.VISIBLE);
                                                        mTripMessageLayout.setVisibility(View.GONE);
                                                        mRobLayout.setVisibility(View.GONE);
                                                        mMatchLayout.setVisibility(View.GONE);
                                                    }
                                                } catch (JSONException e) {
                                                    Utils.showTost(e.toString());
                                                }
                                            }
                                        }).build();
                                        RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
                                        requestQueue.add(riderReportLocationRequest);
                                    }
                                }, REPORT_LOCATION_TIME, REPORT_LOCATION_TIME);
                            }
                        } catch (JSONException e) {
                            Utils.showTost(e.toString());
                        }
                    }
                }).build();
                RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
                requestQueue.add(riderAcceptMissionRequest);
            }
        });

        this.mPhoneImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before calling, and the left button's handler does nothing
                // further. An empty stored number places no call.
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext).setMessage("确定要呼叫乘客吗?").setLeftText("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setRightText("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!"".equals(mPassengerPhoneNum)) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPassengerPhoneNum));
                            startActivity(intent);
                        }
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Applies only when the event names the class of this fragment's host activity. The UI resets
     * to idle with a full countdown, and the order polling, the countdown and the location
     * reports stop.
     */
    public void onEventMainThread(SignOutEvent signOutEvent) {
        // The map, the trip pins and the stored order fields are left as they are; only state,
        // timers and layouts are reset.
        if (signOutEvent.mClassName.equals(mContext.getClass().getName())) {
            mCurrentStatus = UN_START;
            mHandler.removeMessages(COUNT_DOWN);
            mMatchTime = MATCH_ACCEPT;
            mRobTimeBtn.setText("抢单" + mMatchTime);
            if (mRepeatCheckOrderTimer != null)
                mRepeatCheckOrderTimer.cancel();
            if (mRepeatReportLocTimer != null)
                mRepeatReportLocTimer.cancel();
            mStartOrderBtn.setVisibility(View.VISIBLE);
            mStartOrderBtn.setText("开始接单");
            mMatchLayout.setVisibility(View.GONE);
            mRobLayout.setVisibility(View.GONE);
            mTripMessageLayout.setVisibility(View.GONE);
            if (mStatusCallback != null)
                mStatusCallback.setStatus(true);
        }
    }

    /**
     * Runs the unfinished-trip check again when the event names the host activity's class, so a
     * login can restore a trip that is in progress.
     */
    public void onEventMainThread(RefreshLoginUserInfoEvent refreshLoginUserInfoEvent) {
        if (refreshLoginUserInfoEvent.mClassName.equals(mContext.getClass().getName()))
            initOrderStatus();
    }

}
