/*
 * Shows a QR code for the user's card account and waits on a socket for the server to report that
 * the card was redeemed. The code is drawn in the first onWindowFocusChanged that finds codeBit
 * null, because its size comes from codeIV's measured height, which is only known after layout.
 * SocketClient is created in initView and connected in onResume; it posts messages to the
 * refresher handler, which decodes them with DECODE_KEY and hands them to deCodeMessage, where a
 * matching status opens ScanPayResultActivity and finishes this screen. The save button writes the
 * bitmap to DCIM/Camera on a worker thread, which reports back through the saver handler.
 */
package com.sydanix.icommunity.ui.mine.minefunc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DES3;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.RefreshOrderEvent;
import com.sydanix.icommunity.data.ScanCheckOrder;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.homePage.scanpay.ScanPayResultActivity;
import com.sydanix.icommunity.util.CodeBitmapUtil;
import com.sydanix.icommunity.widget.ManeImageView;
import com.sydanix.icommunity.widget.socket.SocketClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡券码，并通过Socket接收核销结果
 */
public class CardCodeActivity extends BaseActivity {

    /**
     * Extra keys and values put on turnToResult for ScanPayResultActivity.
     */
    public static final String ORDER_ID = "order_id";
    public static final String PAY_RESULT = "pay_result";
    public static final boolean PAY_RESULT_SUCCESS = true;
    public static final boolean PAY_RESULT_FAIL = false;
    public static final String CODE_URL = "url";
    private ManeImageView userMIV;
    private TextView nameTV, phoneTV, saveTV;
    private ImageView codeIV;
    /**
     * Doubles as the drawn-once flag for onWindowFocusChanged and as the image that the save
     * thread compresses; recycled in onDestroy.
     */
    private Bitmap codeBit;
    private ScanCheckOrder orderStatus;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    /**
     * Kept so that onDestroy can avoid recycling codeBit while a save is still writing it.
     */
    private Thread saveThread;
    private LoadingDialog loadingDialog;
    /**
     * Message codes that the save thread sends to saver.
     */
    private final int SAVE_SUCC = 0;
    private final int SAVE_FAIL = 1;
    protected Intent turnToResult;

