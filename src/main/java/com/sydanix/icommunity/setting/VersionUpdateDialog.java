/*
 * Asks the user whether to update and hands off to VersionDownDialog on confirm. The update
 * becomes forced when the installed version code is below the version info's forceUpdate value.
 * Both dialogs share the same force flag, and in forced mode the decline button exits the app
 * instead of just closing.
 */
package com.sydanix.icommunity.setting;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.VersionInfo;
import com.sydanix.icommunity.util.Util;

public class VersionUpdateDialog extends Dialog {
    private TextView mVersionTv;
    private TextView mInfoTv;
    private TextView mConfirmView;
    private TextView mCancelView;
    private VersionInfo mVersionInfo;
    private VersionDownDialog mVersionDownDialog;
    private boolean force;
    private Context mContext;

    /**
     * The text fields stay empty until setVersionInfo is called after construction.
     */
    public VersionUpdateDialog(Context context, VersionInfo versionInfo) {
        super(context);
        this.mVersionInfo = versionInfo;
        this.mContext = context;
        initViews();
    }

    /**
     * A non-empty forceUpdate must parse as an integer, or Integer.valueOf throws
     * NumberFormatException. For example, installed code 12 and forceUpdate "15" give force =
     * true. The download dialog is created here with that flag, ahead of any confirmation.
     */
    public void initViews() {
        if (!TextUtils.isEmpty(mVersionInfo.getForceUpdate())) {
            force = Util.getVersionCode(mContext) < Integer.valueOf(mVersionInfo.getForceUpdate());
        } else {
            force = false;
        }
        mVersionDownDialog = new VersionDownDialog(getContext(), mVersionInfo, force);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_version_update);
        mVersionTv = (TextView) findViewById(R.id.version_tv);
        mInfoTv = (TextView) findViewById(R.id.info_tv);
        mInfoTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        mCancelView = (TextView) findViewById(R.id.btn_cancel);
        mConfirmView = (TextView) findViewById(R.id.btn_confirm);
        // Confirm closes this dialog and then shows the download dialog, whose onShow listener
        // starts the download.
        mConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VersionUpdateDialog.this.dismiss();
                mVersionDownDialog.show();
            }
        });
        if (force) {
            setCanceledOnTouchOutside(false);
            mCancelView.setText("退出");
            mCancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ICApp) mContext.getApplicationContext()).exitApp();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        } else {
            setCanceledOnTouchOutside(true);
            mCancelView.setText("以后再说");
            mCancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VersionUpdateDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Fills in the version name and release notes from the argument, not from mVersionInfo. It
     * depends on initViews having already bound the views.
     */
    public void setVersionInfo(VersionInfo versionInfo) {
        mVersionTv.setText(getContext().getString(R.string.last_version, versionInfo.getVersionName()));
        mInfoTv.setText(versionInfo.getInfo());
    }
}
