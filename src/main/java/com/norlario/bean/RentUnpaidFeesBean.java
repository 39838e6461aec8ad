/*
 * Read-only holder for unpaid charges: an overall total plus a list of per-item entries, each with
 * a numeric type, its display name, an amount and a detail text.
 */
package com.norlario.bean;

import java.util.List;

/**
 * 未付费用; 金额单位: 分
 */
public class RentUnpaidFeesBean {
    /**
     * The total is a separate field and is not computed from the entries; it uses the same unit as
     * each entry's amount.
     */
    private int totalAmount ;
    private List<FeesContent> fees ;

    public int getTotalAmount() {
        return totalAmount;
    }

    public List<FeesContent> getFees() {
        return fees;
    }

    /**
     * type 3 押金
     */
    public static class FeesContent {
        private int type ;
        private String typeName ;
        private int amount ;
        private String detail ;

        public int getType() {
            return type;
        }

        public String getTypeName() {
            return typeName;
        }

        public int getAmount() {
            return amount;
        }

        public String getDetail() {
            return detail;
        }
    }
}
