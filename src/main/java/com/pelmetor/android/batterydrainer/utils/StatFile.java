/*
 * Holds one parsed snapshot of /proc/stat, which CpuUtils fills while reading the file. CpuUtils
 * appends to the lists through the getters and sets the scalar counts through the setters.
 */
package com.pelmetor.android.batterydrainer.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatFile {

    /**
     * One entry per cpu line, in file order: the aggregate line first if present, then each core.
     */
    private List<CPU> cpus;
    /**
     * Counts from the intr line, in file order after the label.
     */
    private List<Long> interruptions;
    private long ctxt;
    private Date btime;
    private long processes;
    private long procs_running;
    private long procs_blocked;
    private List<Long> softirq;

    {
        // The instance initializer runs for every construction, so the lists start empty and not
        // null. btime defaults to the moment of creation, so a file with no btime line reports the
        // parse time.
        cpus = new ArrayList<>();
        interruptions = new ArrayList<>();
        ctxt = 0;
        btime = new Date();
        processes = 0;
        procs_running = 0;
        procs_blocked = 0;
        softirq = new ArrayList<>();
    }

    /**
     * Returns the live list, which is what lets the parser append entries in place.
     */
    public List<CPU> getCpus() {
        return cpus;
    }

    public void setCpus(List<CPU> cpus) {
        this.cpus = cpus;
    }

    public List<Long> getInterruptions() {
        return interruptions;
    }

    public void setInterruptions(List<Long> interruptions) {
        this.interruptions = interruptions;
    }

    public long getCtxt() {
        return ctxt;
    }

    public void setCtxt(long ctxt) {
        this.ctxt = ctxt;
    }

    public Date getBtime() {
        return btime;
    }

    public void setBtime(Date btime) {
        this.btime = btime;
    }

    public long getProcesses() {
        return processes;
    }

    public void setProcesses(long processes) {
        this.processes = processes;
    }

    public long getProcs_running() {
        return procs_running;
    }

    public void setProcs_running(long procs_running) {
        this.procs_running = procs_running;
    }

    public long getProcs_blocked() {
        return procs_blocked;
    }

    public void setProcs_blocked(long procs_blocked) {
        this.procs_blocked = procs_blocked;
    }

    public List<Long> getSoftirq() {
        return softirq;
    }

    public void setSoftirq(List<Long> softirq) {
        this.softirq = softirq;
    }

}
