/*
 * Lets the user change their nickname and preview a new avatar. The nickname field starts from the
 * LoginUser singleton. Save sends an edit request through the shared Volley queue only when the
 * text differs from that value, and on a successful response it updates the singleton and
 * finishes. Changing the avatar opens a JPEG content chooser and shows the chosen image in the
 * circular view.
 */
package com.telrilor.webike.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrilor.webike.R;
import com.telrilor.webike.Utils;
import com.telrilor.webike.model.LoginUser;
import com.telrilor.webike.network.Request.EditUserInfoRequest;
import com.telrilor.webike.network.RequestUtil.WEBikeRequestQueue;
import com.telrilor.webike.ui.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class SettingAccountActivity extends WEBikeBaseActivity {

    private static final String TAG = "SettingAccountActivity";
    /**
     * One request code per platform branch in the chooser click handler; onActivityResult handles
     * both the same way.
     */
    private static final int SELECT_PIC_KITKAT = 0x112;
    private static final int SELECT_PIC = 0x123;

    private Context mContext;
    private ImageView mBackImg;
    private RelativeLayout mChangeAvatarLayout;
    private CircleImageView mAvatarImg;
    private EditText mNicknameEt;
    private Button mSaveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.activity_setting_account);

        initViews();
        initListeners();
    }

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mChangeAvatarLayout = (RelativeLayout) findViewById(R.id.change_avatar_layout);
        mAvatarImg = (CircleImageView) findViewById(R.id.avatar_view);
        mNicknameEt = (EditText) findViewById(R.id.name_et);
        // The Save handler compares the edited text against this same singleton value.
        mNicknameEt.setText(LoginUser.getInstance().getmNickname());
        mSaveBtn = (Button) findViewById(R.id.save_btn);
    }

    private void initListeners() {
        mChangeAvatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/jpeg");

                // Both branches start the same intent; only the request code differs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    startActivityForResult(intent, SELECT_PIC_KITKAT);
                } else {
                    startActivityForResult(intent, SELECT_PIC);
                }
            }
        });

        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When Utils.isNull flags the field, a prompt is shown and no request is made.
                if (Utils.isNull(mNicknameEt)) {
                    Utils.showTost("请输入昵称");
                } else {
                    final String editStr = mNicknameEt.getText().toString();
                    // An unchanged nickname sends nothing, and the screen stays open.
                    if (!LoginUser.getInstance().getmNickname().equals(editStr)) {
                        // The avatar field is always the fixed string below; the image picked in
                        // this screen is only shown in the view and is not sent.
                        EditUserInfoRequest editUserInfoRequest = new EditUserInfoRequest
                                .Builder()
                                .setAvatar("default/avatar.png")
                                .setNickname(editStr)
                                .setErrorListener(new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        // On failure the error text is shown, the screen stays
                                        // open and the stored nickname is left unchanged.
                                        Utils.showTost(volleyError.toString());
                                    }
                                })
                                .setListener(new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        Utils.showTost("修改成功");
                                        // The singleton changes only after the server accepts the
                                        // edit, so it never holds a name that the request did not
                                        // save.
                                        LoginUser.getInstance().setmNickname(editStr);
                                        finish();
                                    }
                                })
                                .build();

                        RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
                        requestQueue.add(editUserInfoRequest);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Both request codes share one branch, and a result other than OK does nothing.
        switch (requestCode) {
            case SELECT_PIC:
            case SELECT_PIC_KITKAT:
                if (resultCode == RESULT_OK) {
                    Uri imageFileUri = intent.getData();
                    // Picasso loads the returned content URI asynchronously into the avatar view;
                    // the image is displayed only.
                    Picasso.with(mContext)
                            .load(imageFileUri)
                            .into(mAvatarImg);
                }
                break;
        }
    }
}
