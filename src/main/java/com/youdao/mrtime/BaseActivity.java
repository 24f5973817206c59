/*
 * Base for the app's screens. It routes taps on the nav bar's left, centre and right views by id
 * to overridable hooks; left defaults to going back, and the other two do nothing.
 */
package com.youdao.mrtime;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.youdao.mrtime.global.LogCat;

public class BaseActivity extends FragmentActivity{
	
	protected LogCat L = LogCat.createInstance(this);
	
	public void onNav(View v) {
		switch (v.getId()) {
		
			case R.id.right:				
				onRight();
				break;
		
			case R.id.left:
				onLeft();
				break;
				
			case R.id.center:				
				onCenter();				
				break;

			default:
				break;
		}
	}

	protected void onCenter() {
	}

	protected void onLeft() {
		onBackPressed();
	}

	protected void onRight() {
	}	
}
