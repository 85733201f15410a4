package com.sydanix.icommunity.ui;

import com.sydanix.icommunity.ui.base.BaseWebActivity;

/**
 * Shows the shop page given by the "jdUrl" extra.
 */
public class TestX5WebActivity extends BaseWebActivity {

	@Override
	protected String getUrl() {
		return getIntent().getStringExtra("jdUrl");
	}
}
