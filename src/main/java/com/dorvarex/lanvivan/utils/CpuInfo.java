package com.dorvarex.lanvivan.utils;

import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Scanner;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

public class CpuInfo {

    private static final String TAG = "Cpu";

    private static CpuModel cachedModel;

    /**
     * Tries the system property, then /proc/cpuinfo, then Build. A null result is not cached, so
     * every later call repeats the lookup.
     */
    @Nullable
    public static CpuModel getCpuModel() {
        if (cachedModel != null) {
            return cachedModel;
        }
        CpuModel model = getModelFromProperty();
        if (model == null) {
            model = getModelFromCpuInfo();
        }
        cachedModel = model != null ? model : getModelFromBuild();
        return cachedModel;
    }

    @Nullable
    public static String mapVendorCode(@Nullable String vendorName) {
        if (vendorName == null) {
            return null;
        }
        switch (vendorName.toLowerCase()) {
            case "msm":
            case "sdm":
                return "gt";
            case "kirin":
            case "hisiliconkirin":
                return "ql";
            case "mt":
                return "lfk";
            default:
                return null;
        }
    }

    @Nullable
    private static CpuModel getModelFromProperty() {

        // This path leaves fullName null, unlike the other two sources.
        CpuModel model = new CpuModel();

        String cpuType = null;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            // SystemProperties is reached by reflection. Any failure is logged and leads to a null
            // result.
            cpuType = (String) method.invoke(null, "ro.hardware.alter");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "get system properties occurs error: " + Log.getStackTraceString(e));
        }
        if (TextUtils.isEmpty(cpuType)) {
            return null;
        }
        // the digit index is counted without spaces, so split the same text
        cpuType = cpuType.replaceAll(" ", "");

        int index = indexOfFirstDigit(cpuType);
        if (index != -1) {
            model.prefix = cpuType.substring(0, index);
            model.suffix = cpuType.substring(index);
            return model;
        }
        return null;
    }

    @Nullable
    private static CpuModel getModelFromCpuInfo() {

        CpuModel model = new CpuModel();

        String hardware = readHardwareLine();
        if (hardware != null) {
            // Keeps the last space-separated token, e.g. "abc xyz123" gives "xyz123", prefix
            // "xyz", suffix "123".
            String[] strArr = hardware.split(" ");
            String name = strArr[strArr.length - 1];
            int index = indexOfFirstDigit(name);
            if (index != -1) {
                model.prefix = name.substring(0, index);
                model.suffix = name.substring(index);
                model.fullName = model.prefix + " " + model.suffix;
                return model;
            }
            return null;
        } else {
            return null;
        }
    }

    @Nullable
    private static CpuModel getModelFromBuild() {

        CpuModel model = new CpuModel();

        // Falls back to Build.BOARD only when HARDWARE has no digit at all.
        String hardware = Build.HARDWARE;
        int index = indexOfFirstDigit(hardware);
        if (index == -1) {
            hardware = Build.BOARD;
            index = indexOfFirstDigit(hardware);
        }
        if (index != -1) {
            model.prefix = hardware.substring(0, index);
            model.suffix = hardware.substring(index);
            model.fullName = model.prefix + " " + model.suffix;
            return model;
        }
        return null;
    }

    private static int indexOfFirstDigit(String text) {
        // The index counts positions in the space-stripped text, e.g. "ab 12" gives 2. Callers
        // must slice text that has no spaces.
        String noSpace = text.replaceAll(" ", "");
        for (int i = 0; i < noSpace.length(); i++) {
            if (noSpace.charAt(i) >= '0' && noSpace.charAt(i) <= '9') {
                return i;
            }
        }
        return -1;
    }

    private static String readHardwareLine() {
        Scanner scanner = null;
        try {
            scanner = new Scanner(new FileInputStream("/proc/cpuinfo"));
            while (scanner.hasNextLine()) {
                // Matches only the exact "Hardware\t:" form. nextLine then returns the rest of
                // that line after the match.
                if (scanner.findInLine("Hardware\t:") != null) {
                    return scanner.nextLine().trim();
                }
                scanner.nextLine();
            }
            scanner.close();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return null;
    }

    /**
     * prefix is the text before the first digit and suffix runs from that digit on. fullName, when
     * set, joins them with a space.
     */
    public static class CpuModel {
        public String prefix;
        public String suffix;
        public String fullName;
    }
}
