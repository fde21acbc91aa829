/*
 * Collects a new user's name, email (entered as id and domain parts), age, weight, height, sex and
 * an optional portrait. doRegister checks that each field is filled and stores the result as a new
 * User in Realm, then returns to LoginActivity. Sex is kept in the sex field and shown by
 * refreshSex. The photo button asks for permissions, then launches the gallery (request 100) or
 * the camera (request 200); onActivityResult puts the chosen path into strAbsolutePath and shows
 * the portrait view. doRegister numbers the user from those already stored, using the Realm
 * instance opened in onCreate.
 */
package com.dalviza.activiy;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.dalviza.R;
import com.dalviza.Util.AlertUtil;
import com.dalviza.Util.CustomLog;
import com.dalviza.Util.Util;
import com.dalviza.model.User;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Receives clicks from the sex buttons and the photo button, and editor actions from the age
 * field.
 */
public class SignUpActivity extends RootActivity implements View.OnClickListener, TextView.OnEditorActionListener{

    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1000;
    private LinearLayout llBtnSexFemale;
    private LinearLayout llBtnSexMale;
    private RelativeLayout rlBtnSignup;

    private CircleImageView civPortrait;
    private ImageView ivPhoto;

    private EditText etName;
    private EditText etAge;
    private EditText etWeight;
    private EditText etHeight;
    private EditText etEmailId;
    private EditText etEmailAddr;
    private String sex = "M";
    /**
     * Path of the chosen portrait. It stays "" when no photo is picked, and doRegister saves it as
     * it is.
     */
    private String strAbsolutePath = "";
    /**
     * Set just before the camera starts, so case 200 of onActivityResult knows which file holds
     * the photo.
     */
    private String cameraPath = "";    // the file the camera is asked to write





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        Realm.init(this);
        realm = Realm.getDefaultInstance();

        llBtnSexFemale = (LinearLayout) findViewById(R.id.signup_btn_sex_female);
        llBtnSexMale = (LinearLayout) findViewById(R.id.signup_btn_sex_male);
        rlBtnSignup = (RelativeLayout) findViewById(R.id.signup_btn_signup);

        etName = (EditText) findViewById(R.id.signup_et_name);
        etAge = (EditText) findViewById(R.id.signup_et_age);
        etWeight = (EditText) findViewById(R.id.signup_et_weight);
        etHeight = (EditText) findViewById(R.id.signup_et_height);
        etEmailId = (EditText) findViewById(R.id.signup_et_email_id);
        etEmailAddr = (EditText) findViewById(R.id.signup_et_email_addr);
        ivPhoto = (ImageView) findViewById(R.id.signup_btn_photo);
        civPortrait = (CircleImageView) findViewById(R.id.signup_btn_portrait);

