package com.wt.meihekou.utils.pay.alipay;

import java.util.Map;

/**
 * The answer of the Alipay SDK's PayTask.payV2: a map with "resultStatus" ("9000" = paid),
 * "result" and "memo" (the message to show). A missing key reads as an empty string.
 */
public class AliPayResult {
    private final String resultStatus;
    private final String result;
    private final String memo;

    public AliPayResult(Map<String, String> rawResult) {
        resultStatus = valueOf(rawResult, "resultStatus");
        result = valueOf(rawResult, "result");
        memo = valueOf(rawResult, "memo");
    }

    /**
     * A missing key becomes "" so that no getter returns null. Comparing getResultStatus() with
     * "9000" then needs no null check.
     */
    private static String valueOf(Map<String, String> rawResult, String key) {
        String value = rawResult.get(key);
        return value == null ? "" : value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        // For example: resultStatus={9000};memo={};result={...}.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
