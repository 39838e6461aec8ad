/*
 * Models an OCR response for a driving licence as nested outputs, outputValue and dataValue. The
 * recognised fields come back as text, not objects. The dataValue string must be parsed a second
 * time, into DataValue, to read the name and licence number.
 */
package com.norlario.bean;

import java.util.List;

/**
 * 驾驶证识别结果: outputs[0].outputValue.dataValue 为 JSON 字符串
 */
public class OCRDrivingLicenseBean {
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
        /**
         * Raw JSON text, not an object; it stays null when the response carries no such field.
         */
        private String dataValue ;

        public String getDataValue() {
            return dataValue;
        }
    }

    /**
     * 姓名 / 证号
     */
    public static class DataValue {
        private String name ;
        private String num ;

        public String getName() {
            return name;
        }

        public String getNum() {
            return num;
        }
    }
}
