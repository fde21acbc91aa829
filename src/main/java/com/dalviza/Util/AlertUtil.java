/*
 * Shows the app's BasicDialog alerts. The dialog shown last is kept in a static field so the
 * callers' button listeners can dismiss it.
 */
package com.dalviza.Util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dalviza.R;
import com.dalviza.Util.view.BasicDialog;

public class AlertUtil {

    public static BasicDialog dialog;
    public static BasicDialog pictureSelectDialog;

    /**
     * One-button alert; the button runs listener.
     */
    public static BasicDialog showAlert(Context context, String title, String message, String btnText,
                                        View.OnClickListener listener, boolean cancelable) {
        try {
            dialog = new BasicDialog(context, title, message, btnText, listener);
            dialog.setCancelable(cancelable);
            // show() creates the dialog's views, so the caller may set the email or title colour
            // on the returned dialog.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Two-button alert: left button runs leftListener, right button runs rightListener.
     */
    public static BasicDialog showAlert(Context context, String title, String message,
                                        String leftText, View.OnClickListener leftListener,
                                        String rightText, View.OnClickListener rightListener,
                                        boolean cancelable) {
        try {
            dialog = new BasicDialog(context, title, message, leftText, leftListener, rightText, rightListener);
            dialog.setCancelable(cancelable);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Lets the user pick the portrait source: the left button runs galleryListener, the right
     * one cameraListener; both listeners start their own activity for a result.
     */
    public static void showSelectPhoto(Activity activity, View.OnClickListener galleryListener,
                                       View.OnClickListener cameraListener) {
        try {
            pictureSelectDialog = new BasicDialog(activity,
                    activity.getString(R.string.alert_select_photo_title), null,
                    activity.getString(R.string.alert_select_photo_gallery), galleryListener,
                    activity.getString(R.string.alert_select_photo_camera), cameraListener);
            pictureSelectDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
