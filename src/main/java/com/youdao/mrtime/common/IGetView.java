/*
 * Declares a single method that supplies a View for a list position.
 */
package com.youdao.mrtime.common;

import android.view.View;
import android.view.ViewGroup;

public interface IGetView {

  abstract View getView(int position, View convertView, ViewGroup parent);
}
