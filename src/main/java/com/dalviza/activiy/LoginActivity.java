/*
 * Lists the users stored in Realm and logs one of them in while a logo spins. Each user becomes a
 * JSONObject with name, number, days since last login and portrait path, kept in arr, and both the
 * adapter and the click handlers read rows from arr by position. Tapping a row expands only that
 * row and reveals its login button. Logging in stores the user number under KEY_USER_ID, copies it
 * to the auto-login key, stamps the user's last login date and opens the main screen. onResume
 * clears KEY_USER_ID and rebuilds the list, so each visit starts with no user chosen.
 */
package com.dalviza.activiy;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalviza.R;
import com.dalviza.Util.CustomLog;
import com.dalviza.Util.ProjcetUtil;
import com.dalviza.Util.Util;
import com.dalviza.Util.data.PrefUtil;
import com.dalviza.adapter.JsonArrayAdapter;
import com.dalviza.holder.UserItemHolder;
import com.dalviza.model.User;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends RootActivity implements View.OnClickListener {

    private LinearLayout llListGroup;
    private TextView tvNoUser;
    private JsonArrayAdapter jsonArrayAdapter;
    /**
     * Rebuilt on every createUserList(); index i matches both position i in the ListView and the
     * ith Realm result.
     */
    private ArrayList<JSONObject> arr;
    private ImageButton ibBtnLogin;
    private ImageView ivLogo;
    private RelativeLayout rlBtnRegister;
    private ListView lvUserList;
    private RotateAnimation anim;

    /**
     * These three hold the views of the currently expanded row, so the next row tap can hide or
     * deselect them before expanding its own; null means no row is expanded.
     */
    private LinearLayout m_llSelectTargetAutoLogin;
    private LinearLayout llSelectTarget;
    private RelativeLayout rlSelectTarget;

    /**
     * Degrees added to the logo's image matrix on each animation cycle.
     */
    int speed = 1;
    boolean isSelect = false;
    /**
     * Gates the rotation chain in turn(); set false before leaving for sign-up and back to true in
     * init().
     */
    boolean isPlay = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Realm.init must run before getDefaultInstance; the instance goes into the realm field
        // inherited from RootActivity and serves every query in this class.
        Realm.init(this);
        realm = Realm.getDefaultInstance();

        llListGroup = findViewById(R.id.login_user_list_group);
        tvNoUser = findViewById(R.id.login_tv_no_registered_user);
        ivLogo = findViewById(R.id.login_ani_logo);
        rlBtnRegister = findViewById(R.id.login_btn_register);
        lvUserList = findViewById(R.id.login_user_list_view);
        rlBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag ends the spin: the next turn() call returns at once and does
                // not start another cycle.
                isPlay = false;
                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        init();

    }

    private void doLogin(){
        // If no row has set KEY_USER_ID the default "-1" is used; it still parses, and the date
        // update runs only if a user is stored with number -1.
        String userId = PrefUtil.getPrefData(getApplicationContext(), "KEY_USER_ID", "-1");
        PrefUtil.setPrefData(LoginActivity.this, PrefUtil.AUTO_LOGIN_ID, userId);
        CustomLog.d("AUTO LOGIN : " + PrefUtil.getPrefData(LoginActivity.this, PrefUtil.AUTO_LOGIN_ID, "-1"));
        User user = realm.where(User.class).equalTo("no", Integer.parseInt(userId)).findFirst();
        if(user != null) {
            // A Realm object may only be changed inside a write transaction, so the date is set
            // between beginTransaction and commitTransaction.
            realm.beginTransaction();
            user.setLast_login_date(new Date());
            realm.copyToRealm(user);
            realm.commitTransaction();
        }
        PrefUtil.loginInit(LoginActivity.this);
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ivLogo.clearAnimation();
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
    }
    private void init(){
        createUserList();
        // Reset here because the register button sets it false; without this the logo would stay
        // still after returning from sign-up.
        isPlay = true;
        turn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so this runs on every return to the screen; each return
        // drops the earlier choice and rebuilds the list, which picks up users added meanwhile,
        // for example during sign-up.
        isSelect = false;
        PrefUtil.removePref(LoginActivity.this, "KEY_USER_ID");
        init();
    }

    private void createUserList(){
        RealmResults<User> user = realm.where(User.class).findAll();

        CustomLog.d("user count : " + user.size());
        arr = new ArrayList<>();
        // An empty result hides the list group and shows the no-user message, but the adapter is
        // still built below, over an empty arr.
        if(user != null && user.size() > 0) {
            for (int i = 0; i < user.size(); i++) {
                User u = user.get(i);
                JSONObject obj = new JSONObject();
                try {
                    Date d = u.getLast_login_date();
                    Date today = new Date();
                    // Both dates are reduced to yyyyMMdd text, which drops the time of day before
                    // Util.diffOfDate compares them; the adapter shows "today" when the result is
                    // 0.
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                    String strD = format.format(d);
                    String strT = format.format(today);
                    Long lastDay = Util.diffOfDate(strD, strT);

                    CustomLog.d("LastDay : " + lastDay);

                    obj.put("name", u.getName());
                    obj.put("no", u.getNo());
                    obj.put("last_login", lastDay);
                    obj.put("portrait", u.getPortrait_path());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
                // Added even if building it failed, in which case it stays empty because every put
                // follows the date work, so positions in arr still match the query results.
                arr.add(obj);
            }
            if(tvNoUser != null) tvNoUser.setVisibility(View.GONE);
            if(llListGroup != null) llListGroup.setVisibility(View.VISIBLE);
        }else{
            if(llListGroup != null) llListGroup.setVisibility(View.GONE);
            if(tvNoUser != null) tvNoUser.setVisibility(View.VISIBLE);
        }

        jsonArrayAdapter = new JsonArrayAdapter(this, arr, new JsonArrayAdapter.CustomJsonListView() {

            @Override
            public View listLayout(final int position, View convertView, ViewGroup parent){
                // A new view is inflated for every position and convertView is not reused, so each
                // row's text and listener come only from its own jsonObj.
                final UserItemHolder holder = new UserItemHolder();
                convertView = Util.inflateView(R.layout.list_login_item, LoginActivity.this);
                holder.tvUserName = convertView.findViewById(R.id.login_list_user_name);
                holder.circleImageView = convertView.findViewById(R.id.login_item_portrait);
                holder.tvLastlogin = convertView.findViewById(R.id.login_item_lastlogin);
                holder.btnLogin = convertView.findViewById(R.id.login_item_btn_login);
                holder.btnSelect = convertView.findViewById(R.id.login_item_btn_bg);
                convertView.setTag(holder);
                final JSONObject jsonObj = arr.get(position);

                try {
                    // getString turns the stored Long into text, so zero days gives "0", which is
                    // replaced by "today"; any other value, say 3, is formatted into the
                    // signup_last_login string.
                    String lastLoginDate =  jsonObj.getString("last_login");
                    String resultLastLogin = String.format(getResources().getString(R.string.signup_last_login), lastLoginDate);
                    if(lastLoginDate.equals("0")){
                        resultLastLogin = "today";
                    }
                    holder.tvUserName.setText(jsonObj.getString("name"));
                    holder.tvLastlogin.setText(resultLastLogin);
                    // A missing portrait key throws JSONException here and skips the login
                    // listener below for this row; an empty path only leaves circleImageView
                    // untouched.
                    String pPath = jsonObj.getString("portrait");

                    if (holder.circleImageView != null && pPath.length() > 0) {
                        ProjcetUtil.setPortrait(holder.circleImageView, pPath, LoginActivity.this);
                    }

                    // This button uses the row's own jsonObj, while the item-click path below
                    // reads arr.get(position); both store the number as text and then call
                    // doLogin().
                    holder.btnLogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomLog.d("setOnClickListener : ");
                            try {
                                int no = jsonObj.getInt("no");
                                PrefUtil.setPrefData(LoginActivity.this, "KEY_USER_ID", no+"");
                                doLogin();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return convertView;
            }
        });
        if(lvUserList != null){
            lvUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {

                    RelativeLayout rlBtnLogin = (RelativeLayout) view.findViewById(R.id.login_item_btn_login);
                    LinearLayout llBtnBg = (LinearLayout) view.findViewById(R.id.login_item_btn_bg);
                    ImageButton ibLogin = (ImageButton) view.findViewById(R.id.login_btn_login);
                    LinearLayout llAutoLogin = (LinearLayout) view.findViewById(R.id.login_item_layout_autologin);
                    LinearLayout llFrame = (LinearLayout) view.findViewById(R.id.login_item_frame);

                    // The previous selection is undone before this row changes, so at most one row
                    // is expanded at a time.
                    if(rlSelectTarget != null) {
                        rlSelectTarget.setVisibility(View.GONE);
                        rlSelectTarget = null;
                    }
                    if(llSelectTarget != null) {
                        llSelectTarget.setSelected(false);
                        llSelectTarget = null;
                    }

                    if(m_llSelectTargetAutoLogin != null) {
                        m_llSelectTargetAutoLogin.setVisibility(View.GONE);
                        m_llSelectTargetAutoLogin = null;
                    }

                    // Attached again on every selection; it reads arr by position only when
                    // clicked, so it uses whatever arr holds at that moment.
                    ibLogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomLog.d("setOnClickListener : ");
                            try {
                                JSONObject jsonObj = arr.get(position);
                                int no = jsonObj.getInt("no");
                                PrefUtil.setPrefData(LoginActivity.this, "KEY_USER_ID", no+"");
                                doLogin();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });



                    // Each view shown here is remembered in its field so the next selection can
                    // reverse it.
                    if(rlBtnLogin != null){
                        rlBtnLogin.setVisibility(View.VISIBLE);
                        rlSelectTarget = rlBtnLogin;
                    }
                    if(llBtnBg != null){
                        llBtnBg.setSelected(true);
                        llSelectTarget = llBtnBg;
                    }

                    if(llAutoLogin != null){
                        llAutoLogin.setVisibility(View.VISIBLE);
                        m_llSelectTargetAutoLogin = llAutoLogin;
                        view.invalidate();
                    }
                    isSelect = true;
                }
            });

            lvUserList.setAdapter(jsonArrayAdapter);
        }
    }

    /**
     * Keeps the logo turning through a self-repeating chain: a zero-length animation ends at once,
     * and its end callback turns the image matrix by speed degrees about the view's center and
     * calls turn() again. With speed 1 each cycle adds 1 degree, so 360 cycles make one full turn.
     * The chain stops only when isPlay is false at the start of a call.
     */
    public void turn() {

        if(!isPlay) return;

        if (anim == null) {
            // With speed 1 the start and end angles are both 1, so the animation itself rotates
            // nothing; the visible turning comes from the matrix in onAnimationEnd.
            anim = new RotateAnimation(speed, 1, // Start and end angles.
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, // Pivot point of type RELATIVE_TO_SELF
                    // rotation
                    // in the middle of the
                    // image.
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);

            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(0); // Duration in ms for
            // animation to complete.
        }

        // anim is created once and reused, but a new listener replaces the previous one on every
        // call.
        anim.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // postRotate adds to the existing matrix, so the angle keeps growing; the pivot
                // uses integer halves of width and height, so a 101 px wide view pivots at 50.
                Matrix matrix = ivLogo.getImageMatrix();
                matrix.postRotate(speed, ivLogo.getWidth() / 2, ivLogo.getHeight() / 2);
                // The MATRIX scale type is required for setImageMatrix to take effect; the other
                // scale types compute their own matrix.
                ivLogo.setScaleType(ImageView.ScaleType.MATRIX);
                ivLogo.setImageMatrix(matrix);

                turn();
            }
        });

        ivLogo.startAnimation(anim);
    }

}
