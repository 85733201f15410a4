/*
 * Shows a bottom-anchored share panel over a given parent view and carries out the option the user
 * taps: a WeChat chat message, an SMS draft, a clipboard copy, or opening VisitCodeActivity with
 * the share URL. The constructor registers the WeChat API object and then builds the panel, so a
 * later show() only animates and displays it. Every option reads its fields from the ShareData
 * given at construction, and each handled click dismisses the panel after its action runs.
 */
package com.sydanix.icommunity.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.ShareData;
import com.sydanix.icommunity.ui.mine.relation.VisitCodeActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 分享弹窗：微信、短信、复制到剪贴板以及条形码
 */
public class ThirdSharePopupWindow extends PopupWindow implements View.OnClickListener
{
    private Context mContext;
    private View parentView;
    private View view;

    private TextView smsTV;
    private TextView wechatTV;
    private TextView copyTV;
    private TextView codeTV;
    private IWXAPI wxapi;

    private RelativeLayout showLL;
    private LinearLayout disLL;
    private Animation inAni;

    /**
     * Built once in initView and reused; each barcode click writes the current URL into its "url"
     * extra before starting it.
     */
    private Intent turnToCode;

    private ShareData mShareData;

    public static final String MSG_TYPE_TEXT = "text";
    public static final String MSG_TYPE_WEBPAGE = "webpage";


    public ThirdSharePopupWindow(Context mContext, View parentView, ShareData shareData)
    {
        this.mContext = mContext;
        this.parentView = parentView;
        this.mShareData = shareData;
        // Created before initView so the WeChat handle is ready before any share button can be
        // clicked.
        wxapi = WXAPIFactory.createWXAPI(parentView.getContext(), "YOUR_WECHAT_APP_ID");
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
        initView();
    }

    private void initView()
    {
        view = View.inflate(mContext, R.layout.pop_win_share, null);
        turnToCode = new Intent(mContext, VisitCodeActivity.class);
        // The flag lets startActivity work even when mContext is not an Activity, such as an
        // application context.
        turnToCode.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        disLL = (LinearLayout) view.findViewById(R.id.ll_vistor_dis);
        // Any touch on this area closes the panel; returning false leaves the event unconsumed.
        disLL.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                dismiss();
                return false;
            }
        });
        showLL = (RelativeLayout) view.findViewById(R.id.rl_visitor_show);
        // 加载动画
        inAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_bottom_in);
        // 设置PopupWindow的高宽
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置PopupWindow可获取焦点
        this.setFocusable(true);
        // Together with focusable, this lets touches outside the content and the back key dismiss
        // the popup.
        this.setOutsideTouchable(true);
        this.setContentView(view);
        // 更新状态
        this.update();
        wechatTV = (TextView) view.findViewById(R.id.tv_share_wechat);
        // This view starts the SMS flow in onClick, despite the id it is bound to.
        smsTV = (TextView) view.findViewById(R.id.tv_share_qq);
        copyTV = (TextView) view.findViewById(R.id.tv_share_copy);
        codeTV = (TextView) view.findViewById(R.id.tv_share_barcode);

        codeTV.setOnClickListener(this);
        wechatTV.setOnClickListener(this);
        smsTV.setOnClickListener(this);
        copyTV.setOnClickListener(this);
    }

    public void show()
    {
        // The slide-in animation starts on the inner layout just before the window is shown, so
        // the content enters from the bottom while the full-screen window appears.
        showLL.startAnimation(inAni);
        super.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    private String buildTransaction(final String type)
    {
        // The ternary covers the whole expression: null gives the bare millisecond time, otherwise
        // the type is prefixed, e.g. "text" with time 12345 gives "text12345", a unique id for
        // each request.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    private void doWeChatShare()
    {
        String type = mShareData.getMsgType();
        // A null message type is treated as text; a type other than "text" or "webpage" sends
        // nothing.
        if (type == null || MSG_TYPE_TEXT.equals(type))
        {
            WXTextObject textObj = new WXTextObject();
            textObj.text = mShareData.getContent();

            WXMediaMessage msg = new WXMediaMessage();
            msg.title = mShareData.getTitle();
            msg.mediaObject = textObj;
            msg.description = mShareData.getDescription();

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction(MSG_TYPE_TEXT);
            req.message = msg;
            // Both branches target a single chat session rather than the moments feed or
            // favourites.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxapi.sendReq(req);
        }
        else if (MSG_TYPE_WEBPAGE.equals(type))
        {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = mShareData.getUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = mShareData.getTitle();
            msg.description = mShareData.getDescription();

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction(MSG_TYPE_WEBPAGE);
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxapi.sendReq(req);
        }
    }

    private void sendSMS()
    {
        // The smsto: scheme with ACTION_SENDTO opens an SMS app with the recipient filled in; the
        // "sms_body" extra pre-fills the message text.
        Uri smsToUri = Uri.parse("smsto:" + mShareData.getPhone());
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", mShareData.getContent());
        parentView.getContext().startActivity(intent);
    }


    /**
     * The android.content ClipboardManager text API is deprecated but still sets plain text.
     */
    @SuppressWarnings("deprecation")
    private void doCopy()
    {
        ClipboardManager cmb = (ClipboardManager) parentView.getContext().getSystemService(
                Context.CLIPBOARD_SERVICE);
        cmb.setText(mShareData.getContent());
        ToastUtil.toast(parentView.getContext(), "内容已复制到剪贴板");
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_share_barcode:
                turnToCode.putExtra("url", mShareData.getUrl());
                mContext.startActivity(turnToCode);
                dismiss();
                break;
            case R.id.tv_share_wechat:
                doWeChatShare();
                dismiss();
                break;
            case R.id.tv_share_qq:
                sendSMS();
                dismiss();
                break;
            case R.id.tv_share_copy:
                doCopy();
                dismiss();
                break;
            default:
                break;
        }

    }
}
