/*
 * Per-class logging helper whose tag is the simple name of the class it was created for. The w, d,
 * i and e variants write to Android's Log only while the debug flag is on, while toast always
 * shows a short Toast.
 */
package com.youdao.mrtime.global;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogCat {

    private String mTag;
    /**
     * Starts true, so logging stays on until setDebug(false) is called.
     */
    private boolean mDebug = true;

    public static LogCat createInstance(Object obj) {
        return new LogCat(obj);
    }
    
    public void toast(Context context,String info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }
    
    public void toast(Context context,int info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }
    
    private LogCat(Object obj) {
        mTag = getTagName(obj);
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void w(Object... m) {
        if (mDebug) {
            Log.w(mTag, join(m));
        }
    }

    public void d(Object... m) {
        if (mDebug) {
            Log.d(mTag, join(m));
        }
    }

    public void i(Object... m) {
        if (mDebug) {
            // Prefixes the calling thread's id, giving for example "12 : msg:".
            Log.i(mTag, Thread.currentThread().getId() + " : " + join(m));
        }
    }

    /**
     * Log.e receives the throwable itself, so its stack trace is appended to the entry.
     */
    public void e(String m, Throwable t) {
        if (t != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
        }
        if (mDebug) {
            Log.e(mTag, m, t);
        }
    }

    /**
     * A lone Throwable argument resolves to this overload rather than the varargs e(Object...),
     * because Java prefers a match that needs no varargs.
     */
    public void e(Throwable t) {
        e("", t);
    }
    
    public void e(Object... m){
        if(mDebug){
            Log.e(mTag, join(m));
        }
    }

    private String getTagName(Object o) {
        // An instance is reduced to its class and recursed once, so an object and its Class give
        // the same tag, such as "EventRecorder".
        return (o instanceof Class) ? ((Class<?>) o).getSimpleName() : getTagName(o.getClass());
    }

    /**
     * Every value, including the last, is followed by a colon, so join(["a", 1, null]) gives
     * "a:1:null:". Null or empty input yields "".
     */
    private String join(Object[] arr) {
        if (arr == null || arr.length == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (Object o : arr) {
            sb.append(String.valueOf(o));
            sb.append(":");
        }
        return sb.toString();
    }
}
