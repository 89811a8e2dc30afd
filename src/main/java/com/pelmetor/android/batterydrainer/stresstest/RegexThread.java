/*
 * Starts itself when constructed and compiles one regex forever, keeping a CPU core busy.
 */
package com.pelmetor.android.batterydrainer.stresstest;

import java.util.regex.Pattern;

public class RegexThread extends Thread {

    RegexThread() {
        super("Regex Thread");
        this.start();
    }

    @Override
    public void run() {
        while (true) {
            Pattern.compile("a*b");
        }
    }


}
