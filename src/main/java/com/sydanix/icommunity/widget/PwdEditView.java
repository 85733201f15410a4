/*
 * Draws a row of showNum boxes that collect digits from the soft keyboard or from setInputText,
 * and shows a dot or the digit in each filled box. inputList and curInputNum change together on
 * every add and remove path, and each change calls invalidate. onDraw then redraws the frame, the
 * dividers and the filled cells from that state. When all boxes are filled, onDraw joins the
 * digits and passes them once to the completion listener. Deleting a digit or calling resetInput
 * clears completeNotified, so the next full input is reported again.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.sydanix.corelib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**输入密码的编辑框
 */
public class PwdEditView extends TextView {

    /**
     * Holds the canvas of the latest onDraw call and is only used during that call.
     */
    private Canvas curCanvas;

    /** 当前输入值组成的列表 */
    private List<String> inputList = new ArrayList<>();

    /** 单个密码内容宽度 */
    private int singleWidth;

    /** 当前控件的宽度与高度 */
    private int width, height;

    private Paint recPaint = new Paint();

    private Paint linePaint = new Paint();

    private Paint circlePaint = new Paint();

    private Paint textPaint = new Paint();

    /** 密码不可见标志 */
    private final int INPUT_INVISIBLE = 0;

    /** 密码显示可见标志 */
    private final int INPUT_VISIBLE = 1;

    /** 默认密码位数 */
    private final int DEFAULT_NUM = 6;

    /** 支付密码位数 */
    private int showNum = DEFAULT_NUM;

    /** 当前密码控件的显示密码状态 */
    private int showType = INPUT_INVISIBLE;

    /** 当前实时密码位数 */
    private int curInputNum = 0;

    /** Whether the listener has been given the current full input */
    private boolean completeNotified = false;

    /** 支持的数字 */
    private String[] defInput = new String[]{"0","1","2","3","4","5","6","7","8","9"};
    /**
     * A list view over defInput, so contains() accepts only the single-character strings "0" to
     * "9"; a committed "12" or a letter is ignored.
     */
    private List<String> defList = Arrays.asList(defInput);


    public PwdEditView(Context context) {
        super(context);
        init(context,null);
    }

    public PwdEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public PwdEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * 初始化
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        if(attrs != null){
            TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.PwdEditView);

            // The XML attribute overrides the default of 6 boxes. A showType other than 0 or 1
            // matches no case in onDraw, so filled cells draw nothing.
            showNum = attrsArray.getInteger(R.styleable.PwdEditView_showNum,showNum);

            showType = attrsArray.getInteger(R.styleable.PwdEditView_showType,INPUT_INVISIBLE);

