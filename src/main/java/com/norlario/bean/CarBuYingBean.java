/*
 * Holds one page of a car listing result: paging counters, a loading flag and the page's list of
 * CarBuYingContent items. Each item carries an id, name, image, a price range kept as text, and
 * three numbered sets of exponent fields. The two price getters with a Double suffix parse the
 * text and fall back to 0.0, so callers get a number without handling parse errors.
 */
package com.norlario.bean;

import java.util.List;

/**
 * 索引车库
 */
public class CarBuYingBean {
    /**
     * May be null until set; getList returns the stored list object itself, so changes made
     * through it show here.
     */
    private List<CarBuYingContent> list ;
    /**
     * The four counters are stored as given; nothing here derives totalPage from total and
     * pageSize, or checks that page is in range.
     */
    private int pageSize ;
    private int page ;
    private int total ;
    private int totalPage ;
    /**
     * Changes only through setPageing and is read through isPageing.
     */
    private boolean isPageing ;//是否正在加载数据

    public List<CarBuYingContent> getList() {
        return list;
    }

    public void setList(List<CarBuYingContent> list) {
        this.list = list;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public boolean isPageing() {
        return isPageing;
    }

    public void setPageing(boolean pageing) {
        isPageing = pageing;
    }


    /**
     * 内容
     */
    public class CarBuYingContent {
        /**
         * CarBuYingContent is a non-static inner class, so creating one directly needs an
         * enclosing CarBuYingBean instance. The exponent fields come in four kinds (name, path,
         * remark, score), each numbered 1 to 3, and all are held as text.
         */
        private String exponentName1 ;
        private String exponentName2 ;
        private String exponentName3 ;
        private String exponentPath1;
        private String exponentPath2;
        private String exponentPath3;
        private String exponentRemark1 ;
        private String exponentRemark2 ;
        private String exponentRemark3 ;
        /**
         * Scores are text too, with no numeric getter, unlike the price fields.
         */
        private String exponentScore1;
        private String exponentScore2;
        private String exponentScore3;
        private String id ;
        private String image ;
        /**
         * Price bounds are kept as raw text; nothing checks that minMoney is not above maxMoney.
         */
        private String maxMoney ;
        private String minMoney ;
        private String name ;

        public String getExponentName3() {
            return exponentName3;
        }

        public void setExponentName3(String exponentName3) {
            this.exponentName3 = exponentName3;
        }

        public String getExponentRemark3() {
            return exponentRemark3;
        }

        public void setExponentRemark3(String exponentRemark3) {
            this.exponentRemark3 = exponentRemark3;
        }

        public String getExponentName2() {
            return exponentName2;
        }

        public void setExponentName2(String exponentName2) {
            this.exponentName2 = exponentName2;
        }

        public String getExponentPath3() {
            return exponentPath3;
        }

        public void setExponentPath3(String exponentPath3) {
            this.exponentPath3 = exponentPath3;
        }

        public String getExponentScore3() {
            return exponentScore3;
        }

        public void setExponentScore3(String exponentScore3) {
            this.exponentScore3 = exponentScore3;
        }

        public String getExponentScore1() {
            return exponentScore1;
        }

        public void setExponentScore1(String exponentScore1) {
            this.exponentScore1 = exponentScore1;
        }

        public String getExponentPath1() {
            return exponentPath1;
        }

        public void setExponentPath1(String exponentPath1) {
            this.exponentPath1 = exponentPath1;
        }

        public String getExponentRemark1() {
            return exponentRemark1;
        }

        public void setExponentRemark1(String exponentRemark1) {
            this.exponentRemark1 = exponentRemark1;
        }

        public String getExponentPath2() {
            return exponentPath2;
        }

        public void setExponentPath2(String exponentPath2) {
            this.exponentPath2 = exponentPath2;
        }

        public String getExponentScore2() {
            return exponentScore2;
        }

        public void setExponentScore2(String exponentScore2) {
            this.exponentScore2 = exponentScore2;
        }

        public String getExponentRemark2() {
            return exponentRemark2;
        }

        public void setExponentRemark2(String exponentRemark2) {
            this.exponentRemark2 = exponentRemark2;
        }

        public String getExponentName1() {
            return exponentName1;
        }

        public void setExponentName1(String exponentName1) {
            this.exponentName1 = exponentName1;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getMaxMoney() {
            return maxMoney;
        }

        /**
         * Parses maxMoney on each call. Example: "15.8" gives 15.8, while null, empty or "abc"
         * fall into the catch and give 0.0, so a caller cannot tell missing text from a real zero.
         */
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

        public String getMinMoney() {
            return minMoney;
        }

        /**
         * Same parse-or-zero rule as getMaxMoneyDouble, applied to minMoney.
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
    }
}
