/*
 * Copies the two status fields out of the raw payment result map; a null map, or a missing key,
 * leaves the field null, and the getters return the values unchanged.
 */
package com.norlario.payment.zfb;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 返回结果: resultStatus ("9000" 为支付成功) 与 result
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
