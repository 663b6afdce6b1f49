/*
 * Screen that hosts a PersonalFragment inside the R.id.content container of its layout.
 */
package com.ixbenex.cloudphone.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.ixbenex.cloudphone.BasicNoTitleActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.fragment.PersonalFragment;

/**
 * 我
 *
 */
public class PersonalActivity extends BasicNoTitleActivity {
	private PersonalFragment frament;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the soft keyboard stays hidden when the window first
		// appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_factory);
		frament=new PersonalFragment();
		FragmentTransaction fTransaction =getSupportFragmentManager().beginTransaction();
		fTransaction.add(R.id.content, frament);
		// The fragment is added once on create and shown after the transaction commits.
		fTransaction.commit();
	}
}
