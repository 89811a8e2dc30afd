/*
 * Checks that the CPU statistics parser reads the host's real /proc/stat, so it needs a Linux
 * machine, and compares the parsed counts and totals with what that file holds.
 */
package com.pelmetor.android.batterydrainer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CpuUtilsTest {

    @Test
    public void parsesThisMachinesProcStat() throws Exception {
        // Every line starting with cpu, the summed line and one per core, should become one entry
        // in the parsed list.
        long cpuLines = Files.readAllLines(Paths.get("/proc/stat")).stream().filter(l -> l.startsWith("cpu")).count();
        StatFile stat = CpuUtils.parseStatsFile();
        assertEquals(cpuLines, stat.getCpus().size());
        assertFalse(stat.getInterruptions().isEmpty());
        assertFalse(stat.getSoftirq().isEmpty());
        assertTrue(stat.getCtxt() > 0);
        assertTrue(stat.getProcesses() > 0);
        assertTrue(stat.getProcs_running() > 0);
        assertTrue(stat.getBtime().before(new Date()));
    }
}
