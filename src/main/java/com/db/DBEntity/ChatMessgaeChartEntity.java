/*
 * Holds one chart payload attached to a chat message: chart JSON, strategy id and name, a
 * description, a unit net value and its time. Each record is identified by messageId, and
 * ChatMessgaeChartEntityDao stores it in CHAT_MESSGAE_CHART_ENTITY. It implements Serializable
 * with a fixed serialVersionUID.
 */
package com.db.DBEntity;

import java.io.Serializable;

public class ChatMessgaeChartEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Required before insert: the DAO binds it unchecked into a NOT NULL column that has a unique
     * index, so one chart row exists per message.
     */
    private String messageId; //消息唯一标记id

    /**
     * Null until insert, then set to the generated row id.
     */
    private Long id;  //数据库ID主键

    private String chartJson; //json图形

    private int strategyId;  //战法类型id
    private String strategyName; //战法名称

    private String description;

    /**
     * Written to a REAL column through bindDouble and read back with getFloat, so only float
     * precision survives a round trip.
     */
    private float unitnet; //单位资产净值

    /**
     * Stored in an INTEGER NOT NULL column, so it defaults to 0 when never set.
     */
    private long endtime; //单位资产净值时间

    public ChatMessgaeChartEntity(String messageId, Long id,
            String chartJson, int strategyId, String strategyName,
            String description, float unitnet, long endtime) {
        this.messageId = messageId;
        this.id = id;
        this.chartJson = chartJson;
        this.strategyId = strategyId;
        this.strategyName = strategyName;
        this.description = description;
        this.unitnet = unitnet;
        this.endtime = endtime;
    }

    public ChatMessgaeChartEntity() {
    }

    public String getChartJson() {
        return chartJson;
    }
    public String getDescription() {
        return description;
    }
    public long getEndtime() {
        return endtime;
    }
    public Long getId() {
        return id;
    }
    public String getMessageId() {
        return messageId;
    }
    public int getStrategyId() {
        return strategyId;
    }
    public String getStrategyName() {
        return strategyName;
    }
    public float getUnitnet() {
        return unitnet;
    }
    public void setChartJson(String chartJson) {
        this.chartJson = chartJson;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
    public void setStrategyId(int strategyId) {
        this.strategyId = strategyId;
    }
    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }
    public void setUnitnet(float unitnet) {
        this.unitnet = unitnet;
    }



}