        ivPhoto.setOnClickListener(this);
        llBtnSexMale.setOnClickListener(this);
        llBtnSexFemale.setOnClickListener(this);
        // The sign-up button has its own listener, so onClick below never receives it.
        rlBtnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });
        // init runs after all views are found; the age field's editor listener is attached after
        // it.
        init();

        etAge.setOnEditorActionListener(this);


    }

    //사용자정보 확인알림 메세지.
    private void doAlert(String alertMsg){
        // Shows an alert with the given title text, message and one button; the button dismisses
        // AlertUtil.dialog when it is set.
        AlertUtil.showAlert(SignUpActivity.this, getString(R.string.ln_signupactivity_doalert_title), alertMsg, getString(R.string.ln_signupactivity_doalert_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AlertUtil.dialog != null){
                    AlertUtil.dialog.dismiss();
                }
            }
        }, true);
    }
    /**
     * Numbers the new user, then checks the fields in the order name, email, age, weight, height.
     * It stops at the first empty field with an alert and moves focus there, and nothing is saved
     * in that case. Only when every check passes is the user written and the screen replaced by
     * LoginActivity.
     */
    private void doRegister(){

        Date date= new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        RealmResults<User> resultsUser = realm.where(User.class)
                .findAll();

        // The new number is 0 when no users are stored. Otherwise it is one more than the no of
        // the last user in the results; for example, a last no of 7 gives 8.
        int no = resultsUser.size();
        if(no>0){
            no = resultsUser.last().getNo() + 1;

        }

        CustomLog.d("doRegister : "+no);

        User user=new User();

        int height = 0;
        int weight = 0;
        int age = 0;

        String name = "no_name";
        String email = "";

        if (etName != null) {
            if (etName.getText().toString().isEmpty()) {
                doAlert(getString(R.string.ln_signupactivity_doregister_name));
                etName.requestFocus();
                return;
            }
            name = etName.getText().toString();
        }
        if((etEmailId != null && etEmailAddr != null)){
            // isEmpty does not trim, so a part holding only spaces passes this check. The trimmed
            // test below then leaves email as "".
            if(etEmailId.getText().toString().isEmpty() || etEmailAddr.getText().toString().isEmpty()){
                doAlert(getString(R.string.ln_signupactivity_doregister_email));
                etEmailId.requestFocus();
                return;
            }else {
                String strEmailId = etEmailId.getText().toString();
                String strEmailAddr = etEmailAddr.getText().toString();
                if (strEmailId.trim().length() > 0 && strEmailAddr.trim().length() > 0) {
                    email = strEmailId + "@" + strEmailAddr;
                }
            }
        }
        if(etAge != null){

            if(etAge.getText().toString().isEmpty()){
                doAlert(getString(R.string.ln_signupactivity_doregister_age));
                etAge.requestFocus();
                return;
            }
            // The text is known to be non-empty here; checkIntToStringValue turns it into the int
            // stored on the user.
            age = Util.checkIntToStringValue(etAge.getText().toString());
        }
        if(etWeight != null){

            if(etWeight.getText().toString().isEmpty()){
                doAlert(getString(R.string.ln_signupactivity_doregister_weight));
                etWeight.requestFocus();
                return;
            }
            weight = Util.checkIntToStringValue(etWeight.getText().toString());
        }
        if(etHeight != null){

            if(etHeight.getText().toString().isEmpty()){
                doAlert(getString(R.string.ln_signupactivity_doregister_height));
                etHeight.requestFocus();
                return;
            }
            height = Util.checkIntToStringValue(etHeight.getText().toString());
        }

        user.setNo(no);
        user.setName(name);
        user.setEmail(email);
        user.setSex(sex);
        user.setAge(age);
        user.setWeight(weight);
        user.setPortrait_path(strAbsolutePath);
        user.setHeight(height);
        user.setCreated_at(date);
        user.setLast_login_date(date);
        user.setUpdated_at(date);
        // The User is filled as a plain object first and then copied into Realm inside the
        // transaction.
        realm.beginTransaction();
        realm.copyToRealm(user);
        realm.commitTransaction();

        // finish closes sign-up. FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
        // LoginActivity in the task, so the login screen is not stacked again on top of them.
        finish();
        Intent intent = new Intent(SignUpActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Resets the three number fields to empty text, syncs the sex buttons, and hides the portrait
     * until onActivityResult shows it.
     */
    public void init(){

        refreshSex();
        if(etWeight != null){
            etWeight.setText("");
        }
        if(etAge != null){
            etAge.setText("");
        }
        if(etHeight != null){
            etHeight.setText("");
        }
        if(civPortrait != null) {
            civPortrait.setVisibility(View.GONE);
        }
    }

    public void refreshSex(){

        boolean isMale = false;

        // Compares by reference. sex is only set from the literals "M" and "F" in this class, and
        // equal string literals are the same interned object, so "M" selects male. Any other value
        // selects female.
        if(sex == "M"){
            isMale = true;
        }
        if(llBtnSexFemale != null) {
            llBtnSexFemale.setSelected(!isMale);
        }
        if(llBtnSexMale != null) {
            llBtnSexMale.setSelected(isMale);
        }

    }

    @Override
    public void onClick(View v) {

        if(v == llBtnSexFemale){

            sex = "F";

            refreshSex();

        }else if(v== llBtnSexMale){

            sex = "M";
            refreshSex();
        }else if(v == ivPhoto){

            doPhoto();
        }
    }


    /**
     * Only logs actions from etAge. Returning false leaves the default handling of Done or Next in
     * place.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        CustomLog.d("onEditorActiononEditorActiononEditorActiononEditorActiononEditorAction");

        if(v == etAge) {
            CustomLog.d("onEditorActiononEditorActiononEditorActiononEditorActiononEditorAction33333333 "+actionId);
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                CustomLog.d("onEditorActiononEditorActiononEditorActiononEditorActiononEditorAction 2222222");
            }
        }
        return false;

    }

    /**
     * Runs the same permission check as the settings screen, but the camera branch is written
     * inline. It stores cameraPath before starting request 200 so the result handler can find the
     * file. On denial, a short toast lists the denied permissions.
     */
    public void doPhoto(){

        new TedPermission(this)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {

                        AlertUtil.showSelectPhoto(SignUpActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, 100);
                                AlertUtil.pictureSelectDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraPath = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "portrait_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
                                startActivityForResult(intent, 200);
                                AlertUtil.pictureSelectDialog.dismiss();
                            }
                        });

                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermission) {
                        Toast.makeText(SignUpActivity.this, getString(R.string.ln_settingactivity_dophoto_toast_msg)+"\n"+deniedPermission.toString(), Toast.LENGTH_SHORT).show();
                    }
                })
                .setRationaleMessage(getString(R.string.ln_settingactivity_dophoto_alert_msg_1))
                .setDeniedMessage(getString(R.string.ln_settingactivity_dophoto_alert_msg_2))
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.CAMERA)
                .check();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Both branches make the portrait visible before drawing into it, because init hid it.
        // Results that are not RESULT_OK change nothing.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {

                    Uri uri = intent.getData();
                    // An empty path is stored when the URI has no file behind it.
                    strAbsolutePath = getImageNameToUri(uri);
                    if(civPortrait != null) {
                        civPortrait.setVisibility(View.VISIBLE);
                    }
                    Util.setPic(strAbsolutePath, civPortrait, SignUpActivity.this);

                }
                break;
            case 200:
                if (resultCode == Activity.RESULT_OK) {

                    try {
                        strAbsolutePath = cameraPath;   // the camera wrote the photo to the file it was given
                        if(civPortrait != null) {
                            civPortrait.setVisibility(View.VISIBLE);
                        }
                        Util.setPic(strAbsolutePath, civPortrait, SignUpActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This log sits outside the try, so the path is logged even when drawing
                    // failed.
                    CustomLog.d("strAbsolutePath : "+strAbsolutePath);
                }
                break;
        }
    }

    /**
     * Looks up the file path behind a content URI through its DATA column. It gives "" when no
     * cursor comes back or the path is null, and it throws when the column is absent or no row
     * matched.
     */
    public String getImageNameToUri(Uri data)
    {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery( data, proj, null, null, null);
        if (cursor == null) return "";   // no provider answered: no image
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        String imgPath = cursor.getString(column_index);
        if (imgPath == null) return "";   // the provider has no file for it
        String imgName = imgPath.substring(imgPath.lastIndexOf("/")+1);

        return imgPath;
    }



    /**
     * Reads the DATA and ORIENTATION columns for the image and loads the full bitmap. It scales
     * the bitmap to 600 pixels wide keeping the aspect ratio, then rotates it by the stored
     * orientation in degrees. It returns null when there is no cursor or the bitmap could not be
     * loaded.
     */
    public Bitmap getRotation(Uri selectedImage) {

        String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };

        // Get the cursor
        Cursor cursor = getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);

        if(cursor == null){
            return null;
        }
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String imgDecodableString = cursor.getString(columnIndex);
        // The orientation in degrees is read and logged, and the cursor is closed before the
        // bitmap is loaded.
        int orientation = cursor.getInt(cursor
                .getColumnIndex(filePathColumn[1]));
        CustomLog.e("got image orientation " + orientation);
        cursor.close();

        Bitmap bitmap = null;
        try {

            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Matrix matrix = new Matrix();

        matrix.postRotate(orientation);

        // Scale to a width of 600 keeping the aspect ratio, then rotate
        Bitmap mutable = null;
        try {
            // The height follows the ratio. For example, a 1200×900 image becomes 600×450, and an
            // orientation of 90 then turns it into 450×600.
            mutable = Bitmap.createScaledBitmap(bitmap, 600, (int)(600*((double)bitmap.getHeight() / (double)bitmap.getWidth())), true);
            mutable = Bitmap.createBitmap(mutable, 0, 0, mutable.getWidth(), mutable.getHeight(), matrix, true);
        } catch (NullPointerException e) {
            e.printStackTrace();

        }

        return mutable;
    }


}
