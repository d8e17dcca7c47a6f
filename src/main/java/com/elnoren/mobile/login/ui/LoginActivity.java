/*
 * Login screen with two layouts chosen from the launching intent. When isBind or isValidateInfo is
 * set, a single LoginFragment fills the container and receives all the intent extras. Otherwise a
 * ViewFlipper holds a LoginFragment on its left page and a WebAppViewerFragment showing the login
 * web URL on its right page. Two radio tabs switch between the pages, and moveIndicator slides an
 * indicator image under the chosen tab. currentTab keeps the index the indicator last moved to, so
 * each animation starts where the previous one ended.
 */
package com.elnoren.mobile.login.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.elnoren.core.BaseFragmentActivity;
import com.elnoren.fanya.common.api.FanyaApi;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.download.DownloadTaskManager;
import com.elnoren.mobile.login.AccountManager;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.util.DisplayUtil;

import java.util.List;
import java.util.Timer;

/**
 * 用户登录Activity
 */
public class LoginActivity extends BaseFragmentActivity {

    private RadioGroup tabGroup;
    private ImageView tabIndicator;
    /**
     * Pixel distance between tab positions; the indicator for tab i sits at tabOffset * i.
     */
    private int tabOffset; // 滚动条的偏移量

    private RadioButton loginTabLeft;
    private RadioButton loginTabRight;

    private Timer timer = new Timer();
    private int unusedCounter = 0;

    //使用viewFlipper的ui
    ViewFlipper loginFlipper;
    /**
     * Index the indicator was last moved to. moveIndicator reads it as the start position and then
     * overwrites it.
     */
    private int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isBind = getIntent().getBooleanExtra("isBind", false);
        boolean isValidateInfo = getIntent().getBooleanExtra("isValidateInfo", false);
        if (isBind || isValidateInfo) {
            setContentView(R.layout.fragment_container);
            FragmentManager manager = getSupportFragmentManager();
            Fragment fragment = new LoginFragment();
            fragment.setArguments(getIntent().getExtras());
            // The fragment gets the extras unchanged, so it also sees the flags that chose this
            // branch.
            manager.beginTransaction().replace(R.id.container, fragment) .commit();
        } else {
            setContentView(R.layout.activity_login);

            // Fragments are added before initViews runs. The tab listeners read loginFlipper only
            // when clicked, by which time initViews has set it.
            initFragments();
            initViews();
            initTabOffset();
        }
    }


    /**
     * 计算tab指示的偏移量
     */
    private void initTabOffset() {
        // Half of 260dp as converted to pixels by DisplayUtil.dp2px. With two tabs, this is how
        // far the right tab's indicator position lies from the left tab's.
        this.tabOffset = DisplayUtil.dp2px(this, 260.0F) / 2;
    }

    private void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_head);
        tabIndicator = (ImageView) findViewById(R.id.iv_tab_bottom_img);

        loginTabLeft = (RadioButton) findViewById(R.id.rb_login_tab_left);
        loginTabRight = (RadioButton) findViewById(R.id.rb_login_tab_right);
        loginTabLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveIndicator(0);
                loginFlipper.setDisplayedChild(0);
            }
        });

        loginTabRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveIndicator(1);
                loginFlipper.setDisplayedChild(1);
            }
        });

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loginFlipper = (ViewFlipper) findViewById(R.id.vfLogin);
    }

    final void moveIndicator(int index) {
        // Example: with tabOffset 260, going from tab 0 to tab 1 animates x from 0 to 260, and
        // going back animates it from 260 to 0.
        float fromXDelta = tabOffset * currentTab;
        float toXDelta = tabOffset * index;
        Animation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        // The animation never moves the view itself, so fillAfter is what keeps the indicator at
        // its end position instead of snapping back.
        animation.setFillAfter(true);
        animation.setDuration(300);
        tabIndicator.startAnimation(animation);
        currentTab = index;
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer so that its thread ends with the activity.
        timer.cancel();
        super.onDestroy();
    }

    private void initFragments() {
        LoginFragment loginFragment = new LoginFragment();
        // commitAllowingStateLoss lets the commit proceed even after state has been saved; such a
        // change is then not part of the restored state.
        getSupportFragmentManager().beginTransaction().replace(R.id.flLoginLeft, loginFragment).commitAllowingStateLoss();

        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(0);
        params.setUrl(FanyaApi.getLoginWebUrl());
        params.setTitle("");

        WebAppViewerFragment webAppViewerFragment = WebAppViewerFragment.newInstance(params);
        getSupportFragmentManager().beginTransaction().replace(R.id.flLoginRight, webAppViewerFragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, so the back key does not pop fragment back stack entries first.
        finish();
    }

    private UserInfo getUserInfo() {
        AccountManager am = AccountManager.getInstance(this);
        return am.getUserInfo();
    }

    private void clearDownloadTasks() {
        DownloadTaskManager taskManager = DownloadTaskManager.getInstance(this);
        List<DownloadTask> tasks = taskManager.getTasks();
        for (DownloadTask task : tasks) {
            taskManager.removeTask(task);
        }
    }

    /**
     * Two-page adapter: position 0 builds the login web page and any other position builds a new
     * LoginFragment. getItem creates a new fragment on each call.
     */
    private class LoginPagerAdapter extends FragmentStatePagerAdapter {

        public LoginPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {
                WebViewerParams params = new WebViewerParams();
                params.setUseClientTool(0);
                params.setUrl(FanyaApi.getLoginWebUrl());
                params.setTitle("");

                fragment = WebAppViewerFragment.newInstance(params);
            } else {
                fragment = new LoginFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
