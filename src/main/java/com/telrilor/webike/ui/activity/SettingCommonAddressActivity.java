/*
 * Shows and edits two saved common addresses. On creation it binds views, attaches click handlers,
 * then fills each slot from UserPreferences: a stored address shows its building name, otherwise a
 * prompt view appears in its place. Tapping a slot opens SetCommonAddressActivity with a request
 * code naming that slot. onActivityResult then saves the returned address to the matching
 * preference and swaps the prompt for the name.
 */
package com.telrilor.webike.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrilor.webike.R;
import com.telrilor.webike.UserPreferences;
import com.telrilor.webike.model.CommonAddress;

public class SettingCommonAddressActivity extends WEBikeBaseActivity {
	@SuppressWarnings("unused")
	private static final String TAG = "SettingCommonAddressAct";
	private ImageView mBackImg;
	private TextView mFirstCommonAddress;
	private TextView mSetFirstCommonAddress;
	private TextView mSecondCommonAddress;
	private TextView mSetSecondCommonAddress;
	private RelativeLayout mFirstCommonLayout;
	private RelativeLayout mSecondCommonLayout;
	private Context mContext;
	/**
	 * These request codes tell onActivityResult which slot a picked address belongs to, so they
	 * must differ from each other.
	 */
	private static final int SET_FIRST_COMMON_ADDRESS = 577;
	private static final int SET_SECOND_COMMON_ADDRESS = 578;
	
	/**
	 * Extra key under which the returned CommonAddress is read; the picker must store its result
	 * under this same key.
	 */
	private static final String SET_COMMON_ADDRESS_SEARCH = "SetCommonAddressSearch";
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_common_address);
		// Views must be bound first, since the listener and data steps both use these fields and
		// would otherwise hit null.
		initViews();
		initListeners();
		initDatas();
	}

	

	private void initViews() {
		mBackImg = (ImageView) findViewById(R.id.back_img);
		mFirstCommonAddress = (TextView) findViewById(R.id.first_common_address);
		mSetFirstCommonAddress = (TextView) findViewById(R.id.first_set_address);
		mSecondCommonAddress = (TextView) findViewById(R.id.second_common_address);
		mSetSecondCommonAddress = (TextView) findViewById(R.id.second_set_address);
		mFirstCommonLayout = (RelativeLayout) findViewById(R.id.first_layout);
		mSecondCommonLayout = (RelativeLayout) findViewById(R.id.second_layout);
	}
	
	private void initDatas(){
		// A slot counts as set only when its address is non-null and its latitude is not exactly
		// 0, so a saved address at latitude 0 still shows the prompt.
		CommonAddress firstAddress = UserPreferences.FirstCommonAddress.getAddress();
		CommonAddress secondAddress = UserPreferences.SecondCommonAddress.getAddress();
		
		// 修改第一地址显示样式
		if (firstAddress != null && firstAddress.getLatitude() != 0) {
			mFirstCommonAddress.setVisibility(View.VISIBLE);
			mSetFirstCommonAddress.setVisibility(View.GONE);
			mFirstCommonAddress.setText(UserPreferences.FirstCommonAddress.getAddress().getBuildingName());
		} else {
			mFirstCommonAddress.setVisibility(View.GONE);			
			mSetFirstCommonAddress.setVisibility(View.VISIBLE);			
		}
		// 修改第二地址显示样式
		if (secondAddress != null && secondAddress.getLatitude() != 0) {
			mSecondCommonAddress.setVisibility(View.VISIBLE);
			mSetSecondCommonAddress.setVisibility(View.GONE);
			mSecondCommonAddress.setText(UserPreferences.SecondCommonAddress.getAddress().getBuildingName());
		} else {
			mSecondCommonAddress.setVisibility(View.GONE);
			mSetSecondCommonAddress.setVisibility(View.VISIBLE);
		}
		
	}

	private void initListeners() {
		mBackImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the screen without changing either stored address.
				finish();
			}
		});
		mFirstCommonLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingCommonAddressActivity.this , SetCommonAddressActivity.class);
				// The pick returns to onActivityResult tagged with the first slot's code.
				startActivityForResult(intent, SET_FIRST_COMMON_ADDRESS );
			}
		});

		mSecondCommonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingCommonAddressActivity.this , SetCommonAddressActivity.class);
				// Same picker as the first slot; only the request code differs, which routes the
				// result to the second preference.
				startActivityForResult(intent, SET_SECOND_COMMON_ADDRESS );
				
			}
		});
	
	}
	
	@Override
	public void onActivityResult(int requestCode , int resultCode , Intent data)
	{
		// Any result other than RESULT_OK, such as a cancelled pick, leaves both the stored
		// addresses and the views unchanged.
		if(resultCode == RESULT_OK){
			if(requestCode == SET_FIRST_COMMON_ADDRESS){
				CommonAddress commonAddress = (CommonAddress) data.getExtras().getSerializable(SET_COMMON_ADDRESS_SEARCH);
				// The address is saved to preferences before the view changes, so the choice is
				// shown again by initDatas the next time this screen opens.
				UserPreferences.FirstCommonAddress.setAddress(commonAddress);
				mFirstCommonAddress.setVisibility(View.VISIBLE);
				mSetFirstCommonAddress.setVisibility(View.GONE);
				mFirstCommonAddress.setText(commonAddress.getBuildingName());
				
			}else if(requestCode == SET_SECOND_COMMON_ADDRESS){
				CommonAddress commonAddress = (CommonAddress) data.getExtras().getSerializable(SET_COMMON_ADDRESS_SEARCH);
				// Mirrors the first branch, but writes to the second preference and the second
				// slot's views.
				UserPreferences.SecondCommonAddress.setAddress(commonAddress);
				mSecondCommonAddress.setVisibility(View.VISIBLE);
				mSetSecondCommonAddress.setVisibility(View.GONE);
				mSecondCommonAddress.setText(commonAddress.getBuildingName());
				
				
			}
		}
	}

	
}
