/*
 * Views of one row of the login screen's user list.
 */
package com.dalviza.holder;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserItemHolder {
    public TextView tvUserName;
    public CircleImageView circleImageView;
    public TextView tvLastlogin;
    public RelativeLayout btnLogin;
    public LinearLayout btnSelect;
}
