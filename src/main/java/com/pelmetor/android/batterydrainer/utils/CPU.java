package com.pelmetor.android.batterydrainer.utils;

/**
 * One "cpu" or "cpuN" line of /proc/stat: its label and the first seven time counters, in the
 * kernel's USER_HZ ticks.
 */
public class CPU {

    private final String label;
    private final long user;
    private final long nice;
    private final long system;
    private final long idle;
    private final long iowait;
    private final long irq;
    private final long softirqs;

    public CPU(String label, long user, long nice, long system, long idle, long iowait, long irq,
               long softirqs) {
        this.label = label;
        this.user = user;
        this.nice = nice;
        this.system = system;
        this.idle = idle;
        this.iowait = iowait;
        this.irq = irq;
        this.softirqs = softirqs;
    }
}
