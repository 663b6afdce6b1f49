/*
 * A title bar that inflates its own layout and switches among four arrangements of back button,
 * title, two radio tabs and right button. Nothing exists until init(Activity) is called; that call
 * inflates header_view_layout, binds the children and registers this view as their click and check
 * listener. setStytle then picks an arrangement. Taps on the back button either finish the stored
 * activity or go to OnHeadBackClickListener, depending on setCustomBack. Other taps and tab
 * changes go to OnHeadClickListener.
 */
package com.ixvono.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;

/***
 * 导航栏组件
 */
public class HeaderView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private LinearLayout backView;//返回按钮
    private RadioButton waitApproval;//等待审批
    private RadioButton finishApproval;//已处理
    private TextView titleTxtV;
    private TextView rightBtn;//右侧按钮
    private RadioGroup radioGroup;
    private OnHeadClickListener mOnHeadClickListener;
    private OnHeadBackClickListener mOnHeadBackClickListener;
    private LayoutInflater mInflater;
    private View mHeader;
    private Activity mBaseActivity;
    /**
     * When false, the back button finishes the activity passed to init; when true, it only
     * notifies the back listener.
     */
    private boolean mBCustomBack = false;

    public void setOnHeadClickListener(OnHeadClickListener onSearchListener) {
		this.mOnHeadClickListener = onSearchListener;
	}

	/**
	 * Must be called before setStytle or any interaction, since the constructors leave every child
	 * view null.
	 */
	public void init(Activity baseActivity) {
		this.mBaseActivity = baseActivity;
		mInflater = LayoutInflater.from(baseActivity.getBaseContext());
		mHeader = mInflater.inflate(R.layout.header_view_layout, null);
		addView(mHeader);
		initViews();
		initEvent();
	}

	private void initViews() {
		backView = (LinearLayout) findViewByHeaderId(R.id.backBtn);
		titleTxtV = (TextView) findViewByHeaderId(R.id.headTitle);
		waitApproval = (RadioButton) findViewByHeaderId(R.id.waitForApproval);
		finishApproval = (RadioButton) findViewByHeaderId(R.id.finishApproval);
		rightBtn = (TextView) findViewByHeaderId(R.id.headRightBtn);
		radioGroup = (RadioGroup) findViewByHeaderId(R.id.headRadioGroup);
	}

	private void initEvent() {
		backView.setOnClickListener(this);
		rightBtn.setOnClickListener(this);

		waitApproval.setOnCheckedChangeListener(this);
		finishApproval.setOnCheckedChangeListener(this);
	}

	private View findViewByHeaderId(int viewId) {
		View view = mHeader.findViewById(viewId);
		return view;
	}

	public void setCustomBack(Boolean custom) {
		mBCustomBack = custom;
	}

	/**
	 * Each style sets the visibility of all four parts; the title text is used by the two title
	 * styles and the button text by the two button styles.
	 */
	public void setStytle(HeaderStyle style, String title, String rightBtn) {
		switch (style) {
		case BACK_TITLE_BTN:
			backTitleBtn(title, rightBtn);
			break;
		case BACK_RADIO_BTN:
			backRadioBtn(rightBtn);
			break;
		case BACK_TITLE:
			backTitle(title);
			break;
		case BACK_RADIO:
			backRadio();
			break;
		}
	}

	/**
	 * Convenience form with an empty right-button label, which only matters for the styles that
	 * show the button.
	 */
	public void setStytle(HeaderStyle style, String title) {
		setStytle(style, title, "");
	}

	/**
	 * Back, title and right button are shown, and the radio tabs are hidden.
	 */
	private void backTitleBtn(String title, String rightBtn) {

		backView.setVisibility(View.VISIBLE);
		titleTxtV.setVisibility(View.VISIBLE);
		radioGroup.setVisibility(View.GONE);
		this.rightBtn.setVisibility(View.VISIBLE);

		titleTxtV.setText(title);
		this.rightBtn.setText(rightBtn);
	}

	/**
	 * Back, tabs and right button are shown; the title is hidden and left unchanged.
	 */
	private void backRadioBtn(String rightBtn) {

		backView.setVisibility(View.VISIBLE);
		titleTxtV.setVisibility(View.GONE);
		radioGroup.setVisibility(View.VISIBLE);
		this.rightBtn.setVisibility(View.VISIBLE);

		this.rightBtn.setText(rightBtn);
	}

	/**
	 * Back and tabs only.
	 */
	private void backRadio() {

		backView.setVisibility(View.VISIBLE);
		titleTxtV.setVisibility(View.GONE);
		radioGroup.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
	}

	/**
	 * Back and title only; this is the arrangement the reimbursement history screen uses.
	 */
	private void backTitle(String title) {

		backView.setVisibility(View.VISIBLE);
		titleTxtV.setVisibility(View.VISIBLE);
		radioGroup.setVisibility(View.GONE);
        rightBtn.setVisibility(View.GONE);
		titleTxtV.setText(title);
	}

	public void setOnHeadBackClickListener(
			OnHeadBackClickListener onHeadBackClickListener) {
		this.mOnHeadBackClickListener = onHeadBackClickListener;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// The back button and the right button both route here; any id other than the back button
		// is passed to onHeadClick, including the right button.
		if (id == R.id.backBtn) {
			if (!mBCustomBack) {
				mBaseActivity.finish();
			} else {
				// In custom mode with no back listener set, a back tap does nothing.
				if (null != mOnHeadBackClickListener) {
					mOnHeadBackClickListener.onBackClick(v.getId());
				}
			}
		} else {
			if (null != mOnHeadClickListener) {
				mOnHeadClickListener.onHeadClick(v.getId());
			}
		}
	}

	/**
	 * radiogroup选中消息回调
	 * 
	 * @param buttonView
	 *            id
	 * @param isChecked
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked tab is restyled, with the switch background and default color,
		// and the other tab is cleared; unchecking changes no style here.
		final int id = buttonView.getId();
		if (id == R.id.waitForApproval) {
			 if (isChecked) {
				 waitApproval.setTextColor(Color.WHITE);
				 finishApproval.setTextColor(Color.BLACK);
				 waitApproval.setBackgroundResource(R.drawable.meetting_switch_btn);
				 waitApproval.setTextColor(getResources().getColor(R.color.title_meet_default_color));
				 finishApproval.setBackground(null);
				 finishApproval.setTextColor(getResources().getColor(R.color.title_meet_click_color));
	         }
		} else if (id == R.id.finishApproval) {
			 if (isChecked) {
				 finishApproval.setBackgroundResource(R.drawable.meetting_switch_btn);
				 finishApproval.setTextColor(getResources().getColor(R.color.title_meet_default_color));
				 waitApproval.setBackground(null);
				 waitApproval.setTextColor(getResources().getColor(R.color.title_meet_click_color));
	         }
		}
		// The listener is called for both checking and unchecking, so it gets isChecked to tell
		// them apart.
		if (null != mOnHeadClickListener) {
			mOnHeadClickListener.onHeadRadioCheck(buttonView.getId(), isChecked);
		}
	}

	/**
	 * Selects which of the private layout methods setStytle applies.
	 */
	public enum HeaderStyle {
		BACK_TITLE_BTN, BACK_RADIO_BTN, BACK_TITLE, BACK_RADIO;
	}

	/**
	 * Receives right-button taps and tab check changes by view id.
	 */
	public interface OnHeadClickListener {
		void onHeadClick(int viewId);

		void onHeadRadioCheck(int viewId, boolean isChecked);
	}

	/**
	 * Used only while custom back is enabled.
	 */
	public interface OnHeadBackClickListener {
		void onBackClick(int viewId);
	}

	public HeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderView(Context context) {
		super(context);
	}
}