    /**
     * Socket连接上以后，完成动作以后，接收服务端发送过来的信息
     */
    protected final String DECODE_KEY = "YOUR_SOCKET_DES_KEY";
    /**
     * Runs on the main looper so that deCodeMessage can start activities; only messages whose what
     * equals SocketClient.HANDLE_SUCCESS are handled, and any decode or parse failure is only
     * logged.
     */
    private Handler refresher = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SocketClient.HANDLE_SUCCESS) {
                try {
                    // msg.obj must be a String; it is passed through UTF-8 bytes and then
                    // DES3-decoded with DECODE_KEY into the JSON text that deCodeMessage parses.
                    String result = DES3.decode(new String(((String) msg.obj).getBytes(), "utf-8"), DECODE_KEY);
                    logger.debug(result);
                    deCodeMessage(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private SocketClient mSocketClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_code3);
        setTitle("卡券码");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connects on every resume if the connection is down; onCreate has already run initView,
        // so mSocketClient exists before the first onResume.
        if (!mSocketClient.isConnected()) {
            mSocketClient.connect();
        }
    }

    private void initView() {
        // The client is tied to the current user id and delivers its results to refresher.
        mSocketClient = new SocketClient(UserInfo.getUserInfo().getUserId(), refresher);
        mImageLoader = ImageLoader.getInstance();
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_contact)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_contact)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        codeIV = (ImageView) findViewById(R.id.iv_visit_code);
        loadingDialog = new LoadingDialog(this);
        saveTV = (TextView) findViewById(R.id.tv_code_save);
        turnToResult = new Intent(CardCodeActivity.this, ScanPayResultActivity.class);
        nameTV = (TextView) findViewById(R.id.tv_user_name);
        nameTV.setText(UserInfo.getUserInfo().getNickname());
        phoneTV = (TextView) findViewById(R.id.tv_user_phone);
        phoneTV.setText(UserInfo.getUserInfo().getUserPhone());
        userMIV = (ManeImageView) findViewById(R.id.miv_user);
        mImageLoader.displayImage(UserInfo.getUserInfo().getIconUrl(), userMIV, mImageOptions);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Once codeBit is set, later focus changes do nothing; the save listener is attached only
        // here, so the save button does nothing until a code exists.
        if (codeBit == null) {
            // With a userCardAccountId extra of 123, the content is {KQ:123} before it is encoded.
            String qrContent = "{KQ:" + this.getIntent().getStringExtra("userCardAccountId") + "}";
            logger.debug("orderId====>" + qrContent);
            try {
                qrContent = DES3.encode(qrContent, "YOUR_QRCODE_DES_KEY");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            codeBit = CodeBitmapUtil.createMatrixQRBarCode(qrContent, codeIV.getMeasuredHeight());
            codeIV.setImageBitmap(codeBit);
            saveTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkSavePermission();
                }
            });
        }
    }

    private void checkSavePermission() {
        // From API 23, storage access is granted at run time, so both read and write must be held
        // before saving; older versions grant them at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadingDialog.show();
                saveToPhotoDir(codeBit);
            } else {
                // Request code 0x1b links the user's answer back to onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0x1b);
            }
        } else {
            loadingDialog.show();
            saveToPhotoDir(codeBit);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0x1b) {
            // grantResults is empty when the request was interrupted
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                loadingDialog.show();
                saveToPhotoDir(codeBit);
            } else {
                ToastUtil.toast(CardCodeActivity.this, "权限被拒绝，无法保存到手机!");
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Disconnects the socket before the superclass teardown, while the client is still usable.
        mSocketClient.disconnect();
        super.onDestroy();
        // The bitmap is recycled only when no save thread exists or the last one has finished.
        if (codeBit != null && !codeBit.isRecycled() && (saveThread == null || !saveThread.isAlive())) {
            codeBit.recycle();
        }
    }

    private void deCodeMessage(String result) {
        logger.debug(result);
        try {
            orderStatus = JsonUtil.toBean(new JSONObject(result), ScanCheckOrder.class);
            // Status 7 or 2 counts as redeemed; any other status leaves the code on screen to wait
            // for the next message.
            if (orderStatus.getStatus() == 7 || orderStatus.getStatus() == 2) {
                turnToResult.putExtra(PAY_RESULT, PAY_RESULT_SUCCESS);
                // Carries the literal text cardCode as its value.
                turnToResult.putExtra("cardCode", "cardCode");
                turnToResult.putExtra(ORDER_ID, orderStatus.getOrderId());
                startActivity(turnToResult);
                // Tells EventBus subscribers to reload orders before this screen closes.
                EventBus.getDefault().post(new RefreshOrderEvent());
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Main-looper handler, so the save thread can dismiss the dialog and show a toast; both cases
     * dismiss the dialog that was shown before saveToPhotoDir ran.
     */
    private Handler saver = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SAVE_SUCC:
                    loadingDialog.dismiss();
                    ToastUtil.toast(CardCodeActivity.this, "保存成功！");
                    break;
                case SAVE_FAIL:
                    loadingDialog.dismiss();
                    ToastUtil.toast(CardCodeActivity.this, "保存失败！");
                    break;
            }
        }
    };

    private void saveToPhotoDir(Bitmap image) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String path;
                // Names the file by the current time in milliseconds; a time of 1000 gives
                // DCIM/Camera/1000.jpg under public external storage.
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + System.currentTimeMillis() + ".jpg";
                File qrImg = new File(path);
                FileOutputStream fos;
                try {
                    // Creates the Camera folder and the file if they are absent; an existing file
                    // at the same path is opened and overwritten.
                    if (!qrImg.exists()) {
                        qrImg.getParentFile().mkdirs();
                        qrImg.createNewFile();
                    }
                    fos = new FileOutputStream(qrImg);
                    try {
                        // Quality 100 is the JPEG maximum; a false return is turned into an
                        // IOException so the catch reports failure.
                        if (!image.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                            throw new IOException("JPEG compression failed");
                        }
                        fos.flush();
                    } finally {
                        // The stream is closed even when compression throws.
                        fos.close();
                    }
                    // The media scan runs after the stream is closed, so it sees the complete
                    // file; success is reported only after this call.
                    updateResources(CardCodeActivity.this, qrImg.getPath());
                    saver.obtainMessage(SAVE_SUCC).sendToTarget();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    saver.obtainMessage(SAVE_FAIL).sendToTarget();
                } catch (IOException e) {
                    e.printStackTrace();
                    saver.obtainMessage(SAVE_FAIL).sendToTarget();
                }

            }
        };
        saveThread = new Thread(r);
        saveThread.start();
    }

    /**
     * 更新图库
     */
    public static void updateResources(Context context, String path) {
        // Asks the media scanner to index this one path with no MIME type and no callback, so the
        // saved image appears in the gallery.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

}
