/*
 * Views of one row of the Bluetooth device lists.
 */
package com.dalviza.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class BluetoothHolder {
    public TextView tvName;
    public TextView tvConnectTag;
    public ImageView ivTarget;
}
