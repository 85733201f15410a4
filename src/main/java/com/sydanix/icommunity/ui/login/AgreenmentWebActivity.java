package com.sydanix.icommunity.ui.login;

import com.sydanix.icommunity.ui.base.BaseWebActivity;

/**
 * The service agreement and privacy policy pages, shown from their assets.
 */
public class AgreenmentWebActivity extends BaseWebActivity {
}
