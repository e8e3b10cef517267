/*
 * Lets the user pick a start point or a destination and hands it back to the caller with
 * RESULT_OK, as a MapPosition under the SearchResult extra. Text in the search box starts an
 * asynchronous input-tips query for the current city. onGetInputtips refills the shared list that
 * the adapter shows, and tapping a tip that has coordinates returns it. The two stored common
 * addresses can be returned directly; if a slot is empty, tapping it launches
 * SetCommonAddressActivity, and onActivityResult saves what that screen returns. Every return path
 * writes into the single mSearchPosition object before the activity finishes.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.telrilor.webike.Constants;
import com.telrilor.webike.R;
import com.telrilor.webike.UserPreferences;
import com.telrilor.webike.Utils;
import com.telrilor.webike.model.CommonAddress;
import com.telrilor.webike.model.MapPosition;
import com.telrilor.webike.ui.adapter.SearchAddressAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own text watcher, input-tips listener and geocode listener, so query results for
 * this screen arrive on the methods below.
 */
public class SearchDestinationActivity extends WEBikeBaseActivity implements TextWatcher, Inputtips.InputtipsListener, GeocodeSearch.OnGeocodeSearchListener {

    private static final String TAG = "SearchDestinationActivi";
    /**
     * Intent extra key for the search mode; initViews compares its value with SEARCH_START to
     * choose the hint.
     */
    private static final String SEARCH_TYPE = "SearchType";
    private static final String SEARCH_START = "SearchStart";
    private static final String SEARCH_DESTINATION = "SearchDestination";

    /**
     * Request codes for the two common-address slots; they only need to differ so onActivityResult
     * can tell which slot a returned address belongs to.
     */
    private static final int SET_FIRST_COMMON_ADDRESS = 0x241;
    private static final int SET_SECOND_COMMON_ADDRESS = 0x22;

    private Context mContext;
    private EditText mSearchEt;         // 搜索框
    private TextView mCancelTv;        // 取消
    private ImageView mClearImg;
    private TextView mBackTv;
    private RelativeLayout mFirstCommonAddressLayout;
    private RelativeLayout mSecondCommonAddressLayout;

    /**
     * Overwritten in onCreate from the launching intent, and initViews calls equals on it, so the
     * intent must carry the SearchType extra.
     */
    private String mCurrentSearchType = SEARCH_START;

    private TextView mFirstBuildingTv;
    private TextView mFirstStreetTv;
    private TextView mSecondBuildingTv;
    private TextView mSecondStreetTv;

    private GeocodeSearch geocoderSearch;

    private ListView mSearchResultLv;
    private SearchAddressAdapter mSearchAdapter;
    /**
     * The same list object is held by mSearchAdapter. onGetInputtips changes it in place and the
     * item click handler indexes it, so it must not be replaced with a new list.
     */
    private List<Tip> mSearchResults = new ArrayList<>();

    private static final String SEARCH_RESULT = "SearchResult";
    /**
     * Must match the key SetCommonAddressActivity uses when it returns a CommonAddress;
     * onActivityResult reads the address under it.
     */
    private static final String SET_COMMON_ADDRESS_SEARCH = "SetCommonAddressSearch";
    /**
     * Reused for every result: each return path overwrites this one object's fields and then
     * parcels it.
     */
    private MapPosition mSearchPosition = new MapPosition("", 0.0, 0.0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.activity_search_destination);

        // Read before initViews because the hint chosen there depends on it.
        mCurrentSearchType = getIntent().getStringExtra(SEARCH_TYPE);

