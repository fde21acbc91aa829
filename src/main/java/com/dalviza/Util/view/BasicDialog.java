package com.dalviza.Util.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalviza.R;

/**
 * 기본 커스텀 Dialog Class<br>
 * Title, Content, LeftButtonText, RightButtonText, 버튼클릭리스너 setting<br>
 * Title과 Content의 나누어져있으며 기본으로 왼쪽에 cancel버튼, 오른쪽에 확인버튼이 위치합니다.<br>
 * 리스너가 없는 버튼은 숨겨집니다.<br>
 * null 값일 경우 그 위치는 비어있습니다.<br>
 */
public class BasicDialog extends Dialog {

    //dialog title
    private TextView mTitleView;
    private TextView mEmail;

    //dialog content(main) text view
    private TextView mContentView;
    private LinearLayout mEmailGroup;
    //dialog title
    private String mTitle;
    //dialog content(main)
    private String mContent;
    //dialog left button text
    private String cancelBtnText;
    //dialog right button Name
    private String okbtnText;
    //left button name text view
    private TextView tvLeftName;
    //rigth button name text view
    private TextView tvRightName;
    //x button
    private ImageButton ibBtnX;
    //left button
    private LinearLayout llBtnLeft;
    //rigth button
    private LinearLayout llBtnRight;
    //left click listener
    private View.OnClickListener mLeftClickListener;
    //rigth click listener
    private View.OnClickListener mRightClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.basic_dialog);

        setLayout();

        setTitle(this.mTitle);
        setContent(this.mContent);
        setLeftButtonText(this.cancelBtnText);
        setRightButtonText(this.okbtnText);
        setClickListener(this.mLeftClickListener, this.mRightClickListener);
    }


    /**
     * 기본 생성자
     *
     * @param context
     */
    public BasicDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }


    /**
     * 하나의 버튼만 가지는 Dialog
     * 매개변수 null 를 주면 그 항목을 비어있음
     * Title과 Button중 하나가 null 이여도 생성자의 null값을 기재하여 보냄.
     *
     * @param context
     * @param title
     * @param content
     * @param okText
     * @param okClick
     */
    public BasicDialog(Context context, String title, String content, String okText, View.OnClickListener okClick) throws Exception {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mTitle = title;
        this.mContent = content;
        this.okbtnText = okText;
        this.mRightClickListener = okClick;
    }

    /**
     * Title, Content 셋팅
     * cancel, ok 왼쪽, 오른쪽 버튼을 가지는 Dialog
     * 매개변수 null 를 주면 그 항목을 비어있음
     * Title과 Button중 하나가 null 이여도 생성자의 null값을 기재하여 보냄.
     */
    public BasicDialog(Context context, String title, String content, String cancelText, View.OnClickListener cancelClick, String okText, View.OnClickListener okClick) throws Exception {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mTitle = title;
        this.mContent = content;
        this.cancelBtnText = cancelText;
        this.okbtnText = okText;
        this.mLeftClickListener = cancelClick;
        this.mRightClickListener = okClick;
    }

    public void setEmail(String str) {
        mEmail.setText(str);
        mEmailGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Title 셋팅
     *
     * @param title
     */
    private void setTitle(String title) {
        mTitleView.setText(title);

    }

    /**
     * Title글자의 색 변경
     *
     * @param color
     */
    public void setTitleColor(int color) {
        mTitleView.setTextColor(color);
    }

    /**
     * Content 셋팅
     *
     * @param content
     */
    private void setContent(String content) {
        mContentView.setText(content);
    }


    /**
     * right button name 셋팅
     *
     * @param text
     */
    private void setRightButtonText(String text) {
        tvRightName.setText(text);
    }

    /**
     * left button name 셋팅
     *
     * @param text
     */
    private void setLeftButtonText(String text) {
        tvLeftName.setText(text);
    }

    /**
     * left, right button click listener
     *
     * @param leftListener
     * @param rightListener
     */
    private void setClickListener(View.OnClickListener leftListener, View.OnClickListener rightListener) {

        if ((leftListener != null) && (rightListener != null)) {
            llBtnLeft.setOnClickListener(leftListener);
            llBtnRight.setOnClickListener(rightListener);
        } else {    // 리스너가 한 개 이거나 없을 경우 한 버튼만 표시
            if ((leftListener == null) && (rightListener != null)) {
                llBtnRight.setOnClickListener(rightListener);
                llBtnLeft.setVisibility(View.GONE);
            } else if ((leftListener != null) && (rightListener == null)) {
                llBtnLeft.setOnClickListener(leftListener);
                llBtnRight.setVisibility(View.GONE);
            } else {
                llBtnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                llBtnLeft.setVisibility(View.GONE);
            }
        }
    }


    /**
     * view set
     */
    private void setLayout() {
        mTitleView = (TextView) findViewById(R.id.basic_dialog_title);
        mContentView = (TextView) findViewById(R.id.basic_dialog_content);
        mEmail = (TextView) findViewById(R.id.basic_dialog_email);
        mEmailGroup = (LinearLayout) findViewById(R.id.basic_dialog_email_group);
        tvLeftName = (TextView) findViewById(R.id.basic_dialog_left_name);
        tvRightName = (TextView) findViewById(R.id.basic_dialog_right_name);
        ibBtnX = (ImageButton) findViewById(R.id.basic_dialog_x);
        llBtnLeft = (LinearLayout) findViewById(R.id.basic_dialog_left);
        llBtnRight = (LinearLayout) findViewById(R.id.basic_dialog_right);

        ibBtnX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

}
