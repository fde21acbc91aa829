/*
 * Shared base for the app's activities: it holds the Realm instance that subclasses open and
 * query, two fixed codes, optional action-bar buttons, a title label and a helper that swaps
 * fragments.
 */
package com.dalviza.activiy;

import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dalviza.Util.CustomLog;
import com.dalviza.Util.view.LockButton;

import io.realm.Realm;

public class RootActivity extends AppCompatActivity {

    public Realm realm;
    public final int GALLERY_IMAGE = 100;
    public final int CAMERA_IMAGE = 200;
    protected LockButton btnActionBarLeft;
    protected LockButton btnActionbarRight;

    TextView lblTitle;

    public void setupActionBar(String title) {

    }

    public LockButton getBtnActionbarRight() {
        return btnActionbarRight;
    }

    public LockButton getBtnActionBarLeft() {
        return btnActionBarLeft;
    }

    public void fragmentReplace(int _frameID, Fragment _Fragment) {
        CustomLog.e("RootActivity > fragmentReplace" + _Fragment.getClass().getName());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment sits in that container and adds the new one; the
        // transaction is not added to the back stack, so Back does not bring the old fragment
        // back.
        transaction.replace(_frameID, _Fragment);
        transaction.commit();
    }

    public void fragmentStackClear() {
    }

    public void fragmentStackPush(int _frameID, Fragment _Fragment) {

    }

    public void fragmentStackPop(int _frameID, Fragment _Fragment) {

    }

    public void settingNaviTitle(String _title) {
        // The call does nothing while lblTitle is null.
        if (lblTitle != null) {
            lblTitle.setText(_title);
        }
    }

    /*
     * 모든 액티비티 종료
     */
    public void allFinishAffinity() {
        // finishAffinity closes this activity and every activity below it in the current task that
        // shares its affinity.
        ActivityCompat.finishAffinity(this);
    }
}
