/*
 * Models an OCR response for an identity card, with the same outputs and outputValue nesting as
 * the driving licence response. The dataValue string must be parsed a second time. The front
 * side's text goes into DataValueFace (name and card number), and the back side's into
 * DataValueBack (validity dates and issuing authority).
 */
package com.norlario.bean;

import java.util.List;

/**
 * 身份证识别结果: outputs[0].outputValue.dataValue 为 JSON 字符串
 */
public class OCRIDBean {
    private List<Outputs> outputs ;

    public List<Outputs> getOutputs() {
        return outputs;
    }

    public static class Outputs {
        private OutputValue outputValue ;

        public OutputValue getOutputValue() {
            return outputValue;
        }
    }

    public static class OutputValue {
        private String dataValue ;

        /**
         * JSON text; which of the two DataValue types it fits depends on the side that was
         * scanned.
         */
        public String getDataValue() {
            return dataValue;
        }
    }

    /**
     * 正面: 姓名 / 身份证号
     */
    public static class DataValueFace {
        private String name ;
        private String num ;

        public String getName() {
            return name;
        }

        public String getNum() {
            return num;
        }
    }

    /**
     * 背面: 有效期 (yyyyMMdd) / 签发机关
     */
    public static class DataValueBack {
        private String start_date ;
        /**
         * Dates are fixed-width yyyyMMdd strings, such as "20300101", so plain string comparison
         * orders them the same as the dates.
         */
        private String end_date ;
        private String issue ;

        public String getStart_date() {
            return start_date;
        }

        public String getEnd_date() {
            return end_date;
        }

        public String getIssue() {
            return issue;
        }
    }
}
