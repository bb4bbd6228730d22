/*
 * Three forPattern overloads wrap SimpleDateFormat to format the current time, parse a string, or
 * format a given Date. Each call builds a new formatter, so no formatter is shared between
 * threads.
 */
package jp.fenroria.maritime;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日付書式とフォーマットのユーティリティクラス
 */
public class DateTimeFormat {

    // 現在日時の日付文字列
    public static String forPattern(String pattern){

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = new Date();
        return sdf.format(date);
    }

    // 日付文字列を解析した日付
    public static Date forPattern(String date, String pattern){

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            return sdf.parse(date);
        } catch (Exception e) {
            Log.e(AppCommon.Tag, e.getMessage(), e);
        }

        // A failed parse gives this earliest possible Date rather than null, so callers must
        // compare against it.
        return new Date(Long.MIN_VALUE);
    }

    // フォーマットした日付文字列
    public static String forPattern(Date date, String pattern){

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            return sdf.format(date);
        } catch (Exception e) {
            Log.e(AppCommon.Tag, e.getMessage(), e);
        }

        return "";
    }

}
