/*
 * Serializes the events in a time range to a JSON array string, and parses such strings back into
 * Event objects, using Event's per-event JSON methods.
 */
package com.youdao.mrtime.data;

import android.text.TextUtils;

import com.youdao.mrtime.global.LogCat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SLConvertor {
  
  public static final LogCat L = LogCat.createInstance(SLConvertor.class);

  /**
   * Chunks are fixed spans of 1,000,000,000 ms; chunk 2 covers 2,000,000,000 to 3,000,000,000.
   */
  public static String jaOfChunk(int chunk){
    return jsonArray(1000000000L * chunk, 1000000000L * (chunk+1));
  }
  
  public static String jsonArray(long start, long end){
    
    // Events ending in (start, end], so one that crosses into the next chunk is in that one.
    List<Event> evs = Event.events(0L, end);
    // Iterates backwards, so removing an element does not shift the ones still to be visited.
    for(int i = evs.size() - 1; i >= 0; i--){
      if(evs.get(i).end() <= start) evs.remove(i);
    }
    
    StringBuilder sb = new StringBuilder("[");
    for(Event ev : evs){
      sb.append(Event.toJson(ev));
      sb.append(",");
    }
    
    // 有效的json
    if(evs.isEmpty()){
      sb.append("]");
    }else{
      // Swaps the trailing comma for the closing bracket, so two events give [a,b].
      sb.replace(sb.length() - 1, sb.length(), "]");
    }
    
    L.d(start, "\t-\t", end, "\n", sb.toString());
    
    return sb.toString();
  }
  
  /**
   * True for null, for an empty string or for exactly []; whitespace inside the brackets breaks
   * the match.
   */
  public static boolean isEmptyJSONArray(String ja){
    return TextUtils.isEmpty(ja) || TextUtils.equals("[]", ja);
  }
  
  public static List<Event> events(String jsonArray) throws JSONException {
    
    JSONArray ja = new JSONArray(jsonArray);
    List<Event> evs = new ArrayList<Event>();

    for(int i = 0; i < ja.length(); i++){
      // Objects missing a field become null entries, because fromJson returns null on failure.
      evs.add(Event.fromJson(ja.getJSONObject(i)));
    }

    return evs;
  }
}
