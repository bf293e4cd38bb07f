/*
 * Checks StringUtils.bytesToHuman at unit boundaries and with zero and negative sizes.
 */
package com.yd.tt.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void bytesToHumanPicksTheLargestFittingUnit() {
        // 1536 gives 1.5 KB and 1024 * 1024 gives 1 MB, so trailing zeros are dropped; 1023 stays
        // in bytes and negative sizes print as 0 B.
        assertEquals("1.5 KB", StringUtils.bytesToHuman(1536));
        assertEquals("1 MB", StringUtils.bytesToHuman(1024 * 1024));
        assertEquals("0 B", StringUtils.bytesToHuman(0));
        assertEquals("0 B", StringUtils.bytesToHuman(-5));
        assertEquals("1023 B", StringUtils.bytesToHuman(1023));
        assertEquals("2.25 GB", StringUtils.bytesToHuman(2L * 1024 * 1024 * 1024 + 256L * 1024 * 1024));
    }
}
