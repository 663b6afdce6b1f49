/*
 * Abstract Activity base that fixes the order in which subclasses set up a screen. It also keeps
 * one progress dialog and one discard-edit dialog per activity, each created on first use and
 * reused, plus toast and header helpers.
 */
package com.ixvono.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.ixvono.view.HeaderView;

/**
 * 审批流界面的基类
 * onCreate 中依次调用 setLayout、FirstInitViews、SecondInitEvents、ThirdInitAction；
 * 导航栏（HeaderView）的点击回调到子类的 onHeadClick / onHeadRadioCheck。
 */
public abstract class BaseActivity extends Activity implements HeaderView.OnHeadClickListener {

	private HeaderView headerView;
	private ProgressDialog progressDialog;
	/**
	 * 放弃编辑确认框，第一次 showBackDialog 时创建
	 */
	protected Dialog backDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 使用布局中的 HeaderView 作为标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setLayout();
		FirstInitViews();
		SecondInitEvents();
		ThirdInitAction();
	}

	/**
	 * 1)设置布局
	 */
	protected abstract void setLayout();

	/**
	 * 2)初始化控件
	 */
	protected abstract void FirstInitViews();

	/**
	 * 3)添加监听事件
	 */
	protected abstract void SecondInitEvents();

	/**
	 * 4)执行
	 */
	protected abstract void ThirdInitAction();

	/**
	 * 初始化布局中的导航栏
	 * @param id HeaderView 的 id
	 */
	protected void initHeaderView(int id) {
		// Only works once setLayout has set the content view, so call it from FirstInitViews or
		// later; before that findViewById returns null and init throws.
		headerView = (HeaderView) findViewById(id);
		headerView.init(this);
		headerView.setOnHeadClickListener(this);
	}

	public HeaderView getHead() {
		return headerView;
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示没有标题的等待框，已显示时不重复显示
	 */
	protected void showNoTitleProgressDialog() {
		// Created once and then reused; the isShowing check below stops repeated calls from
		// showing it again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请稍候...");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	protected void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 放弃编辑确认，确定后关闭界面
	 * @param title 标题
	 */
	protected void showBackDialog(String title) {
		// The title is fixed by the first call, because later calls reuse the same dialog and
		// ignore the title they pass.
		if (backDialog == null) {
			backDialog = new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage("确定放弃本次编辑吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming closes the dialog and finishes the activity, while the
							// cancel button has a null listener and only closes the dialog.
							dialog.dismiss();
							finish();
						}
					})
					.setNegativeButton("取消", null)
					.create();
		}
		backDialog.show();
	}
}
