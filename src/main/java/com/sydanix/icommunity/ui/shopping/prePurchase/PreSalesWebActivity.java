package com.sydanix.icommunity.ui.shopping.prePurchase;

import com.sydanix.icommunity.ui.base.BaseWebActivity;

/**
 * The content page of a pre-sale store advertisement.
 */
public class PreSalesWebActivity extends BaseWebActivity {
}
