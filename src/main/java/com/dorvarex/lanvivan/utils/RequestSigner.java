package com.dorvarex.lanvivan.utils;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public class RequestSigner {
    private static final String logTag = "Ramadan TaskSign";
    private static final String secretKey = "YOUR_SIGN_SECRET";

    /**
     * Keys are sorted in natural String order and joined with their values without separators;
     * null values count as "". The secret is appended last. Example: {b=2, a=1} gives "a1b2" plus
     * the secret. Any failure is logged and "" is returned.
     */
    public static String sign(Map<String, String> param) {
        String[] keys = param.keySet().toArray(new String[0]);
        Arrays.sort(keys);

        StringBuffer stringToSing = new StringBuffer();
        for (String k : keys) {
            stringToSing.append(k).append(param.get(k) == null ? "" : param.get(k));
        }
        stringToSing.append(secretKey);
        String sing = "";
        try {
            // the secret suffix is left out of the log
            Logger.info("Ramadan", "before sign txt:{" + stringToSing.substring(0, stringToSing.length() - secretKey.length()) + "}");
            byte[] signByte = Base64.encodeBase64(DigestUtils.md5(stringToSing.toString().getBytes("UTF-8")));
            sing = new String(signByte);
            Logger.info("Ramadan", "sing:{" + sing + "}");
        } catch (Throwable e) {
            Logger.error("Ramadan TaskSign", "", e);
        }
        return sing;
    }
}
