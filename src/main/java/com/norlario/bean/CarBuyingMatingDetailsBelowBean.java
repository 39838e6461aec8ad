/*
 * Holds one good shown below a car match: brand, name, remark, image, integer price, required
 * flag, id and a stored selection flag. As with the car detail goods, selection can also be worked
 * out from a caller's id list without touching the flag.
 */
package com.norlario.bean;

import java.util.List;

/**
 * 车辆匹配下方信息详情
 */
public class CarBuyingMatingDetailsBelowBean {
    private String goodBrand;//商品品牌
    private String goodName;//商品名称
    private String goodRemark;//商品描述
    private String goodImage;
    /**
     * Price is an int here, so there is no parse step, unlike the text prices in the car beans.
     */
    private int goodPrice ;//商品价格
    private boolean grequired ;//是否必选
    private int goodId ;
    private boolean isSelected ;


    public boolean isGrequired() {
        return grequired;
    }

    public void setGrequired(boolean grequired) {
        this.grequired = grequired;
    }

    /**
     * Returns true only if goodId appears in the list; a null or empty list gives false. Example:
     * goodId 12 with list [5, 12] gives true.
     */
    public boolean isSelected(List<Integer> list) {
        boolean isSelected = false ;
        if(list == null || list.size() == 0){
            return isSelected ;
        }
        for(Integer intentGoodId : list){
            if(intentGoodId == getGoodId()){
                isSelected = true ;
                break ;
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

    public String getGoodBrand() {
        return goodBrand;
    }

    public void setGoodBrand(String goodBrand) {
        this.goodBrand = goodBrand;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getGoodRemark() {
        return goodRemark;
    }

    public void setGoodRemark(String goodRemark) {
        this.goodRemark = goodRemark;
    }

    public String getGoodImage() {
        return goodImage;
    }

    public void setGoodImage(String goodImage) {
        this.goodImage = goodImage;
    }

    public int getGoodPrice() {
        return goodPrice;
    }

    public void setGoodPrice(int goodPrice) {
        this.goodPrice = goodPrice;
    }

    public int getGoodId() {
        return goodId;
    }

    public void setGoodId(int goodId) {
        this.goodId = goodId;
    }
}
