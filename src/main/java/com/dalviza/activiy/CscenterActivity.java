/*
 * Shows a support screen whose warning lines are built at runtime from numbered string resources,
 * and turns taps on its buttons into outside actions: a map view, a web page or a direct phone
 * call. init() runs after the views are bound and may overwrite the three target fields before any
 * click reads them, so its branch decides which destinations every later click uses. The call path
 * first asks for CALL_PHONE through TedPermission and dials only from the grant callback.
 */
package com.dalviza.activiy;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.dalviza.R;
import com.dalviza.Util.Util;

import java.util.ArrayList;

public class CscenterActivity extends RootActivity implements View.OnClickListener {

    private LinearLayout llBack;
    private LinearLayout llCall;
    private RelativeLayout rlHome;
    private LinearLayout llNavi;
    private LinearLayout llWarningGroup;

    /**
     * These three targets are defaults; init() replaces all three in its "ja" branch, which is why
     * they are not final.
     */
    private String hompageUrl = "http://www.company.example/";
    private String telNumber = "tel:000-000-0000";
    private String locationUrl = "https://maps.example/place/company";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cscenter);
        llWarningGroup = findViewById(R.id.cscenter_warning_group);
        llBack = findViewById(R.id.btn_cscenter_back);
        llCall = findViewById(R.id.cscenter_btn_call);
        llNavi = findViewById(R.id.cscenter_btn_navi);
        rlHome = findViewById(R.id.cscenter_btn_home);

        llBack.setOnClickListener(this);
        llCall.setOnClickListener(this);
        llNavi.setOnClickListener(this);
        rlHome.setOnClickListener(this);

        // Called last so that llWarningGroup is already bound; if the layout has no such group,
        // init() adds no lines and leaves the default targets in place.
        init();

    }
    public void init(){
        // The outer if has no braces, so the whole if/else, target overrides included, depends on
        // llWarningGroup being non-null.
        if(llWarningGroup != null)
            if("ja".equals(Util.getSystemLanguage(this))){

                // The upper bound is exclusive, so this loop adds 13 lines, cscenter_warning_line1
                // through cscenter_warning_line13, while the other branch adds 22.
                for(int i = 1; i < 14; i++){
                    TextView colView = new TextView(this);
                    String colString = "cscenter_warning_line" + i;
                    String packName = this.getPackageName();
                    // The string id is looked up by name at runtime in this app's package, so a
                    // numbered string must exist for every line the loop asks for.
                    colView.setText(this.getResources().getIdentifier(colString, "string", packName));
                    colView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    colView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                    llWarningGroup.addView(colView);
                }

                // These are set after the lines are added; the click handlers read the fields
                // later, so they follow the choice made here.
                hompageUrl = "http://www.partner.example";
                telNumber = "tel:00-0000-0000";
                locationUrl = "https://maps.example/place/partner";

            }else{

                for(int i = 1; i < 23; i++){
                    TextView colView = new TextView(this);
                    String colString = "cscenter_warning_line" + i;
                    String packName = this.getPackageName();
                    colView.setText(this.getResources().getIdentifier(colString, "string", packName));
                    colView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    colView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                    llWarningGroup.addView(colView);
                }

            }
    }

    @Override
    public void onClick(View view) {
        // All four views share this listener, so the tap is routed by comparing the clicked view
        // with the stored references.
        if(view == llBack){
            finish();
        }else if(view == llNavi){
            showLocation();
        }else if(view == rlHome){
            gotoHomepage();
        }else if(view == llCall){
            actionCall();
        }
    }

    private void showLocation(){
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse(locationUrl));
        startActivity(intent);
    }

    private void gotoHomepage(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(hompageUrl));
        startActivity(intent);
    }

    private void actionCall(){
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

                // ACTION_CALL places the call at once instead of opening the dialer, which is why
                // this intent is built only inside the grant callback.
                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(telNumber));

                startActivity(i);

            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                // The names of the denied permissions are appended after a line break so the user
                // sees what was refused.
                Toast.makeText(CscenterActivity.this, getString(R.string.ln_cscenter_toast_not_permission) + "\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }

        };

        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setRationaleMessage(getString(R.string.ln_cscenter_alert_need_permission_title))
                .setDeniedMessage(getString(R.string.ln_cscenter_alert_need_permission_desc))
                .setPermissions(Manifest.permission.CALL_PHONE)
                .check();

    }
}
