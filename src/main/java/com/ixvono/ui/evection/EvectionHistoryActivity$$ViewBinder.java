/*
 * Finds the two required text views in the source view tree and stores them on the activity's
 * annotated fields, then clears both fields when unbinding. The activity calls ButterKnife.bind in
 * onCreate, and that call drives bind.
 */
package com.ixvono.ui.evection;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixbenex.cloudphone.R;

public class EvectionHistoryActivity$$ViewBinder<T extends EvectionHistoryActivity>
		implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with an error that names the quoted field if the id is absent, so
		// a layout change that drops a view fails at bind time rather than later.
		view = (View) finder.findRequiredView(source, R.id.tv_evection,
				"field 'tvEvection'");
		target.tvEvection = (TextView) finder.castView(view, R.id.tv_evection,
				"field 'tvEvection'");
		view = (View) finder.findRequiredView(source, R.id.tv_evection_reason,
				"field 'tvEvectionReason'");
		target.tvEvectionReason = (TextView) finder.castView(view,
				R.id.tv_evection_reason, "field 'tvEvectionReason'");
	}

	@Override
	public void unbind(final T target) {
		// Nulling both fields releases the views, and any use after unbind will throw.
		target.tvEvection = null;
		target.tvEvectionReason = null;
	}
}
