/*
 * Supplies an otherwise blank page for the scan entry: it only inflates the scanner layout, and
 * its onViewCreated adds nothing beyond the superclass call.
 */
package com.sydanix.icommunity.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydanix.icommunity.R;

/**
 * 扫一扫空白的Fragment
 */
public class ScannerShadowFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scanner,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
