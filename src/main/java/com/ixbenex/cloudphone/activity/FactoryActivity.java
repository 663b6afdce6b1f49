/*
 * Hosts FactoryContactsFragment in R.id.content and sets the action bar labels from the intent's
 * "from" value. The fragment is built only on first creation, with isCheck set to false and "from"
 * passed on. After recreation the fragment manager's existing instance is looked up instead, so no
 * second copy is added.
 */
package com.ixbenex.cloudphone.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.fragment.FactoryContactsFragment;
import com.ixbenex.cloudphone.util.ActionBarUtil;

/**
 * 本活动只承载FactoryContactsFragment fragment，所有逻辑代码写在Fragment里
 */

public class FactoryActivity extends BasicActivity  {


    private FactoryContactsFragment factoryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft keyboard starts hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_factory);
        // A null bundle means first creation; a non-null one means the fragment manager restores
        // the earlier fragment by itself.
        if (savedInstanceState == null) {
        factoryFragment = new FactoryContactsFragment();
        Bundle dBundle = new Bundle();
        dBundle.putBoolean("isCheck", false);

        if (getIntent().hasExtra("from")) {
            dBundle.putString("from",getIntent().getStringExtra("from"));
        }
        factoryFragment.setArguments(dBundle);
        FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
        fTransaction.add(R.id.content, factoryFragment);
        fTransaction.commit();
        } else {
            // Fetches the restored instance so factoryFragment is not left null after recreation.
            factoryFragment = (FactoryContactsFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }

        initTitle();

    }

    private void initTitle() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBarView.setLayoutParams(params);
        actionBar.setCustomView(actionBarView);

        ActionBarUtil.ActionBarContains title = new ActionBarUtil.ActionBarContains(getString(R.string.factory), -1);
        ActionBarUtil.ActionBarContains home = new ActionBarUtil.ActionBarContains(getString(R.string.contact_title), R.drawable.icon_back_bg);
        home.setListener(new ActionBarUtil.ClickListener() {
            @Override
            public void clickActionBarItem() {
                finish();
            }
        });
        // Passed as null, so no third action bar item is set.
        ActionBarUtil.ActionBarContains more = null;
        // "SELECT_FROM_DEPART" shows select_dept and "SELECT_FROM_LEAVE" shows select_approver,
        // both with a back label; any other value keeps the factory and contact_title labels.
        if (getIntent().hasExtra("from")) {
            if (TextUtils.equals(getIntent().getStringExtra("from"), "SELECT_FROM_DEPART")) {
                title.setTitle(getString(R.string.select_dept));
                home.setTitle(getString(R.string.back));
            } else if (TextUtils.equals(getIntent().getStringExtra("from"), "SELECT_FROM_LEAVE")) {
                title.setTitle(getString(R.string.select_approver));
                home.setTitle(getString(R.string.back));
            }
        }

        ActionBarUtil.setActionBar(this, home, title, more);
    }

}
