/*
 * Stand-in for the AMap search SDK's InputtipsQuery (com.amap.api.services.help): the served
 * search jar (6.9.2) asks AMap's servers for every answer, and there are none here. What the user
 * typed, and the city to look in.
 */
package com.amap.api.services.help;

public class InputtipsQuery {
    final String keyword;
    final String city;
    boolean cityLimit;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    /** With true, only places in the city are tips. */
    public void setCityLimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
    }
}
