/*
 * Holds the detail data for one car: brand, name, model type, description, carousel image list, an
 * integer market price, a price range kept as text and a list of extra goods. The text prices have
 * Double-suffixed getters that parse them and return 0.0 on failure. Each GoodContent reports
 * selection in two ways: from its own stored flag, or by checking its id against a list of ids
 * from the caller.
 */
package com.norlario.bean;

import java.util.List;

/**
 * 车辆购买详情
 */
public class CarBuyingDetailsBean {
    private String brand;//品牌
    private List<String> imageList;//车辆详情 滚动图片
    /**
     * Unlike minMoney and maxMoney, this is already numeric and has no parse helper.
     */
    private int marketPrice;//原价
    private String minMoney ;
    private String maxMoney ;
    private String modelType ;
    private String describe ;
    private String name ;
    private List<GoodContent> goods ;//车辆其他商品

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public int getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(int marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMinMoney() {
        return minMoney;
    }

    /**
     * Example: "199.5" gives 199.5; null or non-numeric text is caught and gives 0.0.
     */
    public double getMinMoneyDouble() {
        double bena = 0.0d ;
        try {
            bena = Double.parseDouble(minMoney);
        }catch (Exception e){

        }
        return bena ;
    }

    public void setMinMoney(String minMoney) {
        this.minMoney = minMoney;
    }

    public String getMaxMoney() {
        return maxMoney;
    }

    public double getMaxMoneyDouble() {
        double bena = 0.0d ;
        try {
            bena = Double.parseDouble(maxMoney);
        }catch (Exception e){

        }
        return bena ;
    }

    public void setMaxMoney(String maxMoney) {
        this.maxMoney = maxMoney;
    }

    /**
     * The accessors are named goodList but read and write the goods field.
     */
    public List<GoodContent> getGoodList() {
        return goods;
    }

    public void setGoodList(List<GoodContent> goods) {
        this.goods = goods;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    /**
     * 车辆其他商品详情
     */
    public class GoodContent {
        private int goodId;//商品Id
        private String goodName;//商品名称
        private String goodPrice;//商品价格
        private boolean grequired;//商品是否必选
        /**
         * Separate from isSelected(List); setSelected changes only this flag and no caller list.
         */
        private boolean isSelected;//商品是否选中


        public boolean isGrequired() {
            return grequired;
        }

        public void setGrequired(boolean grequired) {
            this.grequired = grequired;
        }

        /**
         * Ignores the stored isSelected flag and answers from the list alone. Example: list [3, 7]
         * with goodId 7 gives true; a null or empty list gives false. Each Integer is unboxed for
         * ==, so ids compare by value at any size.
         */
        public boolean isSelected(List<Integer> list) {
            boolean isSelected = false;
            if (list == null || list.size() == 0) {
                return isSelected;
            }
            for (Integer intentGoodId : list) {
                if (intentGoodId == getGoodId()) {
                    isSelected = true;
                    break;
                }
            }
            return isSelected;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public String getGoodName() {
            return goodName;
        }

        public void setGoodName(String goodName) {
            this.goodName = goodName;
        }

        public String getGoodPrice() {
            return goodPrice;
        }

        public void setGoodPrice(String goodPrice) {
            this.goodPrice = goodPrice;
        }

        /**
         * Same parse-or-zero rule, applied to this good's price text.
         */
        public double getGoodPriceDouble() {
            double bena = 0.0d ;
            try {
                bena = Double.parseDouble(goodPrice);
            }catch (Exception e){

            }
            return bena ;
        }

        public int getGoodId() {
            return goodId;
        }

        public void setGoodId(int goodId) {
            this.goodId = goodId;
        }
    }
}
