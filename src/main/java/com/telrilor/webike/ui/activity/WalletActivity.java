/*
 * Shows the user's balance and offers recharge and withdraw. onCreate registers with EventBus,
 * binds views and fetches the user with a GetUserInfoRequest. The reply is handed to the LoginUser
 * singleton, and the balance shown is read back from there. A RefreshBalanceEvent naming this
 * class repeats the fetch, so other screens can ask for a refresh while the wallet exists.
 */
package com.telrilor.webike.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrilor.webike.EventBus.RefreshBalanceEvent;
import com.telrilor.webike.R;
import com.telrilor.webike.Utils;
import com.telrilor.webike.model.LoginUser;
import com.telrilor.webike.network.Request.GetUserInfoRequest;
import com.telrilor.webike.network.RequestUtil.WEBikeRequestQueue;
import com.telrilor.webike.ui.dialog.RechargeDialog;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's balance as the server has it, with rows to recharge and to withdraw; reloads the
 * balance when a RefreshBalanceEvent names this class.
 */
public class WalletActivity extends WEBikeBaseActivity {
    private static final String TAG = "WalletActivity";

    private Context mContext;

    private ImageView mBackImg;
    private TextView mBalanceTv;
    private TextView mRechargeTv;
    private TextView mWithdrawTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_wallet);
        // Registered from creation until onDestroy, so events arrive even while another screen
        // covers this one.
        EventBus.getDefault().register(this);

        initViews();
        initListeners();
        // Called last, after the views exist, because its reply handler writes mBalanceTv.
        initBalance();
    }

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mBalanceTv = (TextView) findViewById(R.id.balance_tv);
        mRechargeTv = (TextView) findViewById(R.id.recharge_tv);
        mWithdrawTv = (TextView) findViewById(R.id.withdraw_tv);
    }

    private void initListeners() {
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRechargeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recharge dialog opens over this screen; the balance here changes only when a
                // refresh event or a new fetch follows.
                RechargeDialog rechargeDialog = new RechargeDialog(mContext);
                rechargeDialog.show();
            }
        });

        mWithdrawTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WithdrawActivity.class);
                // Withdrawal happens on its own screen; this one stays underneath and keeps its
                // subscription.
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches the user from the server, stores it in LoginUser and shows its balance.
     */
    private void initBalance() {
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
                            // Hands the user object to the shared LoginUser before the balance is
                            // read back from it.
                            LoginUser.getInstance().initFromJSONObject(user);
                            // The balance is read back from LoginUser, and a currency unit is
                            // appended.
                            mBalanceTv.setText(LoginUser.getInstance().getmBalance() + "元");
                        } catch (JSONException e) {
                            Utils.showTost(e.toString());
                        }
                    }
                }).build();

        RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
        requestQueue.add(getUserInfoRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register call in onCreate; otherwise EventBus would
        // keep a reference to the finished activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus calls this method by its name on the main thread, which is what allows
     * it to update views.
     */
    public void onEventMainThread(RefreshBalanceEvent event) {
        // Events carry a class name so only the screen they name reacts.
        if (event.mClassName.equals(WalletActivity.class.getName())) {
            // Starts a new fetch; the text updates when its reply arrives.
            initBalance();
        }
    }
}
