/*
 * Scrolls the warning banner by one character each second. run() schedules a daemon Timer, and
 * each tick posts a step to timerHandler. That step reads MainActivity's full warning text, keeps
 * the scroll position in count and the previous text in _message, and writes the visible suffix
 * back with setVisibleWarningText. Every step runs on the handler's thread, so those fields are
 * never touched by two threads at once. Call run() once, directly or through start(), to begin,
 * and dead() to stop; the object cannot be started again afterwards.
 */
package jp.fenroria.maritime.ui.home;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.MainActivity;

/**
 * 警告文を定周期で一文字ずつ送って表示するスレッド
 */
public class WarningScrollThread extends Thread {
    //スレッドコンテキスト
    private Context context = null;

    /** タイマー */
    private Timer timer = null;
    /** ハンドラ */
    private final Handler timerHandler = new Handler();
    /** カウンタ */
    private int count = 0;
    /** 長さ */
    private int countMax = 0;
    /**
     * The text seen on the previous tick; comparing the current text against it is how a tick
     * tells a continuing scroll from a new warning.
     */
    private String _message = "";

    /**
     * The context must be a MainActivity; with any other type every tick logs an exception and the
     * text is never updated.
     */
    public WarningScrollThread(Context context)
    {
        // Must run on a thread with a Looper: timerHandler is created by the field initializers
        // before this line, and a no-argument Handler binds to the current thread's Looper and
        // throws without one.
        this.context = context;
    }

    /**
     * スレッド処理
     *
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {

        // A failure while creating or scheduling the timer is only logged, leaving the banner
        // unscrolled.
        try {
            // Only the first call schedules anything; later calls, including those after dead(),
            // find timer set and return.
            if (timer == null) {
                // This is a daemon timer, so it does not keep the process alive. run() returns
                // right after scheduling, and from then on the timer thread carries the work.
                timer = new Timer(true);
                // The first tick comes after one second, then one every second. Each tick is
                // posted to timerHandler, which belongs to the thread that built this object, so
                // the text updates run there and not on the timer thread.
                timer.schedule(
                        new TimerTask() {

                            @Override
                            public void run() {
                                // 定周期で- ここの中を更新する！
                                timerHandler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (timer == null) {
                                                        return;
                                                    }

                                                    MainActivity mav = (MainActivity)context;

                                                    String m = mav.getWarningText();
                                                    // Two full-width spaces count as no warning and
                                                    // clear the display.
                                                    if (m.equals("　　")) m = "";
                                                    // Example: for "ABC" countMax is 3, and count
                                                    // reaches 3 on the fourth tick of the same text,
                                                    // where the wrap below fires.
                                                    countMax = m.length(); //全体文字数
                                                    if (countMax == 0)   //文字が無い場合は表示しないで終わり
                                                    {
                                                        mav.setVisibleWarningText("");
                                                        // Clearing _message means a warning that comes back
                                                        // later counts as new and waits one tick before it
                                                        // is shown whole.
                                                        _message = "";
                                                    } else {
                                                        //文字列が同じ場合は二回目
                                                        if (_message.equals(m) ) {
                                                            // count only grows while the text stays the same,
                                                            // and a new text resets it first, so count never
                                                            // passes m.length(). For "ABC" the ticks show "ABC",
                                                            // "BC", "C", an empty string, then "ABC" again.
                                                            String s = m.substring(count);

                                                            //最後まで表示した場合は、頭にもどる
                                                            // (-1, so that the increment below brings
                                                            // the next tick back to the whole text)
                                                            if (count == countMax) {
                                                                count = -1;
                                                            }

                                                            _message = m;
                                                            // The visible text is the suffix, while
                                                            // getWarningText still returns the whole text, so
                                                            // the two match only on ticks where count was 0.
                                                            mav.setVisibleWarningText(s);

                                                            count++;
                                                        } else {
                                                            // A changed text only records it and resets the
                                                            // position. Nothing is shown on this tick; the full
                                                            // text appears on the next one.
                                                            _message = m;
                                                            count = 0;  //最初は全部表示！
                                                            countMax = 0;
                                                        }
                                                    }

                                                } catch(Exception e){
                                                    // A null warning text throws on equals and lands
                                                    // here too; the timer keeps running, so the next
                                                    // tick tries again.
                                                    Log.e(AppCommon.Tag, e.getMessage(), e);
                                                }
                                            }
                                        });
                            }

                        }, 1000, 1000);

            }


        }catch (Exception E) {
            Log.e(AppCommon.Tag, E.getMessage(), E);
        }
    }

    /**
     * タイマー 削除
     */
    public void dead() {
        // Cancelling stops further ticks, but a step already posted still runs because timer stays
        // non-null; calling this before run() throws a NullPointerException.
        timer.cancel();
    }

}
