/*
 * App-specific helpers around the logged-in user.
 */
package com.dalviza.Util;

import android.content.Context;
import android.widget.ImageView;

import com.dalviza.Util.data.PrefUtil;
import com.dalviza.model.User;

import io.realm.Realm;

public class ProjcetUtil {

    /**
     * The Realm User whose no equals the KEY_USER_ID preference, or null when none matches.
     */
    public static User getUser(Context context) {
        String userNo = PrefUtil.getPrefData(context, PrefUtil.KEY_USER_ID, "-1");
        Realm realm = Realm.getDefaultInstance();
        return realm.where(User.class).equalTo("no", Integer.parseInt(userNo)).findFirst();
    }

    /**
     * Shows the portrait image file at path in imageView.
     */
    public static void setPortrait(ImageView imageView, String path, Context context) {
        Util.setPic(path, imageView, context);
    }
}
