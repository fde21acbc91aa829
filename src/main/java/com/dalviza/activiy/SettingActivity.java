/*
 * Lets the user view and edit the stored profile. init fills the name, age, height, weight, split
 * email fields, portrait and sex buttons from ProjcetUtil.getUser. The register button writes the
 * edited values back in one Realm transaction and then closes the screen. The name appears either
 * as a TextView or as an EditText, chosen by isNameEdit through refreshName, and the sex field is
 * mirrored onto the buttons and portrait border by refreshBtn. Tapping the portrait asks for
 * permissions and then offers the gallery (request 100) or the camera (request 200);
 * onActivityResult puts the chosen file path into portraitPath, which doRegister saves.
 */
package com.dalviza.activiy;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.dalviza.R;
import com.dalviza.Util.AlertUtil;
import com.dalviza.Util.CustomLog;
import com.dalviza.Util.ProjcetUtil;
import com.dalviza.Util.Util;
import com.dalviza.model.User;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Clicks from the portrait, both sex buttons, register and back all come to onClick below, which
 * tells them apart by comparing the view with each field.
 */
public class SettingActivity extends RootActivity  implements View.OnClickListener {

    private ImageButton ibFemale;
    private ImageButton ibMale;
    private RelativeLayout rlRegister;

    private LinearLayout llBack;

    private EditText etName;
    private EditText etHeight;
    private EditText etWeight;
    private EditText etAge;
    private EditText etEmailId;
    private EditText etEmailAddr;
    private TextView tvName;
    private ImageView ivBtnName;

    private CircleImageView circleImageView;
    /**
     * Holds "M" or "F" after a button tap. init overwrites it with the stored value, and
     * doRegister saves whatever it holds at that moment.
     */
    private String sex = "M";
    /**
     * Path of the portrait image. It is set by init from the stored user and by onActivityResult,
     * and doRegister writes it to the user. When it is empty, init draws no portrait.
     */
    private String portraitPath = "";
    private String cameraPath = "";    // the file the camera is asked to write
    /**
     * True while the name EditText is shown in place of the TextView; refreshName reads it to pick
     * which view is visible.
     */
    private boolean isNameEdit = false;
    /**
     * Copied from the stored user in init and stays -1 when no user is found.
     */
    private int userNo=-1;

    /**
     * Request code checked in onRequestPermissionsResult; a result carrying this code opens the
     * camera directly.
     */
    private int MY_PERMISSIONS_REQUEST_CAMERA = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Realm is initialised with this context before getDefaultInstance is called. The instance
        // is used by doRegister and closed in onDestroy.
        Realm.init(this);
        realm = Realm.getDefaultInstance();

        ibFemale = (ImageButton) findViewById(R.id.setting_btn_female);
        ibMale = (ImageButton) findViewById(R.id.setting_btn_male);
        rlRegister = (RelativeLayout) findViewById(R.id.setting_btn_register);

        llBack = (LinearLayout) findViewById(R.id.btn_setting_back);

        circleImageView = (CircleImageView) findViewById(R.id.setting_portrait);

