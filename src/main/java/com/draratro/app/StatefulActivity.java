package com.draratro.app;

/**
 * PreferenceActivity returns codes from -1 up to 9 here.
 */
public interface StatefulActivity {

    /**
     * 現在の {@link StatefulActivity} の状態を整数値で返す。
     *
     * @return  現在の状態。
     */
    int getState();
}
