/*
 * initActionBar runs before setContentView, so the back and save items are in place from the
 * start. onCreate then seeds the field, and only the save item sets a result.
 */
package com.ixbenex.cloudphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;

import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.util.ActionBarUtil;

/**
 * 编辑一项文字：标题取 extra title，初始内容取 extra content；
 * 保存时以 RESULT_OK 返回 content，返回键不带结果关闭。
 */
public class ModifyInfos extends BasicActivity {

    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing title extra passes null through to the title item.
        initActionBar(getIntent().getStringExtra("title"));
        setContentView(R.layout.activity_modify_infos);
        contentEdit = (EditText) findViewById(R.id.modify_infos_content);
        String content = getIntent().getStringExtra("content");
        if (content != null) {
            contentEdit.setText(content);
            // The cursor goes to the end so typing continues the existing text.
            contentEdit.setSelection(content.length());
        }
    }

    private void initActionBar(String titleText) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View contentActionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        contentActionBarView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setCustomView(contentActionBarView);
        ActionBarUtil.ActionBarContains title = new ActionBarUtil.ActionBarContains(titleText, -1);
        ActionBarUtil.ActionBarContains home = new ActionBarUtil.ActionBarContains(getString(R.string.back),
                R.drawable.icon_back_bg);
        home.setListener(new ActionBarUtil.ClickListener() {
            @Override
            public void clickActionBarItem() {
                // Finishing without setResult gives the caller RESULT_CANCELED and no data.
                finish();
            }
        });
        ActionBarUtil.ActionBarContains save = new ActionBarUtil.ActionBarContains(getString(R.string.save), -1);
        save.setListener(new ActionBarUtil.ClickListener() {
            @Override
            public void clickActionBarItem() {
                Intent data = new Intent();
                // The text is returned exactly as typed, with no trimming or check, so an empty
                // string can come back.
                data.putExtra("content", contentEdit.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Home, title and save are passed in that order; NameModifyActivity passes null in both
        // outer positions.
        ActionBarUtil.setActionBar(this, home, title, save);
    }
}