        etEmailId = (EditText) findViewById(R.id.setting_et_email_id);
        etEmailAddr = (EditText) findViewById(R.id.setting_et_email_addr);
        etAge = (EditText) findViewById(R.id.setting_et_age);
        etHeight = (EditText) findViewById(R.id.setting_et_height);
        etWeight = (EditText) findViewById(R.id.setting_et_weight);
        etName = (EditText) findViewById(R.id.setting_et_name);
        ivBtnName = (ImageView) findViewById(R.id.setting_btn_name_change);
        // The pencil button only switches to edit mode; the typed name is taken over later by the
        // editor action below.
        ivBtnName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNameEdit = true;
                refreshName();
            }
        });
        etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {//키패드 완료키 클리시
                    // Done copies the typed text into tvName, and doRegister reads the name from
                    // tvName, so a name typed without pressing Done is not saved.
                    String name = etName.getText().toString();

                    if(tvName != null){
                        tvName.setText(name);
                    }
                    isNameEdit = false;
                    refreshName();
                }
                // Returning false leaves the action unconsumed, so the default handling of the
                // Done key still runs.
                return false;
            }
        });
        tvName = (TextView) findViewById(R.id.setting_tv_name);
        ivBtnName = (ImageView) findViewById(R.id.setting_btn_name_change);

        circleImageView.setOnClickListener(this);
        ibFemale.setOnClickListener(this);
        ibMale.setOnClickListener(this);
        rlRegister.setOnClickListener(this);
        llBack.setOnClickListener(this);


        // init runs only after every view has been found, because it writes into them.
        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in onCreate; doRegister uses that same instance, so it can
        // only save while the activity is alive.
        realm.close();
    }


    /**
     * Starts from "" and 0, so with no stored user the text fields show empty and the number
     * fields show "0".
     */
    public void init(){
        String name = "";
        int height = 0;
        int weight = 0;
        int age = 0;
        String emailId = "";
        String emailAddr = "";

        User user = ProjcetUtil.getUser(this);
        if(user != null){
            // Splits the stored email at '@'. For example, "x@y" gives id "x" and address "y".
            // With no '@' the array has one element, so both fields stay empty. With more than
            // one, as in "x@y@z", only "x" and "y" are used.
            String[] strEmail = user.getEmail().split("@");
            if(strEmail != null && strEmail.length>1){
                emailId = strEmail[0];
                emailAddr = strEmail[1];
            }

            CustomLog.d("emailId : "+emailId);
            CustomLog.d("emailAddr : "+emailAddr);

            userNo = user.getNo();
            height = user.getHeight();
            weight = user.getWeight();
            age = user.getAge();

            // The three strings pass through checkStringValue before use; the resulting sex string
            // then decides which button refreshBtn highlights.
            name = Util.checkStringValue(user.getName());
            portraitPath = Util.checkStringValue(user.getPortrait_path());
            sex = Util.checkStringValue(user.getSex());

        }

        if(tvName != null){
            tvName.setText(name);
        }
        if(etName != null){
            etName.setText(name);
        }

        if(etAge != null){
            // ""+age turns the int into text, so an age of 0 shows as "0".
            etAge.setText(""+age);
        }
        if(etHeight != null){
            etHeight.setText(""+height);
        }
        if(etWeight != null){
            etWeight.setText(""+weight);
        }
        if(etEmailId != null){
            etEmailId.setText(emailId);
        }
        if(etEmailAddr != null){
            etEmailAddr.setText(emailAddr);
        }
        // Drawing is skipped when no path is stored, which leaves the layout's default image in
        // place.
        if(circleImageView != null && portraitPath.length()>0){
            ProjcetUtil.setPortrait(circleImageView, portraitPath, SettingActivity.this);

        }

        // Both refreshes run last so the views match the loaded sex and start in display mode for
        // the name.
        refreshName();
        refreshBtn(sex);
    }

    /**
     * Exactly one of tvName and etName is visible: tvName when isNameEdit is false, etName when it
     * is true.
     */
    public void refreshName(){
        int tvNameVisibility=View.VISIBLE;
        int etNameVisibility=View.GONE;
        if(isNameEdit){
            tvNameVisibility=View.GONE;
            etNameVisibility=View.VISIBLE;
        }
        if(tvName != null){
            tvName.setVisibility(tvNameVisibility);
        }
        if(etName != null){
            etName.setVisibility(etNameVisibility);
        }
    }
    /**
     * Only "F" selects female. Any other value, including an empty string, selects the male button
     * and the male border colour. ContextCompat.getColor turns the colour resource id into the
     * colour value the border needs.
     */
    public void refreshBtn(String sex){

        boolean isMale = true;
        int color =R.color.setting_male;
        if(sex.equals("F")){
            isMale = false;
            color = R.color.setting_female;
        }

        if(ibFemale != null) {
            ibFemale.setSelected(!isMale);
        }
        if(ibMale != null) {
            ibMale.setSelected(isMale);
        }
        if(circleImageView != null){
            circleImageView.setBorderColor(ContextCompat.getColor(this, color));
        }

    }


    /**
     * Reads the permissions this app's package requests and returns true when permissionName is
     * among them. An empty list, a null list or NameNotFoundException all give false. The package
     * name comes from this activity, while the PackageManager comes from context.
     */
    public boolean hasPermissionInManifest(Context context, String permissionName) {
        final String packageName = getPackageName();
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            final String[] declaredPermissions = packageInfo.requestedPermissions;
            if (declaredPermissions != null && declaredPermissions.length > 0) {
                for (String p : declaredPermissions) {
                    if (p.equals(permissionName)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }
    /**
     * Builds a unique file name from the current millisecond time in the app's external pictures
     * folder. The name is stored in cameraPath before launching and passed as EXTRA_OUTPUT, so the
     * camera writes the full image there and case 200 of onActivityResult can read it back. The
     * picker dialog is dismissed only when it exists.
     */
    public void actionCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraPath = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "portrait_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
        startActivityForResult(intent, 200);
        if(AlertUtil.pictureSelectDialog != null) {
            AlertUtil.pictureSelectDialog.dismiss();
        }
    }
    public void doPhoto(){

        // TedPermission checks storage and camera together. The choice dialog opens only in
        // onPermissionGranted; its first listener is the gallery and its second is the camera.
        new TedPermission(this)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {

                        AlertUtil.showSelectPhoto(SettingActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // Request code 100 marks a gallery pick for onActivityResult.
                                startActivityForResult(intent, 100);
                                AlertUtil.pictureSelectDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                actionCamera();
                            }
                        });
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermission) {
                    }
                })
                .setRationaleMessage(getString(R.string.ln_settingactivity_dophoto_alert_msg_1))
                .setDeniedMessage(getString(R.string.ln_settingactivity_dophoto_alert_msg_2))
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.CAMERA)
                .check();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        CustomLog.d("MY_PERMISSIONS_REQUEST_CAMERA : "+requestCode);
        // Any result carrying request code 1000 opens the camera, whatever grantResults contains.
        if(requestCode == MY_PERMISSIONS_REQUEST_CAMERA){
            actionCamera();
        }
    }
    @Override
    public void onClick(View v) {

        if(v == ibFemale){

            sex = "F";

            refreshBtn(sex);

        }else if(v == ibMale){

            sex = "M";
            refreshBtn(sex);
        }else if(v == rlRegister){

            // finish follows doRegister directly, so the screen closes right after the values are
            // written.
            doRegister();
            finish();

        }else if(v == circleImageView){

            doPhoto();
        }else if(v == llBack){
            this.finish();
        }
    }

    /**
     * Takes the name from tvName. The email is built only when both parts are non-blank after
     * trimming; otherwise it is an empty string. The three numbers go through
     * checkIntToStringValue. All of these, plus sex, portraitPath and the current time as the
     * update date, are written to the stored user in one transaction. A field whose view is null
     * keeps the default set above.
     */
    private void doRegister(){

        Date date= new Date();

        int height = 0;
        int weight = 0;
        int age = 0;

        String name = "no_name";
        String email = "";

        User user = ProjcetUtil.getUser(SettingActivity.this);


        if (tvName != null) {
            name = tvName.getText().toString();
        }
        if((etEmailId != null && etEmailAddr != null)){

            String strEmailId = etEmailId.getText().toString();
            String strEmailAddr = etEmailAddr.getText().toString();
            // A blank part, such as an id of "  ", leaves email as "" rather than saving half an
            // address.
            if(strEmailId.trim().length()>0 && strEmailAddr.trim().length()>0) {
                email = strEmailId+"@" + strEmailAddr;
            }

        }
        if(etAge != null){
            age = Util.checkIntToStringValue(etAge.getText().toString());
        }
        if(etWeight != null){
            weight = Util.checkIntToStringValue(etWeight.getText().toString());
        }
        if(etHeight != null){
            height = Util.checkIntToStringValue(etHeight.getText().toString());
        }

        // The setters run between beginTransaction and commitTransaction, and copyToRealm saves
        // the user inside that same transaction.
        realm.beginTransaction();
        user.setName(name);
        user.setEmail(email);
        user.setSex(sex);
        user.setAge(age);
        user.setWeight(weight);
        user.setPortrait_path(portraitPath);
        user.setHeight(height);
        user.setUpdated_at(date);
        realm.copyToRealm(user);
        realm.commitTransaction();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        CustomLog.d("onActivityResult : "+requestCode);
        super.onActivityResult(requestCode, resultCode, intent);

        // Codes 100 and 200 are the ones used by the gallery picker and actionCamera. Other codes,
        // and results that are not RESULT_OK, leave portraitPath unchanged.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {

                    Uri uri = intent.getData();
                    // Turns the content URI into a file path; an empty string comes back when the
                    // lookup finds nothing.
                    portraitPath = getImageNameToUri(uri);
                    Util.setPic(portraitPath, circleImageView, this);

                }
                break;
            case 200:
                if (resultCode == Activity.RESULT_OK) {

                    try {
                        portraitPath = cameraPath;   // the camera wrote the photo to the file it was given

                        CustomLog.d("portraitPath : "+portraitPath);

                        // The path is assigned before drawing, so if setPic throws, the error is
                        // only printed and doRegister still saves the new path.
                        Util.setPic(portraitPath, circleImageView, this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Queries only the DATA column for the URI and returns the file path from the first row. It
     * returns "" when there is no cursor or the path is null. getColumnIndexOrThrow throws
     * IllegalArgumentException if the provider has no such column.
     */
    public String getImageNameToUri(Uri data)
    {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery( data, proj, null, null, null);
        if (cursor == null) return "";   // no provider answered: no image
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Moves to the first row. If the query matched no row, getString on the next line throws
        // CursorIndexOutOfBoundsException.
        cursor.moveToFirst();

        String imgPath = cursor.getString(column_index);
        if (imgPath == null) return "";   // the provider has no file for it
        String imgName = imgPath.substring(imgPath.lastIndexOf("/")+1);

        return imgPath;
    }

}