        initViews();
        initListeners();
    }

    private void initViews() {
        mBackTv = (TextView) findViewById(R.id.cancel_btn);
        mSearchEt = (EditText) findViewById(R.id.search_et);
        mCancelTv = (TextView) findViewById(R.id.cancel_btn);
        mClearImg = (ImageView) findViewById(R.id.clear_img);

        mFirstBuildingTv = (TextView) findViewById(R.id.building_tv_fir);
        mFirstStreetTv = (TextView) findViewById(R.id.street_tv_fir);
        mSecondBuildingTv = (TextView) findViewById(R.id.building_tv_sed);
        mSecondStreetTv = (TextView) findViewById(R.id.street_tv_sed);

        // 加载常用地址
        if (UserPreferences.FirstCommonAddress.getAddress() != null) {
            CommonAddress commonAddress = UserPreferences.FirstCommonAddress.getAddress();
            mFirstBuildingTv.setText(commonAddress.getBuildingName());
            mFirstStreetTv.setText(commonAddress.getStreetName());
        }
        if (UserPreferences.SecondCommonAddress.getAddress() != null) {
            CommonAddress commonAddress = UserPreferences.SecondCommonAddress.getAddress();
            mSecondBuildingTv.setText(commonAddress.getBuildingName());
            mSecondStreetTv.setText(commonAddress.getStreetName());
        }

        // Any value other than SearchStart, SearchDestination included, gets the destination hint.
        if (mCurrentSearchType.equals(SEARCH_START)) {
            mSearchEt.setHint("您从哪里上车？");
        } else {
            mSearchEt.setHint("您要去哪儿?");
        }

        mSearchResultLv = (ListView) findViewById(R.id.search_result_lv);
        mSearchAdapter = new SearchAddressAdapter(mContext, mSearchResults);
        mSearchResultLv.setAdapter(mSearchAdapter);

        mFirstCommonAddressLayout = (RelativeLayout) findViewById(R.id.first_common_address);
        mSecondCommonAddressLayout = (RelativeLayout) findViewById(R.id.second_common_address);
    }

    private void initListeners() {
        mSearchEt.addTextChangedListener(this);

        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard's send action or on a hardware Enter. It sends the same
                // query afterTextChanged already sent for this text, so pressing send repeats the
                // latest lookup; returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);

                    // Trimming makes a box holding only spaces count as empty, which hides the
                    // clear button and sends no query.
                    String newText = mSearchEt.getText().toString().trim();

                    if (newText.length() > 0) {
                        mClearImg.setVisibility(View.VISIBLE);

                        // Suggestions are limited to the city in Constants.CURRENT_CITY_NAME, and
                        // the reply arrives on onGetInputtips.
                        InputtipsQuery inputquery = new InputtipsQuery(newText, Constants.CURRENT_CITY_NAME);
                        Inputtips inputTips = new Inputtips(SearchDestinationActivity.this, inputquery);
                        inputTips.setInputtipsListener(SearchDestinationActivity.this);
                        inputTips.requestInputtipsAsyn();
                    } else {
                        mClearImg.setVisibility(View.INVISIBLE);
                    }

                    return true;
                }

                return false;
            }
        });

        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mClearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEt.setText("");
            }
        });

        mSearchResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mSearchResults, which is also the adapter's list, so the row
                // and the tip stay in step. A tip with no point, such as a category, is not a place
                // and is ignored.
                if (mSearchResults.get(position).getPoint() == null) {
                    return;
                }
                // The returned name is the tip's name and the coordinates come from its point,
                // which the check above has made sure is non-null.
                mSearchPosition.setAddressName(mSearchResults.get(position).getName());
                mSearchPosition.setLatitude(mSearchResults.get(position).getPoint().getLatitude());
                mSearchPosition.setLongitude(mSearchResults.get(position).getPoint().getLongitude());

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable(SEARCH_RESULT, mSearchPosition);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // Queried only from getLatlon, whose replies arrive on onGeocodeSearched.
        geocoderSearch = new GeocodeSearch(mContext);
        geocoderSearch.setOnGeocodeSearchListener(this);

        mFirstCommonAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no address stored, the tap opens SetCommonAddressActivity and
                // onActivityResult saves the pick. With one stored, its building name and
                // coordinates are returned at once and its street name is not passed on.
                if (UserPreferences.FirstCommonAddress.getAddress() == null) {
                    Intent intent = new Intent(SearchDestinationActivity.this, SetCommonAddressActivity.class);
                    startActivityForResult(intent, SET_FIRST_COMMON_ADDRESS);
                } else {
                    CommonAddress commonAddress = UserPreferences.FirstCommonAddress.getAddress();
                    mSearchPosition.setAddressName(commonAddress.getBuildingName());
                    mSearchPosition.setLatitude(commonAddress.getLatitude());
                    mSearchPosition.setLongitude(commonAddress.getLongitude());

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(SEARCH_RESULT, mSearchPosition);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Same flow as the first slot, using the second stored address and
        // SET_SECOND_COMMON_ADDRESS.
        mSecondCommonAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserPreferences.SecondCommonAddress.getAddress() == null) {
                    Intent intent = new Intent(SearchDestinationActivity.this, SetCommonAddressActivity.class);
                    startActivityForResult(intent, SET_SECOND_COMMON_ADDRESS);
                } else {
                    CommonAddress commonAddress = UserPreferences.SecondCommonAddress.getAddress();
                    mSearchPosition.setAddressName(commonAddress.getBuildingName());
                    mSearchPosition.setLatitude(commonAddress.getLatitude());
                    mSearchPosition.setLongitude(commonAddress.getLongitude());

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(SEARCH_RESULT, mSearchPosition);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Setting a click listener again replaces the one set earlier, so this handler is the one
        // in effect. Emptying the box also runs afterTextChanged, which sends no query for empty
        // text; the suggestion list is left as it was.
        mClearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEt.setText("");
                mClearImg.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * ----------------------------------------------------------------------
     * 输入监听
     * ----------------------------------------------------------------------
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit, so each keystroke starts its own asynchronous request, and the reply
        // that arrives last decides what the list shows.
        String newText = s.toString().trim();

        if (newText.length() > 0) {
            mClearImg.setVisibility(View.VISIBLE);

            InputtipsQuery inputquery = new InputtipsQuery(newText, Constants.CURRENT_CITY_NAME);
            Inputtips inputTips = new Inputtips(SearchDestinationActivity.this, inputquery);
            inputTips.setInputtipsListener(SearchDestinationActivity.this);
            inputTips.requestInputtipsAsyn();
        } else {
            // The previous suggestions stay in the list when the box becomes empty.
            mClearImg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // Only the code that the comment marks as a correct return updates the list. clear plus
        // addAll replaces the contents in place, so the adapter keeps showing the same list
        // object; any other code shows a toast with the number and leaves the old suggestions.
        if (rCode == 1000) {// 正确返回
            mSearchResults.clear();
            mSearchResults.addAll(tipList);
            mSearchAdapter.notifyDataSetChanged();
        } else {
            Utils.showTost("搜索失败， Error_code:" + rCode);
        }
    }

    /**
     * Geocodes free text in the city given as the second argument rather than
     * Constants.CURRENT_CITY_NAME; the answer arrives on onGeocodeSearched.
     */
    public void getLatlon(final String address) {
        GeocodeQuery query = new GeocodeQuery(address, "深圳");// 第一个参数表示地址，第二个参数表示查询城市
        geocoderSearch.getFromLocationNameAsyn(query);// 异步解析
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        if (rCode == 1000) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {

                // Only the first match is used. It sets the coordinates but keeps whatever address
                // name mSearchPosition already holds, which is empty if nothing was picked before.
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                LatLonPoint addressLatLonPoint = address.getLatLonPoint();

                mSearchPosition.setLatitude(addressLatLonPoint.getLatitude());
                mSearchPosition.setLongitude(addressLatLonPoint.getLongitude());

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable(SEARCH_RESULT, mSearchPosition);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                // A successful call with no matches shows a toast and keeps the activity open.
                Utils.showTost("no_result");
            }
        } else {
            Utils.showTost("Error_code:" + rCode);
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the setter is cancelled, the slot stays as it was. On success the address is read
        // under the same key the setter wrote, stored through UserPreferences so the next tap on
        // the slot returns it, and shown at once; it is not returned to this screen's caller until
        // the slot is tapped.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SET_FIRST_COMMON_ADDRESS) {
                CommonAddress commonAddress = (CommonAddress) data.getExtras().getSerializable(SET_COMMON_ADDRESS_SEARCH);
                UserPreferences.FirstCommonAddress.setAddress(commonAddress);
                mFirstBuildingTv.setText(commonAddress.getBuildingName());
                mFirstStreetTv.setText(commonAddress.getStreetName());
            } else if (requestCode == SET_SECOND_COMMON_ADDRESS) {
                CommonAddress commonAddress = (CommonAddress) data.getExtras().getSerializable(SET_COMMON_ADDRESS_SEARCH);
                UserPreferences.SecondCommonAddress.setAddress(commonAddress);
                mSecondBuildingTv.setText(commonAddress.getBuildingName());
                mSecondStreetTv.setText(commonAddress.getStreetName());
            }
        }
    }
}
