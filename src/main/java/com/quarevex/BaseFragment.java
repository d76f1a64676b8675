/*
 * Base fragment that keeps the application object in theApp once onCreate has run.
 */
package com.quarevex;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralvavo.flowbox.TheApplication;

/**
 * Fragment基类：onCreate中取得TheApplication，子类在super.onCreate之后就可以用theApp
 *
 */
public class BaseFragment extends Fragment {

	protected TheApplication theApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so theApp is null before a subclass's own super.onCreate call
		// returns.
		theApp = (TheApplication) getActivity().getApplication();
	}
}
