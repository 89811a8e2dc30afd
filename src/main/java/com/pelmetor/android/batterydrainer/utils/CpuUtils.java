/*
 * Reads /proc/stat once, line by line, into a new StatFile. Each line's first token selects how
 * the remaining numbers are stored: cpu lines become per-line entries, and interrupt and softirq
 * lines become lists of counts. The single-value lines fill scalar fields. The loop ends when an
 * EOFException is thrown at end of file, and the reader is closed in every case.
 */
package com.pelmetor.android.batterydrainer.utils;

import android.util.Log;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

public class CpuUtils {

    private static final String TAG = "CpuUtils";

    /**
     * Token positions in a split cpu line; index 0 holds the label, such as "cpu" or "cpu0".
     */
    private static final int CPU_USER = 1;
    private static final int CPU_NICE = 2;
    private static final int CPU_SYSTEM = 3;
    private static final int CPU_IDLE = 4;
    private static final int CPU_IOWAIT = 5;
    private static final int CPU_IRQ = 6;
    private static final int CPU_SOFTIRQS = 7;


    public static StatFile parseStatsFile() {

        StatFile statFile = new StatFile();
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");

            try {
                // Exits only through an exception, either the EOFException thrown below or another
                // IOException.
                while (true) {
                    String line = reader.readLine();
                    if(line == null) {
                        throw new EOFException("File end reached");
                    }
                    Log.d(TAG, "Stat: "+line);
                    // Collapses double spaces so split yields no empty token, e.g. "cpu  10 20"
                    // becomes "cpu 10 20" and splits into [cpu, 10, 20].
                    line = line.replace("  ", " ");
                    String[] tokens = line.split(" ");
                    // Prefix matching accepts both the aggregate "cpu" line and per-core lines
                    // like "cpu3", and each one is appended in file order.
                    if(tokens[0].startsWith("cpu")) {
                        CPU cpu = parseCpuTokens(tokens);
                        statFile.getCpus().add(cpu);

                    } else if(tokens[0].startsWith("intr")) {
                        for(int i = 1; i < tokens.length; i++) {
                            statFile.getInterruptions().add(Long.parseLong(tokens[i]));
                        }

                    } else if(tokens[0].startsWith("ctxt")) {
                        statFile.setCtxt(Long.parseLong(tokens[1]));

                    } else if(tokens[0].startsWith("btime")) {
                        // btime is in seconds since the epoch, so it is multiplied by 1000 to get
                        // the milliseconds that Date expects.
                        statFile.setBtime(new Date(Long.parseLong(tokens[1])*1000));

                    } else if(tokens[0].startsWith("processes")) {
                        statFile.setProcesses(Long.parseLong(tokens[1]));

                    } else if(tokens[0].startsWith("procs_running")) {
                        statFile.setProcs_running(Long.parseLong(tokens[1]));

                    } else if(tokens[0].startsWith("procs_blocked")) {
                        statFile.setProcs_blocked(Long.parseLong(tokens[1]));

                    } else if(tokens[0].startsWith("softirq")) {
                        for(int i = 1; i < tokens.length; i++) {
                            statFile.getSoftirq().add(Long.parseLong(tokens[i]));
                        }
                    }
                }

            } catch (EOFException e) {
                // do nothing - file end reached
            } catch (IOException e) {
                // Any other read error ends parsing, and whatever has been parsed so far is
                // returned.
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Only a failure to open the file is turned into an unchecked exception for the
            // caller.
            throw new IllegalStateException("Unable to access the stats");
        }


        return statFile;

    }

    /**
     * Reads tokens 1 through 7 as numbers, so a line with fewer than eight tokens or a non-numeric
     * field throws out of parseStatsFile.
     */
    private static CPU parseCpuTokens(String[] tokens) {
        return new CPU(
                tokens[0],
                Long.parseLong(tokens[CpuUtils.CPU_USER]),
                Long.parseLong(tokens[CpuUtils.CPU_NICE]),
                Long.parseLong(tokens[CpuUtils.CPU_SYSTEM]),
                Long.parseLong(tokens[CpuUtils.CPU_IDLE]),
                Long.parseLong(tokens[CpuUtils.CPU_IOWAIT]),
                Long.parseLong(tokens[CpuUtils.CPU_IRQ]),
                Long.parseLong(tokens[CpuUtils.CPU_SOFTIRQS])
        );
    }
}
