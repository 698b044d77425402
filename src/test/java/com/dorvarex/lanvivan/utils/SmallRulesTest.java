package com.dorvarex.lanvivan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import ads.impl.base.BlankUtil;

public class SmallRulesTest {

    @Test
    public void blankMeansTrimmedEmptyForTextButOnlyEmptyForSequencesAndOnlySpaceForChars() {
        assertTrue(BlankUtil.isBlank(" \t\n"));
        assertFalse(BlankUtil.isBlank((CharSequence) new StringBuilder(" ")));
        assertTrue(BlankUtil.isBlank(Character.valueOf(' ')));
        assertFalse(BlankUtil.isBlank(Character.valueOf('\t')));
    }

    @Test
    public void lazyValueCachesOnlyANonNullValue() {
        AtomicInteger calls = new AtomicInteger();
        LazyValue<String> value = new LazyValue<String>() {
            @Override
            protected String initialize() {
                return calls.incrementAndGet() < 2 ? null : "ready";
            }
        };
        assertNull(value.get());
        assertEquals("ready", value.get());
        assertEquals("ready", value.get());
        assertEquals(2, calls.get());
    }

    @Test
    public void cpuVendorsMapToTheServersCodes() {
        assertEquals("gt", CpuInfo.mapVendorCode("SDM"));
        assertEquals("ql", CpuInfo.mapVendorCode("hisiliconkirin"));
        assertEquals("lfk", CpuInfo.mapVendorCode("mt"));
        assertNull(CpuInfo.mapVendorCode("exynos"));
    }
}
