/*
 * Hosts the home screen: a pager that cannot be swiped, with a passenger page at index 0 and a
 * rider page at index 1, a radio-button tab bar with a sliding cursor, and a navigation drawer
 * whose header shows the logged-in user's nickname and credit rating. A tab change flows from
 * radio group to pager to onPageSelected, which re-checks the button, animates the cursor and
 * records the page in the shared Constants.CURRENT_HOMEPAGE_TAB. The two fragments can lock tab
 * switching through setStatus. The back key, result forwarding and the exit path read fragment and
 * drawer state. On creation, and again on a login-refresh event, server checks for unfinished or
 * unpaid orders move the pager to the tab that holds them.
 */
package com.telrilor.webike.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrilor.webike.Constants;
import com.telrilor.webike.EventBus.RefreshLoginUserInfoEvent;
import com.telrilor.webike.EventBus.SignOutEvent;
import com.telrilor.webike.R;
import com.telrilor.webike.UserPreferences;
import com.telrilor.webike.UtilInterface.StatusCallback;
import com.telrilor.webike.Utils;
import com.telrilor.webike.WeakReferenceHandler;
import com.telrilor.webike.model.LoginUser;
import com.telrilor.webike.network.Request.GetUserInfoRequest;
import com.telrilor.webike.network.Request.PassengerCheckUnpaidOrderRequest;
import com.telrilor.webike.network.Request.RiderCheckUnfinishOrderRequest;
import com.telrilor.webike.network.RequestUtil.WEBikeRequestQueue;
import com.telrilor.webike.ui.dialog.CustomDialog;
import com.telrilor.webike.ui.dialog.LoginDialog;
import com.telrilor.webike.ui.fragment.HomePagePassengerFragment;
import com.telrilor.webike.ui.fragment.HomePageRiderFragment;
import com.telrilor.webike.ui.widget.NoScrollViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WEBikeActivity extends WEBikeBaseActivity implements StatusCallback, ActivityCompat.OnRequestPermissionsResultCallback {

    private final static String TAG = "WEBikeActivity";
    private Context mContext;

    private RelativeLayout mContentView;
    private ImageView mCursor;
    /**
     * Both cursor values are computed in initCursor; the offset is the cursor's starting x shift
     * in pixels.
     */
    private int mCursorWidth;
    private int mCurSorOffset;
    private ImageView mDrawerOpetationImg;
    private RadioGroup mRadioGroup;
    private NoScrollViewPager mViewPager;
    private RadioButton mRiderRadioBtn;
    private RadioButton mPassengerRadioBtn;
    private HomePagePassengerFragment mPassengerFragment;
    private HomePageRiderFragment mRiderFragment;
    private HomePageAdapter mHomePageAdapter;
    private DrawerLayout mDrawerLayout;
    private DrawerListner mDrawerListener;
    private NavigationView mNavigationView;
    private FragmentManager mFragmentManager;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Bounds the tab loop; entry i of TAB_RADIO_BUTTONS_ID must be the button for page i of
     * mFragments, passenger first and rider second.
     */
    private final int COUNT_OF_FRAGMENTS = 2;
    private final int TAB_RADIO_BUTTONS_ID[] = new int[]{
            R.id.fragment_homepage_passenger_radio_btn, R.id.fragment_homepage_rider_radio_btn};

    private View mHeaderView;
    private TextView mUserNameTv;
    private RatingBar mCreditsRB;

    private boolean mIsDrawerOpenStatus;

    /**
     * Set by either fragment through setStatus; while false, a tap on the tab bar is undone
     * instead of moving the pager.
     */
    private boolean mCouldChange = true;

    /**
     * Static, so it is shared by every instance and outlives a recreation; it stays true for two
     * seconds after the first back press.
     */
    private static Boolean isExit = false;

    /**
     * Matched in onRequestPermissionsResult, so only the request made by checkPermissions is
     * handled there.
     */
    private static final int PERMISSON_REQUESTCODE = 0;

    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE
    };

    /**
     * Bound to this activity as its Handler.Callback; here it only runs the delayed exit.
     */
    private WeakReferenceHandler mHandler = new WeakReferenceHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webike);
        EventBus.getDefault().register(this);
        mContext = this;
        mFragmentManager = getSupportFragmentManager();
        // The stored flag is true while the permissions are still needed;
        // onRequestPermissionsResult sets it true on denial and false on a full grant, so a user
        // who denied is asked again on the next creation.
        if (UserPreferences.LocationPermission.getLocationPermission()) {
            checkPermissions(needPermissions);
        }
        initViews();
        initListeners();
        // An empty stored token means no user is logged in, so the unfinished-journey check runs
        // only for a logged-in user.
        if (!UserPreferences.TokenVerify.getToken().equals("")) {
            initUnfinishOrder();
        }
    }

    private void initViews() {
        mContentView = (RelativeLayout) findViewById(R.id.content);
        mViewPager = (NoScrollViewPager) findViewById(R.id.fragment_homepage_view_pager);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        mNavigationView.setItemIconTintList(null);
        mHeaderView = mNavigationView.getHeaderView(0);
        mUserNameTv = (TextView) mHeaderView.findViewById(R.id.user_name_tv);
        // The header shows the LoginUser singleton as it is at creation; the drawer button and the
        // refresh event update it later.
        mUserNameTv.setText(LoginUser.getInstance().getmNickname());
        mCreditsRB = (RatingBar) mHeaderView.findViewById(R.id.rc_rate);
        mCreditsRB.setRating(LoginUser.getInstance().getmCredits());

        mCursor = (ImageView) findViewById(R.id.fragment_homepage_cursor);
        // Must follow the assignment of mCursor, since initCursor sets that view's image matrix.
        initCursor();
        mDrawerOpetationImg = (ImageView) findViewById(R.id.drawer_operation_img);
        mRadioGroup = (RadioGroup) findViewById(R.id.fragment_homepage_tab_radio_group);
        mRiderRadioBtn = (RadioButton) findViewById(R.id.fragment_homepage_rider_radio_btn);
        mPassengerRadioBtn = (RadioButton) findViewById(R.id.fragment_homepage_passenger_radio_btn);
        // After a recreation the pager shows the fragments the manager restored under
        // FragmentPagerAdapter's tags, so those are the ones kept and called back.
        mPassengerFragment = (HomePagePassengerFragment) mFragmentManager.findFragmentByTag("android:switcher:" + R.id.fragment_homepage_view_pager + ":0");
        mRiderFragment = (HomePageRiderFragment) mFragmentManager.findFragmentByTag("android:switcher:" + R.id.fragment_homepage_view_pager + ":1");
        if (mPassengerFragment == null) {
            mPassengerFragment = new HomePagePassengerFragment();
        }
        // The callback is set whether the fragment was found or newly created, so a restored
        // instance also reports to this activity.
        mPassengerFragment.setmStatusCallback(this);
        if (mRiderFragment == null) {
            mRiderFragment = new HomePageRiderFragment();
        }
        mRiderFragment.setmStatusCallback(this);
        // The list order fixes the page indexes, passenger 0 and rider 1, matching
        // TAB_RADIO_BUTTONS_ID and the tags looked up above.
        mFragments.add(mPassengerFragment);
        mFragments.add(mRiderFragment);
        mHomePageAdapter = new HomePageAdapter(mFragmentManager, mFragments);
        mViewPager.setAdapter(mHomePageAdapter);
    }

    private void initListeners() {
        mDrawerListener = new DrawerListner();
        mDrawerLayout.setDrawerListener(mDrawerListener);
        mDrawerOpetationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer opens only after the user-info request succeeds; on a network or JSON
                // error a toast is shown and the drawer stays closed.
                if (!UserPreferences.TokenVerify.getToken().equals("")) {
                    GetUserInfoRequest getUserInfoRequest = new GetUserInfoRequest.Builder()
                            .setUserId((int) LoginUser.getInstance().getmUid())
                            .setErrorListener(new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    Utils.showTost(volleyError.toString());
                                }
                            }).setListener(new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        JSONObject user = jsonObject.getJSONObject("user");
                                        // The response updates the shared singleton, and the
                                        // header is then read back from it, so both hold the same
                                        // values.
                                        LoginUser.getInstance().initFromJSONObject(user);
                                        WEBikeActivity.this.mUserNameTv.setText(LoginUser.getInstance().getmNickname());
                                        WEBikeActivity.this.mCreditsRB.setRating(LoginUser.getInstance().getmCredits());
                                        WEBikeActivity.this.mDrawerLayout.openDrawer(Gravity.LEFT);
                                    } catch (JSONException e) {
                                        Utils.showTost(e.toString());
                                    }
                                }
                            }).build();
                    RequestQueue requestQueue = WEBikeRequestQueue.getInstance(WEBikeActivity.this.mContext).getRequestQueue();
                    requestQueue.add(getUserInfoRequest);
                } else {
                    // With no token, the button opens the login dialog instead of the drawer.
                    LoginDialog loginDialog = new LoginDialog(WEBikeActivity.this.mContext);
                    loginDialog.show();
                }
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mCouldChange) {
                    // Matches the checked id against the table; for example the rider button's id
                    // is at index 1, so the pager moves to page 1.
                    for (int i = 0; i < COUNT_OF_FRAGMENTS; i++) {
                        if (TAB_RADIO_BUTTONS_ID[i] == checkedId) {
                            WEBikeActivity.this.mViewPager.setCurrentItem(i);
                        }
                    }
                } else {
                    Utils.showTost("当前状态不支持切换");
                    // Re-checks the button of the tab last recorded in
                    // Constants.CURRENT_HOMEPAGE_TAB, undoing the user's tap.
                    if (Constants.CURRENT_HOMEPAGE_TAB == 0) {
                        mPassengerRadioBtn.setChecked(true);
                        mRiderRadioBtn.setChecked(false);
                    } else {
                        mPassengerRadioBtn.setChecked(false);
                        mRiderRadioBtn.setChecked(true);
                    }
                }

            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The distance in pixels that the cursor travels between the two tabs, converted from
            // 108 dp once when the listener is created.
            int mCursorMoving = Utils.dpToPx(mContext, 108);

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                // Keeps the tab bar in step when the page is changed in code, such as by the order
                // checks.
                mRadioGroup.check(TAB_RADIO_BUTTONS_ID[index]);
                switch (index) {
                    case 0:
                        // CURRENT_HOMEPAGE_TAB still holds the previous page here, so the cursor
                        // animates only on a real change: going from page 1 to 0 it slides from
                        // +108 dp back to 0 over 300 ms, and fillAfter leaves it at the end
                        // position.
                        if (Constants.CURRENT_HOMEPAGE_TAB == 1) {
                            Animation rightAnim = new TranslateAnimation(mCursorMoving, 0, 0, 0);
                            rightAnim.setFillAfter(true);
                            rightAnim.setDuration(300);
                            mCursor.setAnimation(rightAnim);
                        }
                        break;
                    case 1:
                        if (Constants.CURRENT_HOMEPAGE_TAB == 0) {
                            Animation leftAnim = new TranslateAnimation(0, mCursorMoving, 0, 0);
                            leftAnim.setFillAfter(true);
                            leftAnim.setDuration(300);
                            mCursor.setAnimation(leftAnim);
                        }
                        break;
                }
                // Written after the switch so the comparisons above see the old page; other
                // methods read it to know which page is visible.
                Constants.CURRENT_HOMEPAGE_TAB = index;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The drawers close before the chosen action runs, so a started activity or dialog
                // is not shown under an open drawer.
                WEBikeActivity.this.mDrawerLayout.closeDrawers();
                Intent intent = new Intent();
                switch (menuItem.getItemId()) {
                    case R.id.route:
                        intent.setClass(mContext, RouteActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.wallet:
                        intent.setClass(mContext, WalletActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.setting:
                        intent.setClass(mContext, SettingActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.support:
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setMessage("确定要呼叫客服吗?").setLeftText("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setRightText("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_CALL needs the CALL_PHONE permission; without that grant
                                // startActivity throws SecurityException, which is shown as a
                                // toast.
                                try {

                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0123456789"));
                                    startActivity(intent);

                                } catch (SecurityException e) {
                                    Utils.showTost(e.toString());
                                }
                            }
                        });
                        builder.create().show();
                        break;
                    default:
                        break;
                }

                return true;
            }
        });

    }

    public void initCursor() {
        mCursorWidth = Utils.dpToPx(mContext, 38);
        // Places the cursor under the left tab: on a 1080-pixel-wide screen where 38 dp and 40 dp
        // convert to 114 and 120 pixels, the offset is 540 - 114 - 120 = 306 pixels.
        mCurSorOffset = Constants.WIDTH_OF_SCREEN / 2 - mCursorWidth - Utils.dpToPx(mContext, 40);
        Matrix matrix = new Matrix();
        // The offset shifts the image inside the view through its matrix; the tab animations then
        // translate the whole view by 108 dp from there.
        matrix.setTranslate(mCurSorOffset, 0);
        mCursor.setImageMatrix(matrix);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mIsDrawerOpenStatus is kept by DrawerListner; while the drawer is open, back only
            // closes it and never counts toward exiting.
            if (mIsDrawerOpenStatus) {
                mDrawerLayout.closeDrawers();
            } else {
                exitApp();
            }
        }
        return false;
    }

    private void exitApp() {
        // The first press sets isExit and starts a timer that clears it after 2000 ms; a second
        // press within that window takes the exit path below.
        if (!isExit) {
            isExit = true;
            Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                    // The timer's thread ends with its one task.
                    tExit.cancel();
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            // Only the first pending state that matches is cancelled: the passenger waiting for a
            // rider, then the rider unmatched, then the rider matched but not yet accepted. These
            // checks read the fragments' static status fields.
            boolean need_cancel = false;
            if (HomePagePassengerFragment.mCurrentStatus == HomePagePassengerFragment.CALL_UNRECEIVE_STATUS) {
                mPassengerFragment.PassengerCancelRider();
                need_cancel = true;
            } else if (HomePageRiderFragment.mCurrentStatus == HomePageRiderFragment.START_UNMATCH) {
                mRiderFragment.RiderCancelMatch();
                need_cancel = true;
            } else if (HomePageRiderFragment.mCurrentStatus == HomePageRiderFragment.MATCH_UNACCEPT) {
                mRiderFragment.RiderCancelRob();
                need_cancel = true;
            }
            if (need_cancel) {
                // When a cancel was issued, finishing waits 1000 ms on the handler, giving that
                // call a second before the process ends; with none, the exit is immediate.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        System.exit(0);
                    }
                }, 1000);
            } else {
                finish();
                System.exit(0);// 否则退出程序
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The visible page is looked up by CURRENT_HOMEPAGE_TAB, and the result is forwarded only
        // when it is the passenger page at index 0; on the rider page no fragment receives it from
        // here.
        Fragment currentFragment = mFragments.get(Constants.CURRENT_HOMEPAGE_TAB);
        if (currentFragment != null) {
            if (currentFragment instanceof HomePagePassengerFragment) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void setStatus(boolean status) {
        mCouldChange = status;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            // Any denied entry, or an empty array, counts as a failure: the flag is set so the
            // next creation asks again, and a dialog offers the settings screen or closes the
            // activity.
            boolean verifyResult = verifyPermissions(grantResults);
            if (!verifyResult) {
                UserPreferences.LocationPermission.setLocationPermission(true);
                showMissingPermissionDialog();
            } else {
                UserPreferences.LocationPermission.setLocationPermission(false);
            }
        }
    }

    /**
     * An empty result array, as when the request is interrupted, counts as not granted.
     */
    private boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        String msg = "当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。";
        builder.setMessage(msg);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });

        // Not cancelable, so the user must choose one of the two buttons; back or an outside tap
        // cannot dismiss it.
        builder.setCancelable(false);

        builder.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI opens the details page of this app, where its permissions can be
        // granted.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        // A request is made only when at least one permission is missing; when all are granted, no
        // callback follows.
        if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this, needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
        }
    }

    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            // A permission is requested if it is not granted, or if the system reports that a
            // rationale should be shown for it.
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * Asks the server whether the rider has an unfinished journey; on true the pager moves to the
     * rider page and its button is checked, and on false nothing changes. Request errors and a
     * missing key are shown as toasts.
     */
    private void initUnfinishOrder() {
        RiderCheckUnfinishOrderRequest riderCheckUnfinishOrderRequest = new RiderCheckUnfinishOrderRequest.Builder()
                .setErrorListener(new Response.ErrorListener() {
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
                                WEBikeActivity.this.mViewPager.setCurrentItem(1);
                                Constants.CURRENT_HOMEPAGE_TAB = 1;
                                mPassengerRadioBtn.setChecked(false);
                                mRiderRadioBtn.setChecked(true);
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
     * Mirrors initUnfinishOrder for the passenger: an unpaid order moves the pager to page 0 and
     * checks the passenger button.
     */
    private void initUnPaidOrder() {
        PassengerCheckUnpaidOrderRequest passengerCheckUnpaidOrderRequest = new PassengerCheckUnpaidOrderRequest.Builder()
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Utils.showTost(volleyError.toString());
                    }
                }).setListener(new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            boolean has_unpaid_order = jsonObject.getBoolean("has_unpaid_order");
                            if (has_unpaid_order) {
                                WEBikeActivity.this.mViewPager.setCurrentItem(0);
                                Constants.CURRENT_HOMEPAGE_TAB = 0;
                                mPassengerRadioBtn.setChecked(true);
                                mRiderRadioBtn.setChecked(false);
                            }
                        } catch (JSONException e) {
                            Utils.showTost(e.toString());
                        }
                    }
                }).build();
        RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
        requestQueue.add(passengerCheckUnpaidOrderRequest);
    }

    /**
     * Serves the activity's own fragment list by position, so getCount is 2 and getItem returns
     * the same instances the activity calls.
     */
    class HomePageAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments;

        public HomePageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so events stop reaching this instance once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(SignOutEvent event) {
        // Acts only when the event names this activity's class; events aimed at other activities
        // are ignored here.
        if (event.mClassName.equals(mContext.getClass().getName())) {
            LoginDialog loginDialog = new LoginDialog(mContext);
            loginDialog.show();
        }
    }

    public void onEventMainThread(RefreshLoginUserInfoEvent event) {
        if (event.mClassName.equals(mContext.getClass().getName())) {
            mUserNameTv.setText(LoginUser.getInstance().getmNickname());
            mCreditsRB.setRating(LoginUser.getInstance().getmCredits());
            // Both checks run; if both report an order, the tab of whichever response arrives last
            // is the one left showing.
            initUnfinishOrder();
            initUnPaidOrder();
        }
    }

    /**
     * Only the open and closed callbacks act, keeping mIsDrawerOpenStatus current for the back
     * key.
     */
    private class DrawerListner implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {
            WEBikeActivity.this.mIsDrawerOpenStatus = true;
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            WEBikeActivity.this.mIsDrawerOpenStatus = false;
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    }
}
