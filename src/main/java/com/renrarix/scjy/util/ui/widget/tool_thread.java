/*
 * Static thread helpers: a sleep that returns true only when it was not interrupted, and the
 * calling thread's id.
 */
package com.renrarix.scjy.util.ui.widget;

public class tool_thread {
    public static boolean Sleep(long _i_l_time) {
        boolean _b_result = false;

        try {
            Thread.sleep(_i_l_time);
            _b_result = true;
        } catch (InterruptedException _e_ex) {
            _e_ex.printStackTrace();
        }

        return _b_result;
    }

    public static long GetCurrentThreadID() {
        return Thread.currentThread().getId();
    }

}
