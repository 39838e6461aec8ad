/*
 * Carries home page figures: investor counts, gain and return values, a hint, a notice and a
 * longRent value. Counts and longRent are ints, while gains and returns are text passed through
 * without parsing, so any formatting depends on whoever supplies the values.
 */
package com.norlario.bean;

public class HomePageBean {
    private int investors ;
    /**
     * Being text, this value is shown or parsed by callers; this class does no conversion.
     */
    private String dayGains ;
    private String avgGains ;
    private String annualizedReturn ;
    private int investorsTotal ;
    private String hint ;
    private int longRent ;
    private String notice ;
    public String getNotice() {
        return notice;
    }
    public void setNotice(String notice) {
        this.notice = notice;
    }
    public int getLongRent() {
        return longRent;
    }

    public void setLongRent(int longRent) {
        this.longRent = longRent;
    }

    public int getInvestors() {
        return investors;
    }

    public void setInvestors(int investors) {
        this.investors = investors;
    }

    public String getDayGains() {
        return dayGains;
    }

    public void setDayGains(String dayGains) {
        this.dayGains = dayGains;
    }

    public String getAvgGains() {
        return avgGains;
    }

    public void setAvgGains(String avgGains) {
        this.avgGains = avgGains;
    }

    public String getAnnualizedReturn() {
        return annualizedReturn;
    }

    public void setAnnualizedReturn(String annualizedReturn) {
        this.annualizedReturn = annualizedReturn;
    }

    public int getInvestorsTotal() {
        return investorsTotal;
    }

    public void setInvestorsTotal(int investorsTotal) {
        this.investorsTotal = investorsTotal;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
