/*
 * Shows a pickup QR code for an order and waits on a socket for the order to be confirmed. The
 * code is built once, on the first window-focus change: the "orderId" extra is wrapped as
 * "{QH:...}", DES3-encoded and drawn at the image view's measured height. A SocketClient created
 * in initView delivers DES3-encoded JSON to the refresher handler on the main thread. A status of
 * 7 or 2 opens the result screen, posts a RefreshOrderEvent and closes this screen. Saving the
 * code to DCIM/Camera first checks storage permissions, then runs on a worker thread that reports
 * back through the saver handler, which dismisses the loading dialog.
 */
package com.sydanix.icommunity.ui.shopping.order;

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
import com.sydanix.icommunity.AppPreference;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.RefreshOrderEvent;
import com.sydanix.icommunity.data.ScanCheckOrder;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.homePage.scanpay.ScanPayResultActivity;
import com.sydanix.icommunity.util.CodeBitmapUtil;
import com.sydanix.icommunity.widget.ManeImageView;
import com.sydanix.icommunity.widget.socket.SocketClient;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectCodeActivity extends BaseActivity {
    /**
     * Built once in initView and reused; deCodeMessage adds its extras just before starting it.
     */
    protected Intent turnToResult;

    /**
     * Stays null until the first focus change, so it also marks whether the code has been
     * generated; onDestroy recycles it only if no save thread is still reading it.
     */
    private Bitmap codeBit;
    private ManeImageView userMIV;
    private TextView nameTV, phoneTV;
    private ImageView codeIV;
    private TextView saveTV;

    /**
     * The most recently started save thread, checked in onDestroy so the bitmap is not recycled
     * while it is being compressed.
     */
    private Thread saveThread;
    /**
     * Message codes sent from the save thread to the saver handler.
     */
    private final int SAVE_SUCC = 0;
    private final int SAVE_FAIL = 1;
    private LoadingDialog loadingDialog;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    /**
     * Key for decoding socket payloads in refresher; the QR content uses a separate literal key.
     */
    protected final String DECODE_KEY = "YOUR_SOCKET_DES3_KEY";

    /**
     * Last order state parsed from a socket message.
     */
    private ScanCheckOrder orderStatus;

    private SocketClient mSocketClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_code3);
        setTitle("取货码");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mSocketClient already exists here because onCreate builds it in initView; this
        // reconnects whenever the screen comes back to the foreground.
        if (!mSocketClient.isConnected()) {
            mSocketClient.connect();
        }
    }

    private void initView() {
        // Socket results for this user are posted to refresher, which handles them on the main
        // thread.
        mSocketClient = new SocketClient(UserInfo.getUserInfo().getUserId(),
                refresher);
        mImageLoader = ImageLoader.getInstance();
        // The avatar falls back to the empty-contact icon for an empty URI or a failed load;
        // RGB_565 drops alpha to save memory, and images are cached in memory and on disk.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_contact)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnFail(R.mipmap.ic_empty_contact)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
        codeIV = (ImageView) findViewById(R.id.iv_visit_code);
        loadingDialog = new LoadingDialog(this);
        saveTV = (TextView) findViewById(R.id.tv_code_save);
        turnToResult = new Intent(CollectCodeActivity.this,
                ScanPayResultActivity.class);
        nameTV = (TextView) findViewById(R.id.tv_user_name);
        nameTV.setText(UserInfo.getUserInfo().getNickname());
        phoneTV = (TextView) findViewById(R.id.tv_user_phone);
        phoneTV.setText(UserInfo.getUserInfo().getUserPhone());
        userMIV = (ManeImageView) findViewById(R.id.miv_user);
        mImageLoader.displayImage(UserInfo.getUserInfo().getIconUrl(),
                userMIV, mImageOptions);

        // 刷新个人信息
        AppPreference.putInt("refresh", 1);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Before layout the view's measured height is 0, so generation waits for window focus. The
        // null check keeps it one-time, so later focus changes such as returning from the
        // permission dialog do not rebuild the code. For orderId "123" the plain text is
        // "{QH:123}" before encoding.
        if (codeBit == null) {
            String str = "{QH:" + getIntent().getStringExtra("orderId") + "}";
            logger.debug("orderId====>"+str);
            try {
                // If encoding throws, the stack trace is printed and the unencoded "{QH:...}" text
                // goes into the QR code.
                str = DES3.encode(str,
                        "YOUR_QRCODE_DES3_KEY");
            } catch (Exception e) {
                e.printStackTrace();
            }
            codeBit = CodeBitmapUtil.createMatrixQRBarCode(str,
                    codeIV.getMeasuredHeight());
            codeIV.setImageBitmap(codeBit);
            // The save listener is attached only after codeBit exists, so a tap can never try to
            // save a null bitmap.
            saveTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkSavePermission();
                }
            });
        }
    }

    /**
     * Builds the same encoded QR content directly with ZXing and writes the result into codeBit
     * and the image view. If DES3 encoding fails, the raw string is encoded instead; a
     * WriterException from ZXing is passed to the caller.
     */
    public void createQRCode(String codeString, int widthAndHeight)
            throws WriterException {
        String encodeStr = codeString;
        try {
            logger.debug("str====>" + codeString);
            encodeStr = DES3.encode(codeString,
                    "YOUR_QRCODE_DES3_KEY");
            logger.debug("encodeStr====>" + encodeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 配置参数
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        // The UTF-8 hint makes any non-ASCII characters in the content encode as UTF-8 bytes.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // 生成二维码
        BitMatrix matrix = new MultiFormatWriter().encode(encodeStr,
                BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight);
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        // Pixels are stored row by row, so module (x, y) lands at y * width + x; for a 200-wide
        // matrix, (3, 2) is index 403.
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                // Set modules become opaque black and clear ones opaque white.
                if (matrix.get(x, y)) {
                    pixels[y * matrixWidth + x] = 0xff000000;
                } else {
                    pixels[y * matrixWidth + x] = 0xffffffff;
                }
            }
        }
        // RGB_565 has no alpha channel, which is enough for a two-colour image.
        codeBit = Bitmap.createBitmap(matrixWidth, matrixHeight,
                Bitmap.Config.RGB_565);
        // 生成二维码图片
        codeBit.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth,
                matrixHeight);
        codeIV.setImageBitmap(codeBit);
    }

    private void checkSavePermission() {
        // 判断系统版本是6.0以上 才申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23, both write and read storage must be granted at runtime; on older
            // versions they are granted at install, so the save starts at once.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadingDialog.show();
                saveToPhotoDir(codeBit);
            } else {
                // Request code 27 is matched in onRequestPermissionsResult, which resumes the save
                // when both are granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 27);
            }
        } else {
            loadingDialog.show();
            saveToPhotoDir(codeBit);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 27) {
            // Checking the length guards against an empty result array, which a cancelled request
            // returns; indices 0 and 1 follow the order in which the permissions were requested.
            if (grantResults.length > 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                loadingDialog.show();
                saveToPhotoDir(codeBit);
            } else {
                ToastUtil.toast(this, "权限被拒绝，无法保存到手机!");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The socket is closed first so it stops delivering results to this finishing screen.
        mSocketClient.disconnect();
        super.onDestroy();
        // If a save is still running, the bitmap is left for the garbage collector rather than
        // recycled under the worker thread.
        if (codeBit != null && !codeBit.isRecycled()
                && (saveThread == null || !saveThread.isAlive())) {
            codeBit.recycle();
        }
    }

    /**
     * Socket结果处理
     */
    private Handler refresher = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only success messages are handled. The payload is turned back into a UTF-8 string
            // and DES3-decoded, and any failure is printed and the message dropped.
            if (msg.what == SocketClient.HANDLE_SUCCESS) {
                String result = (String) msg.obj;
                try {
                    result = DES3.decode(new String(result.getBytes(), "utf-8"),
                            DECODE_KEY);
                    logger.debug(result);
                    deCodeMessage(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // 解析扫码后返回
    private void deCodeMessage(String json) {
        logger.debug(json);
        try {
            orderStatus = JsonUtil.toBean(new JSONObject(json),
                    ScanCheckOrder.class);
            // Only statuses 7 and 2 lead to the success result; any other status keeps the code on
            // screen.
            if (orderStatus.getStatus() == 7
                    || orderStatus.getStatus() == 2) {
                turnToResult.putExtra(CollectCodeActivity.PAY_RESULT,
                        CollectCodeActivity.PAY_RESULT_SUCCESS);
                turnToResult.putExtra("collect", "collect");
                turnToResult.putExtra("order_id", orderStatus.getOrderId());
                startActivity(turnToResult);
                // 发送订单更新通知
                EventBus.getDefault().post(new RefreshOrderEvent());
                // Finishing after starting the result screen means Back does not return to a code
                // that has already been used.
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存到相册
     */
    private void saveToPhotoDir(final Bitmap bmp) {
        Runnable saveRun = new Runnable() {

            @Override
            public void run() {
                // The file name is the current time in milliseconds, e.g.
                // DCIM/Camera/<millis>.jpg, so two saves in the same millisecond would share one
                // file.
                String fileName = Environment
                        .getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM)
                        + "/Camera/" + System.currentTimeMillis() + ".jpg";
                File file = new File(fileName);
                try {
                    if (!file.exists()) {
                        // Missing parent folders are created; if createNewFile then throws, the
                        // IOException path reports SAVE_FAIL.
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    boolean saved;
                    try {
                        // Quality 100 keeps JPEG loss as low as possible. The stream is flushed
                        // only when compression succeeded and is closed in finally either way.
                        saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        if (saved) {
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                    if (!saved) {
                        saver.obtainMessage(SAVE_FAIL).sendToTarget();
                        return;
                    }
                    // A media scan makes the new file show up in gallery apps; success is reported
                    // after it is requested.
                    updateResources(CollectCodeActivity.this, file.getPath());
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
        saveThread = new Thread(saveRun);
        saveThread.start();
    }

    /**
     * Runs on the main looper so the worker thread can update the dialog and toasts through
     * messages.
     */
    private Handler saver = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SAVE_SUCC:
                    loadingDialog.dismiss();
                    ToastUtil.toast(CollectCodeActivity.this, "保存成功！");
                    break;
                case SAVE_FAIL:
                    loadingDialog.dismiss();
                    ToastUtil.toast(CollectCodeActivity.this, "保存失败！");
                    break;
                default:
                    break;
            }
        }
    };

    public static void updateResources(Context context, String path) {
        // Null MIME types and a null callback; the scan runs asynchronously and its result is not
        // observed.
        MediaScannerConnection.scanFile(context, new String[]{path}, null,
                null);
    }

    /**
     * Keys and values for intent extras; PAY_RESULT and PAY_RESULT_SUCCESS are used when
     * deCodeMessage opens the result screen.
     */
    public static final String ORDER_ID = "order_id";
    public static final String PAY_RESULT = "pay_result";
    public static final boolean PAY_RESULT_SUCCESS = true;
    public static final boolean PAY_RESULT_FAIL = false;
    public static final String CODE_URL = "url";
}
