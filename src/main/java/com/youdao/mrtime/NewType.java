/*
 * Collects a type name and a category from a radio group. On the right-hand action it checks the
 * name, builds the Type with the work icon and returns it to the caller. While the name is empty
 * or already taken, nothing is returned and the screen stays open showing a toast.
 */
package com.youdao.mrtime;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.youdao.mrtime.data.Category;
import com.youdao.mrtime.data.Icon;
import com.youdao.mrtime.data.Type;

/**
 * Screen for creating a new type from a name and a category. On success it returns the new Type to
 * the caller under Type.KEY and closes.
 */
public class NewType extends BaseActivity {

	private TextView name;
	private RadioGroup category;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_type);
		name = (TextView)findViewById(R.id.type);
		category = (RadioGroup)findViewById(R.id.category);
	}

	@Override
	protected void onRight() {
		String type = name.getText().toString();
		// The empty check runs first, so an empty name reports empty_type and never reaches
		// Type.exist.
		if (TextUtils.isEmpty(type)) {
			L.toast(this, R.string.empty_type);
		} else if (Type.exist(type)) {
			L.toast(this, R.string.duplicate_type);
		} else {
			// Every new type gets Icon.work whatever category is picked.
			Type ty = Type.newType(Icon.work, getCategory(), type);
			Intent nt = new Intent();
			nt.putExtra(Type.KEY, ty);
			setResult(RESULT_OK, nt);
			finish();
		}
	}

	private Category getCategory() {
		Category c;
		switch(category.getCheckedRadioButtonId()) {
		case R.id.work:
			c = Category.work;
			break;
		case R.id.study:
			c = Category.study;
			break;
		case R.id.life:
			c = Category.life;
			break;			
		case R.id.fun:
			c = Category.fun;
			break;
		// With no button checked, RadioGroup gives an id of -1, which lands here as Category.none.
		default:
			c = Category.none;
			break;
		}
		return c;
	}
}
