/*
 * Phone-number login dialog that uses an SMS verification code. Asking for a code first validates
 * the phone field, then starts a resend countdown on the button and sends a GetVerifyCodeRequest.
 * The countdown runs on delayed MSG_TIMER messages that handleMessage consumes, and it shares
 * mLeftTime with the click handler. The login button stays disabled until the code field has text;
 * a successful LoginRequest fills the LoginUser singleton from the response, posts
 * RefreshLoginUserInfoEvents for three screens and dismisses, while any error only shows a toast
 * and leaves the dialog open.
 */
package com.telrilor.webike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrilor.webike.EventBus.RefreshLoginUserInfoEvent;
import com.telrilor.webike.R;
import com.telrilor.webike.Utils;
import com.telrilor.webike.WeakReferenceHandler;
import com.telrilor.webike.model.LoginUser;
import com.telrilor.webike.network.Request.GetVerifyCodeRequest;
import com.telrilor.webike.network.Request.LoginRequest;
import com.telrilor.webike.network.RequestUtil.WEBikeRequestQueue;
import com.telrilor.webike.ui.activity.WEBikeActivity;
import com.telrilor.webike.ui.fragment.HomePagePassengerFragment;
import com.telrilor.webike.ui.fragment.HomePageRiderFragment;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class LoginDialog extends Dialog implements Handler.Callback {
    private static final int MSG_TIMER = 817;
    /**
     * Length of the resend countdown in seconds; both the click handler and handleMessage reset
     * mLeftTime to this value.
     */
    private static final int RESEND_TIME_IN_SEC = 60;

    private Context mContext;
    private View mContentView;

    private EditText mPhoneEt;
    private EditText mVerifyCodeEt;
    private Button mGetVerifyCodeBtn;
    private RelativeLayout mVerifyErrorLayout;
    private Button mLoginBtn;

    /**
     * Built with this dialog, which implements Handler.Callback; handleMessage below consumes the
     * MSG_TIMER messages posted through it.
     */
    private WeakReferenceHandler mHandler = new WeakReferenceHandler(this);
    /**
     * Seconds left before a code may be requested again; it goes down by one on each tick.
     */
    private int mLeftTime = RESEND_TIME_IN_SEC;

    public LoginDialog(Context context) {
        super(context, R.style.ActionSheetDialog);
        mContext = context;
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_login, null);
        setContentView(mContentView);

        initViews(mContentView);
        initListeners();
    }

    private void initViews(View view) {
        mPhoneEt = (EditText) view.findViewById(R.id.phone_et);
        mVerifyCodeEt = (EditText) view.findViewById(R.id.verify_code_et);
        mGetVerifyCodeBtn = (Button) view.findViewById(R.id.get_verify_code_btn);
        mVerifyErrorLayout = (RelativeLayout) view.findViewById(R.id.verify_error_layout);
        mLoginBtn = (Button) view.findViewById(R.id.login_btn);
        // Starts disabled because the code field is empty; afterTextChanged enables it once text
        // is typed.
        mLoginBtn.setEnabled(false);
    }

    private void initListeners() {
        mGetVerifyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input stops here with a toast and focus on the phone field, so no
                // countdown starts and no code is requested.
                if (validatePhone()) {
                    // 倒计时
                    mLeftTime = RESEND_TIME_IN_SEC;
                    // Worked through: the counter is set to 60 and decremented to 59, the button
                    // shows the remaining seconds and is greyed out and disabled, and the first
                    // tick is scheduled one second later.
                    if (mLeftTime > 1) {
                        mLeftTime--;
                        mGetVerifyCodeBtn.setEnabled(false);
                        mGetVerifyCodeBtn.setText(mLeftTime + "s后重发");
                        mGetVerifyCodeBtn.setBackgroundColor(Color.parseColor("#CCCCCC"));
                        // Each tick schedules the next one in handleMessage, so only the first is
                        // posted here.
                        mHandler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
                    } else {
                        mLeftTime = RESEND_TIME_IN_SEC;
                        mGetVerifyCodeBtn.setEnabled(true);
                        mGetVerifyCodeBtn.setText("获取验证码");
                        mGetVerifyCodeBtn.setBackgroundResource(R.drawable.selector_theme_rectangle_background);
                    }

                    // 发送验证码
                    GetVerifyCodeRequest getVerifyCodeRequest = new GetVerifyCodeRequest.Builder()
                            .setPhoneNumber(mPhoneEt.getText().toString().trim())
                            .setListener(new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Utils.showTost("验证码已发送");
                                }
                            })
                            .setErrorListener(new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Utils.showTost("获取验证码失败");
                                }
                            }).build();

                    // The code request goes out together with the countdown; a failed request only
                    // shows a toast, and the button stays locked until the countdown ends.
                    RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
                    requestQueue.add(getVerifyCodeRequest);
                }
            }
        });

        mVerifyCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so clearing the code field disables login again and
                // typing re-enables it.
                if (Utils.isNull(mVerifyCodeEt)) {
                    mLoginBtn.setBackgroundResource(R.drawable.shape_login_unable_background);
                    mLoginBtn.setEnabled(false);
                } else {
                    mLoginBtn.setBackgroundResource(R.drawable.selector_evaluate_complete);
                    mLoginBtn.setEnabled(true);
                }
            }
        });

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No phone check here; the login request uses the field's trimmed text.
                LoginRequest loginRequest = new LoginRequest.Builder()
                        .setPhoneNum(mPhoneEt.getText().toString().trim())
                        .setVerifyCode(mVerifyCodeEt.getText().toString())
                        .setListener(new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Utils.showTost("登录成功");
                                // Login state is filled in before the refresh events are posted,
                                // so any subscriber that reads LoginUser sees the new data.
                                LoginUser.getInstance().initFromJSONObject(response);

                                // 更新相关的界面
                                EventBus.getDefault().post(new RefreshLoginUserInfoEvent(WEBikeActivity.class.getName()));
                                EventBus.getDefault().post(new RefreshLoginUserInfoEvent(HomePagePassengerFragment.class.getName()));
                                EventBus.getDefault().post(new RefreshLoginUserInfoEvent(HomePageRiderFragment.class.getName()));

                                // Dismissed only on success; after a failure the user can retry
                                // with the same inputs.
                                dismiss();
                            }
                        })
                        .setErrorListener(new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Utils.showTost("登录失败");
                            }
                        }).build();

                RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
                requestQueue.add(loginRequest);
            }
        });
    }


    /**
     * 验证电话号码是否正确
     */
    private boolean validatePhone() {
        // Returns true only when the field is not empty and Utils.matchPhoneNum accepts the
        // trimmed text; each failure shows its own toast and puts focus back on the field.
        boolean isPhoneNumCorrect = false;
        if (Utils.isNull(mPhoneEt)) {
            Toast.makeText(mContext, "请填写手机号码", Toast.LENGTH_SHORT).show();
            mPhoneEt.requestFocus();
        } else {
            String phoneNum = mPhoneEt.getText().toString().trim();
            if (!Utils.matchPhoneNum(phoneNum)) {
                Toast.makeText(mContext, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                mPhoneEt.requestFocus();
            } else {
                isPhoneNumCorrect = true;
            }
        }
        return isPhoneNumCorrect;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // For example, a tick with mLeftTime at 2 lowers it to 1 and schedules another tick; on
        // that tick 1 is not above 1, so the counter resets to 60 and the button gets back its
        // enabled state, normal text and background. The grey background set on the click stays
        // for the whole countdown.
        switch (msg.what) {
            case MSG_TIMER:
                if (mLeftTime > 1) {
                    mLeftTime--;
                    mGetVerifyCodeBtn.setEnabled(false);
                    mGetVerifyCodeBtn.setText(mLeftTime + "s后重发");
                    mHandler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
                } else {
                    mLeftTime = RESEND_TIME_IN_SEC;
                    mGetVerifyCodeBtn.setEnabled(true);
                    mGetVerifyCodeBtn.setText("获取验证码");
                    mGetVerifyCodeBtn.setBackgroundResource(R.drawable.selector_theme_rectangle_background);
                }
                break;
            default:
                break;
        }
        // Returning true marks every message as handled, including codes other than MSG_TIMER.
        return true;
    }

    @Override
    public void show() {
        super.show();
        // Gravity and animation are applied after super.show, once the window is showing.
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setWindowAnimations(R.style.popwindow_top_anim_style);
    }
}
