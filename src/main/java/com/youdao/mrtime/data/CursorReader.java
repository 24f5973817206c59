/*
 * Static helpers that read a named column from a cursor's current row and throw
 * IllegalArgumentException when the column is missing.
 */
package com.youdao.mrtime.data;

import android.database.Cursor;

public class CursorReader {

  static String getString(Cursor cs, String column)
      throws IllegalArgumentException {
    int index = cs.getColumnIndexOrThrow(column);
    return cs.getString(index);
  }

  static long getLong(Cursor cs, String column) {
    int index = cs.getColumnIndexOrThrow(column);
    return cs.getLong(index);
  }

  static int getInt(Cursor cs, String column) {
    int index = cs.getColumnIndexOrThrow(column);
    return cs.getInt(index);
  }
  
  /**
   * Any non-zero integer counts as true.
   */
  static boolean getBoolean(Cursor cs, String column){
	  return getInt(cs, column) != 0;
  } 
  
}