            attrsArray.recycle();
        }

        // The background is removed and the cursor hidden, so only the frame, dividers and dots
        // drawn in onDraw are visible.
        setBackground(null);

        setCursorVisible(false);

        //外框
        recPaint.setAntiAlias(true);
        recPaint.setStyle(Paint.Style.STROKE);
        recPaint.setColor(getResources().getColor(com.sydanix.icommunity.R.color.font_color_a8a8a8));
        recPaint.setStrokeWidth(2.0f);

        //线
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(getResources().getColor(com.sydanix.icommunity.R.color.font_color_a8a8a8));

        //密码点 --> 黑色实心圆
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(getResources().getColor(com.sydanix.icommunity.R.color.font_color_222222));

        //显示密码
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getResources().getColor(com.sydanix.icommunity.R.color.font_color_222222));
        textPaint.setTextSize(getResources().getDimensionPixelSize(com.sydanix.icommunity.R.dimen.font_size_15sp));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        curCanvas = canvas;

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        // Integer division: a width of 605 with 6 boxes gives 100 px per cell and leaves 5 px
        // after the last cell.
        singleWidth = width / showNum;

        //控件唯一的大矩形
        RectF rectF = new RectF();
        rectF.left = 0.0f;
        rectF.right = getMeasuredWidth();
        rectF.top = 0.0f;
        rectF.bottom = getMeasuredHeight();
        curCanvas.drawRoundRect(rectF,5f,5f,recPaint);

        //画线
        for (int i = 1; i < showNum; i++) {
            // Draws showNum - 1 dividers at multiples of singleWidth; with 6 boxes of 100 px they
            // fall at x = 100 to 500.
            canvas.drawLine(singleWidth * i,0,singleWidth * i,height,linePaint);
        }

        // With no input, only the frame and dividers are drawn and the listener is never checked.
        if(curInputNum <= showNum && curInputNum > 0){
            switch (showType){
                case INPUT_INVISIBLE:
                    for (int i = 0; i < curInputNum; i++) {
                        // Dot of radius 13 px centred in cell i; with 100 px cells, cell 2 is
                        // centred at x = 250.
                        curCanvas.drawCircle(singleWidth * i + singleWidth / 2 , height / 2 , 13 , circlePaint);
                    }
                    break;
                case INPUT_VISIBLE:
                    for (int i = 0; i < curInputNum; i++) {
                        // The text is shifted 15 px left and 15 px down from the cell centre so
                        // the glyph sits roughly in the middle.
                        curCanvas.drawText(inputList.get(i),singleWidth * i + singleWidth / 2 - 15 , height / 2 + 15 , textPaint);
                    }
                    break;
            }

            // The listener is called from onDraw, but only once per filled input; later redraws
            // are skipped until a digit is removed or the input is reset.
            if(curInputNum == showNum && completeListener != null && !completeNotified){
                completeNotified = true;
                // Joins the digits in input order, e.g. ["1","2","3","4","5","6"] becomes
                // "123456".
                String pwdStr = "";
                for (String s : inputList) {
                    pwdStr += s;
                }
                completeListener.onComplete(pwdStr);
            }
        }

    }

    /**
     * 设置当前控件显示的内容
     * @param input
     */
    public void setInputText(String input){
        // The same rule as commitText: once showNum digits are held, or if the input is not a
        // single digit, nothing changes.
        if(curInputNum < showNum && defList.contains(input.toString())){
            inputList.add(input.toString());
            curInputNum ++;
            invalidate();
        }
    }

    /**
     * 删除当前控件内容的最后一个字符
     */
    public void delInputText(){
        // Resets completeNotified so that filling the last box again reports the new value.
        if(curInputNum > 0){
            completeNotified = false;
            curInputNum --;
            inputList.remove(inputList.size() - 1);
            invalidate();
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        //指定输入法的输入类型为数字
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        // fullEditor is false, so the connection keeps no editable text; digits live only in
        // inputList.
        return new inputConnection(this,false);
    }

    /** inputConnection  当前输入监听器 */
    private class inputConnection extends BaseInputConnection {

        public inputConnection(View targetView, boolean fullEditor) {
            super(targetView, fullEditor);
        }

        //重写BaseInputConnection的手机键盘文本输入方法
        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // Returns true even when the text is rejected, so the keyboard treats every commit as
            // handled.
            if(curInputNum < showNum && defList.contains(text.toString())){
                inputList.add(text.toString());
                curInputNum ++;
                invalidate();
            }
            return true;
        }
    }

    /**
     * 重写手机键盘按键监听
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Each of the two keys removes only the last digit.
        if((keyCode == KeyEvent.KEYCODE_CLEAR || keyCode == KeyEvent.KEYCODE_DEL) && curInputNum > 0){
            completeNotified = false;
            curInputNum --;
            inputList.remove(inputList.size() - 1);
            invalidate();
        }
        // Back is passed on; every other key-up is consumed, including keys that are not handled.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    /**
     * 当前密码输入完成的监听
     */
    public interface onInputCompleteListener{
        void onComplete(String pwd);
    }
    /**
     * With no listener, the fill check in onDraw never sets completeNotified. A listener set
     * later, while the input is full, is called on the next redraw.
     */
    private onInputCompleteListener completeListener;
    public void setOnInputCompleteListener(onInputCompleteListener inputCompleteListener){
        completeListener = inputCompleteListener;
    }

    /**
     * Clears the input and requests a redraw so the cleared digits disappear.
     */
    public void resetInput(){
        curInputNum = 0;
        inputList.clear();
        completeNotified = false;
        invalidate();
    }
}
