/*
 * Time-tracking event model backed by the event table; each instance holds an id, a start and an
 * end in epoch milliseconds, a Type, a version and a comment. Static finders build instances from
 * cursor rows, and persist and remove write through the shared DB helper, clearing the Statics
 * caches first so that later totals are recomputed. The JSON methods carry only start, end,
 * comment and type id, and sumConsume totals durations for the statistics code.
 */
package com.youdao.mrtime.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.youdao.mrtime.global.LogCat;
import com.youdao.mrtime.global.TimeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Event extends VisibleData implements Serializable{

	/** serial no */
	private static final long serialVersionUID = -1603797086446731047L;

	/** 结束时间为此值时不限结束时间 */
	public static final int ALL=-1;

	public static final String KEY = Event.class.getName();
	
	/**
	 * Shared formatter in the default time zone that yields 24-hour text such as 09:05.
	 */
	private static final SimpleDateFormat HM = new SimpleDateFormat("HH:mm");
	
	/**
	 * Sorts by start, latest first: lhs.start 100 and rhs.start 50 give -1, so lhs comes first.
	 * Testing the sign of the difference avoids casting a long to int.
	 */
	public static final Comparator<Event> COMPARATOR = new Comparator<Event>() {
		 public int compare(Event lhs, Event rhs) { 
			 long d = (lhs.start - rhs.start);
			 return d < 0L ? 1 : (d > 0L ? -1 : 0);
	       } 
	};
	private static LogCat L = LogCat.createInstance(Event.class);
	
	/**
	 * Deletes every row of the event table without clearing the Statics caches, unlike persist and
	 * remove.
	 */
	public static void testClear() {
		DB.db().getWritableDatabase().delete(IEventField.table_name, null, null);
	}

	public static List<Event> events(long start, long end) {
		List<Event> events = new ArrayList<Event>();
		Cursor cs = null;
		try {
			
			// ALL as end means no upper bound.
			if(end == ALL)
				end = Long.MAX_VALUE;
					
			// In SQLite & is bitwise AND, and on the 0/1 results of the comparisons it acts as a
			// logical AND, so only events lying wholly inside [start, end] are returned, latest
			// start first.
			cs = DB.db()
					.query(IEventField.table_name, 
							"(("+ IEventField.start +" >= ?) & ("+ IEventField.end + " <= ?)) ", 
							new String[] { String.valueOf(start), String.valueOf(end)}, IEventField.start + " DESC");

			while (cs.moveToNext()) {
				Event event = new Event(cs);
				events.add(event);
			}
		} catch (Exception e) {
			// Exceptions are logged and not thrown, and the events read so far are returned.
			L.e(e);
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return events;

	}
	
	/**
	 * The same window filter narrowed to one type id; unlike the overload above, exceptions reach
	 * the caller.
	 */
	public static List<Event> events(long start, long end, Type type){
		List<Event> events = new ArrayList<Event>();
		Cursor cs = null;
		try {
			
			if(end == ALL)
				end = Long.MAX_VALUE;
					
			cs = DB.db()
					.query(IEventField.table_name, 
							"(("+IEventField.type +" = ?) & ("+ IEventField.start +" >= ?) & ("+ IEventField.end + " <= ?)) ", 
							new String[] { String.valueOf(type.id),String.valueOf(start),String.valueOf(end)}, IEventField.start + " DESC");

			while (cs.moveToNext()) {
				Event event = new Event(cs);
				events.add(event);
			}
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return events;
	}

	public static Event newInstance() {
		return new Event();
	}

	public static Event event(String id) {
		Cursor cs = null;
		try {
			cs = DB.db().query(IEventField.table_name, id);
			// Returns null when no row has this id.
			if (cs.moveToFirst()) {
				return new Event(cs);
			}
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return null;
	}

	/**
	 * Writes all events in one transaction. A SQLException in one row is caught inside DB.update,
	 * so only other exceptions, such as a null type, roll the whole batch back; those are logged
	 * and thrown on to the caller.
	 */
	public static void persist(List<Event> events) { 
		
		Statics.resetStatics();
		
		SQLiteDatabase db = 
				DB.db().getWritableDatabase();
		db.beginTransaction();
		try {
			for (Event event : events)
				event.persist();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			L.e("Datababe transcation failed :", e);
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns null when the text is not valid JSON or a required field is missing.
	 */
	public static Event fromJson(String es) {
		Event event = null;
		try{
			JSONObject jo = new JSONObject(es);
			event = fromJson(jo);
		}catch (JSONException e){
			L.e("event form string failed:", e);
		}
		return event;
	}

	/**
	 * The parsed event gets a fresh random id and version 0, because neither is in the JSON; a
	 * missing or mistyped field makes the result null.
	 */
	public static Event fromJson(JSONObject jo) {
		Event event = null;
		try{
			event = newInstance();
			event.start(jo.getLong(IEventField.start));
			event.end(jo.getLong(IEventField.end));
			event.comment(jo.getString(IEventField.comment));
			event.type(Type.type(jo.getInt(IEventField.type)));
		}catch (JSONException e){
			L.e("event form string failed:", e);
			event = null;
		}
		return event;
	}

	/**
	 * Returns an empty string for a null event, and null if building the object fails.
	 */
	public static String toJson(Event ev) {
		String s = "";
		if(ev == null)
			return s;
		JSONObject jo = new JSONObject();
		try{
			jo.put(IEventField.start, ev.start);
			jo.put(IEventField.end, ev.end);
			jo.put(IEventField.comment, ev.comment);
			jo.put(IEventField.type, ev.type.id);
			s = jo.toString();
		}catch (JSONException e){
			L.e("event to string failed:", e);
			s = null;
		}
		return s;
	}
	
	/**
	 * Sums the durations of events of this type whose start falls inside [start, end).
	 */
	protected static Statics.TypeStatics statics(long start ,long end, Type type){
		long consume = sumConsume(start, end, type);
		L.setDebug(false);
		L.i(type, TimeUtils.ymrhm(start), " -> ", TimeUtils.ymrhm(end), " = ", TimeUtils.formatDuration(consume));
		L.setDebug(false);
		return new Statics.TypeStatics(type, consume);
	}
	
	/**
	 * The start bound is inclusive and the end bound exclusive, so an event starting exactly on a
	 * window boundary counts in the later window. An event is counted whole by its start even if
	 * it runs past end.
	 */
	private static final String SELECT_CONSUME =  
			"("+IEventField.start +" >= %d" + ") & " 
		   +"(%d > "+IEventField.start +") & "
		   +"(%s)";
	
	private static long sumConsume(long start, long end, Type ... types){

		// With no types there is no filter term, so the total is 0.
		if(types == null || types.length <1){
			return 0L;
		}
		
		// Builds an OR of type tests; the closing (0 = 1) is always false and only absorbs the
		// trailing "| ". Ids 3 and 5 give ((type == 3) | (type == 5) | (0 = 1)).
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		for(Type type : types){
			sb.append("(").append(IEventField.type).append(" == ")
			.append(type.id).append(") | ");
		}
		sb.append("(0 = 1)").append(")").append(" ");
		String select = String.format(SELECT_CONSUME, start, end,sb.toString());
		
		Cursor c = null;
	  try{
	    // An aggregate query yields one row, which holds the summed end minus start, in
	    // milliseconds, of the matching events.
	    c = DB.db().query(IEventField.table_name, "sum("
	        +IEventField.end+ "-" + IEventField.start +") ", select, null,null);
	    if(!c.moveToFirst()){
	      return 0L;
	    }else{
	      return c.getLong(0);
	    }
	  }finally{
	    if(c!=null)c.close();
	  }
	}
	
	/**
	 * 事件的id
	 */
	private String id;
	/**
	 * 事件的开始时间
	 */
	private long start;
	/**
	 * 事件的结束时间
	 */
	private long end;
	/**
	 * 事件的类型
	 */
	private Type type;
	/**
	 * 事件的版本
	 */
	private int version = 0;
	/**
	 * 事件的额外说明
	 */
	private String comment = "";

	/**
	 * The id is the text of a double, the clock multiplied by a random fraction, so it may contain
	 * a decimal point or an exponent; it is the primary key that persist writes.
	 */
	private Event() {
		// 随机生成id
		this.id = String.valueOf(System.currentTimeMillis() * Math.random());
	}

	public String id() {
		return id;
	}

	public long start() {
		return start;
	}

	public long end() {
		return end;
	}

	public Type type() {
		return type;
	}

	public int version() {
		return version;
	}

	public String comment() {
		return comment;
	}

	public void comment(String comment) {
		this.comment = comment;
	}

	public void start(long start) {
		this.start = start;
	}

	public void end(long end) {
		this.end = end;
	}

	public void type(Type type) {
		this.type = type;
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds without wrapping the hours: 3723000 ms
	 * gives 01:02:03, and 25 hours shows as 25:00:00.
	 */
	public String durationText() {
		long d = end - start;
		long h = d / (60 * 60 * 1000);
		long m = (d % (60 * 60 * 1000)) / (60 * 1000);
		long s = (d % (60 * 1000)) / (1000);
		return String.format("%02d:%02d:%02d", h, m, s);
	}

	/**
	 * Shows clock times only, such as 09:05 -- 10:30; the date is dropped.
	 */
	public String fmtoText() {
		return 
		    new StringBuilder()
		    .append(HM.format(new Date(start))).append(" -- ")
		    .append(HM.format(new Date(end)))
		    .toString();
	}

	/**
	 * Writes through the upsert, so saving an event again with the same id overwrites its row;
	 * version is stored as held and is not changed here.
	 */
	public void persist() {
		Statics.resetStatics();
		
		ContentValues vs = new ContentValues();
		vs.put(IEventField.id, id);
		vs.put(IEventField.version, version);
		vs.put(IEventField.type, type.id);
		vs.put(IEventField.start, start);
		vs.put(IEventField.end, end);
		vs.put(IEventField.comment, comment);
		DB.db().update(IEventField.table_name, vs);
	}

	/**
	 * Clears the caches, then deletes the row with this id; the object itself is left as it is.
	 */
	public void remove() {
		Statics.resetStatics();
		
		DB.db().remove(IEventField.table_name, id);
	}

	/**
	 * Reads the cursor's current row and throws IllegalArgumentException if a column is absent.
	 */
	private Event(Cursor cs) {
		id = CursorReader.getString(cs, IEventField.id);
		version = CursorReader.getInt(cs, IEventField.version);
		start = CursorReader.getLong(cs, IEventField.start);
		end = CursorReader.getLong(cs, IEventField.end);
		type = Type.type(CursorReader.getInt(cs, IEventField.type));
		comment = CursorReader.getString(cs, IEventField.comment);
	}
        
  public interface IEventField extends DB.ICommomField {
    String table_name = "event";
    String version = "version";
    String type = "type";
    String start = "start";
    String end = "end";
    String comment = "comment";
  }
  
	/**
	 * Called from DB.onCreate; id is the primary key that the insert-or-replace in DB.update keys
	 * on.
	 */
	static void createTable(SQLiteDatabase db) {
		String sql = new StringBuilder()
			.append("create table event(")
			.append(IEventField.id).append(" varchar(128) primary key not null, ")
			.append(IEventField.version).append(" int not null, ")
			.append(IEventField.type).append(" int not null, ")
			.append(IEventField.start).append(" long not null, ")
			.append(IEventField.end).append(" long not null, ")
			.append(IEventField.comment).append(" text")
			.append(");").toString();
		L.i("create table event :\n", sql);
		db.execSQL(sql);
	}
}
