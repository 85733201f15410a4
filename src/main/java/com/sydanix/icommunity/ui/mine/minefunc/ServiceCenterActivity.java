/*
 * Service center screen with one call button: tapping the image asks for confirmation in a dialog
 * and, on confirm, calls a fixed number. On creation the activity also adds itself to the allAct
 * list of ICApp.
 */
package com.sydanix.icommunity.ui.mine.minefunc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;

public class ServiceCenterActivity extends BaseActivity {
	private ImageView callIV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_service_center);
		((ICApp) getApplicationContext()).allAct.add(this);
		this.setTitle("服务中心");
		initView();

	}

	/**
	 * Builds a two-button dialog titled with the number. The positive button starts ACTION_CALL
	 * with a tel: URI, which on Android places the call directly and needs the CALL_PHONE
	 * permission; the negative button only cancels the dialog.
	 */
	private void callPhone(final String phone) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(ServiceCenterActivity.this);
		dialog.setTitle("呼叫:" + phone);
		dialog.setPositiveButton("拨打", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phone));
				startActivity(intent);

			}
		});

		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		dialog.show();

	}

	private void initView() {
		callIV = (ImageView)findViewById(R.id.iv_service_call);
		
		callIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		           // The number is fixed here, so changing it means editing this call.
		           callPhone("13900000000");

			}
		});
	}

}
