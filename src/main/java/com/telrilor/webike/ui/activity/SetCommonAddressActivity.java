/*
 * Lets the user search for a place and returns it to the caller as a CommonAddress. Typing or
 * pressing send starts an asynchronous input-tips query for the current city, and onGetInputtips
 * replaces the contents of the list that the adapter shows. Tapping a tip that has coordinates
 * copies its name, address and point into a CommonAddress. That address is returned with RESULT_OK
 * under the SetCommonAddressSearch key, and the activity finishes. Back finishes without setting a
 * result.
 */
package com.telrilor.webike.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.telrilor.webike.Constants;
import com.telrilor.webike.R;
import com.telrilor.webike.Utils;
import com.telrilor.webike.model.CommonAddress;
import com.telrilor.webike.ui.adapter.SearchAddressAdapter;

import java.util.ArrayList;
import java.util.List;

public class SetCommonAddressActivity extends WEBikeBaseActivity implements Inputtips.InputtipsListener {

    private static final String TAG = "SetCommonAddressActivit";

    /**
     * Must equal the key SearchDestinationActivity reads in onActivityResult; the address travels
     * under it as a Serializable.
     */
    private static final String SET_COMMON_ADDRESS_SEARCH = "SetCommonAddressSearch";

    private Context mContext;

    private TextView mBackTv;

    private EditText mSearchEt;
    private ListView mSearchResultLv;
    private ImageView mClearImg;

    private SearchAddressAdapter mSearchAdapter;
    /**
     * The adapter holds this same list object: onGetInputtips fills it in place and the click
     * handler indexes it by row.
     */
    private List<Tip> mSearchResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.activity_set_common_address);

        initViews();
        initListeners();
    }

    private void initViews() {
        mBackTv = (TextView) findViewById(R.id.cancel_btn);
        mSearchEt = (EditText) findViewById(R.id.search_et);
        mSearchResultLv = (ListView) findViewById(R.id.search_result_lv);
        mSearchAdapter = new SearchAddressAdapter(mContext, mSearchResults);
        mSearchResultLv.setAdapter(mSearchAdapter);

        mClearImg = (ImageView) findViewById(R.id.clear_img);
    }

    private void initListeners() {
        // Typing and the send/Enter path below both query suggestions in the current city.
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sends a new request. A box holding only spaces counts as empty: it
                // hides the clear button, sends no query and leaves the old suggestions in place.
                String newText = s.toString().trim();

                if (newText.length() > 0) {
                    mClearImg.setVisibility(View.VISIBLE);
                    InputtipsQuery inputquery = new InputtipsQuery(newText, Constants.CURRENT_CITY_NAME);
                    Inputtips inputTips = new Inputtips(SetCommonAddressActivity.this, inputquery);
                    inputTips.setInputtipsListener(SetCommonAddressActivity.this);
                    inputTips.requestInputtipsAsyn();
                } else {
                    mClearImg.setVisibility(View.INVISIBLE);
                }
            }
        });

        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Keyboard send or hardware Enter hides the keyboard and repeats the query for the
                // current text; returning true marks the event as handled.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);

                    String newText = mSearchEt.getText().toString().trim();

                    if (newText.length() > 0) {
                        mClearImg.setVisibility(View.VISIBLE);

                        InputtipsQuery inputquery = new InputtipsQuery(newText, Constants.CURRENT_CITY_NAME);
                        Inputtips inputTips = new Inputtips(SetCommonAddressActivity.this, inputquery);
                        inputTips.setInputtipsListener(SetCommonAddressActivity.this);
                        inputTips.requestInputtipsAsyn();
                    } else {
                        mClearImg.setVisibility(View.INVISIBLE);
                    }

                    return true;
                }

                return false;
            }
        });

        mSearchResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tip name becomes the building name and the tip address the street name. A
                // tip with no point, such as a category, is not a place and is ignored.
                Tip tip = mSearchResults.get(position);
                if (tip.getPoint() == null) {
                    return;
                }
                // The coordinates are copied from the tip's point, which the check above has made
                // sure is non-null.
                CommonAddress commonAddress = new CommonAddress();
                commonAddress.setBuildingName(tip.getName());
                commonAddress.setStreetName(tip.getAddress());
                commonAddress.setLatitude(tip.getPoint().getLatitude());
                commonAddress.setLongitude(tip.getPoint().getLongitude());

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable(SET_COMMON_ADDRESS_SEARCH, commonAddress);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        mClearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the box also triggers afterTextChanged, which sends no query for empty
                // text.
                mSearchEt.setText("");
                mClearImg.setVisibility(View.INVISIBLE);
            }
        });

        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the caller gets no RESULT_OK and leaves its slot
                // unchanged.
                finish();
            }
        });
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // Only the code that the comment marks as a correct return replaces the suggestions. Any
        // other code shows a toast with the number and keeps the old list.
        if (rCode == 1000) {// 正确返回
            mSearchResults.clear();
            mSearchResults.addAll(tipList);
            mSearchAdapter.notifyDataSetChanged();
        } else {
            Utils.showTost("搜索失败， Error_code:" + rCode);
        }
    }
}
