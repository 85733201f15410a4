/*
 * Shows the logged-in user's avatar, nickname, phone and number from the locally saved UserInfo,
 * and opens separate edit screens for the icon, nickname and phone. Every edit screen is started
 * with REQUEST_CODE_REFRESH; when one returns RESULT_OK, initData rereads the saved record and
 * redraws all four fields. A receiver registered during setup, restricted by a broadcast
 * permission, updates the binding status label from phone and password extras, and onDestroy
 * unregisters it.
 */
package com.sydanix.icommunity.ui.mine.userInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedActivity;
import com.sydanix.icommunity.util.AuthorizedUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserInfoActivity extends LoggedActivity {

    private static final String BROADCAST_PERMISSION_DISC = "com.sydanix.mobileoffice.permissions.MY_BROADCAST";
	/**
	 * Shared by all three edit screens, so any successful edit triggers the same full reload.
	 */
	private static final int REQUEST_CODE_REFRESH = 1;
	
	private TextView numberTV;
    private LinearLayout iconLL;
    private LinearLayout nicknameLL;
    private LinearLayout phoneLL;
    private CircleImageView iconCIV;
    private TextView nicknameTV;
    private TextView phoneTV;
    private ImageLoader imageLoader;
    private ImageButton backIB;
    private DisplayImageOptions displayImageOptions;
    private UserInfo mUserInfo;
    private LinearLayout bindUULL;
    private TextView bindStatuaTV;
    private MyBroadcastReceiver mReceiver;
    
    private String mUri = "kx://com.sydanix.mobileoffice/sign?type=1";

	@Override
	protected void onLoggedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_info);

        ICApp app = (ICApp) getApplicationContext();
        app.allAct.add(this);
		
		setTitle(R.string.module_user_info);
		
		// The loader must be set before initData, which uses it to draw the avatar.
		this.imageLoader = ImageLoader.getInstance();
		
		this.initView();
		this.initData();
	}
	
	private void initView() {
        // An empty or failing icon URL shows the placeholder contact image; loaded images are
        // cached on disk and drawn as circles by CircleDisplayer.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_contact)
                .showImageOnFail(R.mipmap.ic_empty_contact)
                .cacheOnDisc()
                .displayer(new CircleDisplayer())
                .build();
        
        this.numberTV = (TextView) findViewById(R.id.number_tv);
		this.iconLL = (LinearLayout) findViewById(R.id.icon_ll);
		this.nicknameLL = (LinearLayout) findViewById(R.id.nickname_ll);
		this.phoneLL = (LinearLayout) findViewById(R.id.phone_ll);
		this.iconCIV = (CircleImageView) findViewById(R.id.icon_civ);
		this.nicknameTV = (TextView) findViewById(R.id.nickname_tv);
		this.phoneTV = (TextView) findViewById(R.id.phone_tv);
		this.backIB = (ImageButton) findViewById(R.id.header_left_ib);
		backIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		this.bindStatuaTV = (TextView) findViewById(R.id.bind_statua_tv);
		this.bindUULL = (LinearLayout) findViewById(R.id.bind_uu_ll);
		
		// The receiver is registered during setup, so the unregister in onDestroy always has a
		// matching registration.
		this.initBroadCast();
		
		this.bindUULL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
		
		this.iconLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), EditIconActivity.class);
                startActivityForResult(intent, REQUEST_CODE_REFRESH);
            }
        });
		
		this.nicknameLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), EditNicknameActivity.class);
                startActivityForResult(intent, REQUEST_CODE_REFRESH);
            }
        });
		
		this.phoneLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), EditPhoneActivity.class);
                startActivityForResult(intent, REQUEST_CODE_REFRESH);
            }
        });
		
	}
	
	/**
	 * The record is read again on every call; EditPhoneActivity saves the new record before
	 * returning RESULT_OK, so calling this after a result shows the updated values.
	 */
	private void initData() {
		this.mUserInfo = UserInfo.getUserInfo();
        imageLoader.displayImage(mUserInfo.getIconUrl(), iconCIV, displayImageOptions);
        nicknameTV.setText(mUserInfo.getNickname());
        phoneTV.setText(mUserInfo.getUserPhone());
        numberTV.setText(mUserInfo.getNumber());
	}
	
	private void turnBingUU() {
		try {
			int versionCode = this.getPackageManager().getPackageInfo("com.sydanix.mobileoffice", 0).versionCode;
			
			if (AuthorizedUtils.checkPackInfo(this, "com.sydanix.mobileoffice")) {
				if (versionCode >= 53) {
					Intent mIntent = new Intent();
					mIntent.setData(Uri.parse(mUri));
					mIntent.putExtra("phone", UserInfo.getUserInfo().getUserPhone());
					mIntent.putExtra("type", "1");
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mIntent);
				} else {
					ToastUtil.toast(this, "悠悠办公版本太低，请先升级至最新版本！");
				}
			} else {
				ToastUtil.toast(this, "悠悠办公尚未安装，请先安装！");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void initBroadCast() {
        this.mReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("kx.com.ecan.mobileoffice.sign");
        // Only broadcasters holding the named permission reach the receiver. With a null
        // scheduler, onReceive runs on the main thread and may update views directly.
        registerReceiver(mReceiver, filter, BROADCAST_PERMISSION_DISC, null);
    }
	
	/**
	 * Shows the bound label only when both extras are non-empty; a missing extra comes back null,
	 * which TextUtils.isEmpty treats as empty, so the label reads unbound.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String userPhone = intent.getStringExtra("userPhone");
            String userPassword = intent.getStringExtra("userPassword");
            if (!TextUtils.isEmpty(userPhone) && !TextUtils.isEmpty(userPassword)) {
            	bindStatuaTV.setText("已绑定");
            } else {
            	bindStatuaTV.setText("未绑定");
            }
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver exists only when onLoggedCreate ran.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for the shared code reloads; a cancelled edit leaves the displayed
		// values as they were.
		if (requestCode == REQUEST_CODE_REFRESH && RESULT_OK == resultCode) {
        	this.initData();
        }
	}

}
