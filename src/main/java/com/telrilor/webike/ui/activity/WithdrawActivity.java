/*
 * Lets the user request a withdrawal of their balance to an account typed on screen. onCreate
 * inflates the layout, then initViews binds the widgets and shows the current balance from the
 * LoginUser singleton, and initListeners wires the back and confirm buttons. Confirming checks
 * that both fields are filled, builds a WithdrawRequest from their trimmed text and adds it to the
 * shared Volley queue. On success it shows a toast, posts a RefreshBalanceEvent tagged with
 * WalletActivity's class name and closes the screen; an error only shows the Volley error text and
 * leaves the screen open.
 */
package com.telrilor.webike.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrilor.webike.EventBus.RefreshBalanceEvent;
import com.telrilor.webike.R;
import com.telrilor.webike.Utils;
import com.telrilor.webike.model.LoginUser;
import com.telrilor.webike.network.Request.WithdrawRequest;
import com.telrilor.webike.network.RequestUtil.WEBikeRequestQueue;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class WithdrawActivity extends WEBikeBaseActivity {
    private static final String TAG = "WithdrawActivity";

    /**
     * Held so the anonymous listeners can pass the activity to WEBikeRequestQueue.getInstance.
     */
    private Context mContext;

    private ImageView mBackImg;
    private Button mSureBtn;
    private EditText mAmountEt;
    private EditText mAccountEt;
    private TextView mWithdrawCountTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_withdraw);

        // Views must be bound before initListeners runs, because it dereferences mBackImg and
        // mSureBtn.
        initViews();
        initListeners();
    }

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mSureBtn = (Button) findViewById(R.id.sure_btn);

        mAmountEt = (EditText) findViewById(R.id.withdraw_amount_et);
        mAccountEt = (EditText) findViewById(R.id.withdraw_account_et);

        mWithdrawCountTv = (TextView) findViewById(R.id.withdraw_count_tv);
        // Set only once at creation, so this label does not change while the screen stays open.
        mWithdrawCountTv.setText(LoginUser.getInstance().getmBalance() + "元");
    }

    private void initListeners() {
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is checked before the account, so with both fields empty only the
                // amount prompt appears; there is no numeric or range check here.
                if (Utils.isNull(mAmountEt)) {
                    Utils.showTost("请输入提现金额");
                } else if (Utils.isNull(mAccountEt)) {
                    Utils.showTost("请输入提现的支付宝账户");
                } else {
                    WithdrawRequest withdrawRequest = new WithdrawRequest.Builder()
                            .setAmount(mAmountEt.getText().toString().trim())
                            .setAccount(mAccountEt.getText().toString().trim())
                            .setErrorListener(new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Utils.showTost(error.toString());
                                }
                            })
                            .setListener(new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Utils.showTost("提现申请成功");
                                    // Posted before finish, so anything that handles the balance
                                    // refresh can update the wallet screen the user returns to.
                                    EventBus.getDefault().post(new RefreshBalanceEvent(WalletActivity.class.getName()));
                                    finish();
                                }
                            }).build();

                    RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext)
                            .getRequestQueue();
                    // The request is sent asynchronously and the click returns at once; each
                    // further tap queues another request.
                    requestQueue.add(withdrawRequest);
                }
            }
        });
    }
}
