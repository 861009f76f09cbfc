/*
 * Plain holder for one daily report: its date, its full content, the shorter content that
 * DailyListAdapter shows and passes on, and its creator, each read and written through a getter
 * and setter.
 */
package com.oa8000.android.util;

/**
 * 封装了日报的信息
 */
public class DailyItem {

    private String dailyDate;

    /**
     * 存贮日报内容信息
     */
    private String dailyContent;
    
    /**
     * Text that DailyListAdapter shows in its rows and sends as the content extra; it is set apart
     * from dailyContent.
     */
    private String dailyContentForList;

    /**
     * 日报创建人
     */
    private String dailyCreater;

    public String getDailyDate() {
        return dailyDate;
    }

    public void setDailyDate(String dailyDate) {
        this.dailyDate = dailyDate;
    }

    public String getDailyContent() {
        return dailyContent;
    }

    public void setDailyContent(String dailyContent) {
        this.dailyContent = dailyContent;
    }
    
    public String getDailyContentForList() {
        return dailyContentForList;
    }

    public void setDailyContentForList(String dailyContentForList) {
        this.dailyContentForList = dailyContentForList;
    }

    public String getDailyCreater() {
        return dailyCreater;
    }

    public void setDailyCreater(String dailyCreater) {
        this.dailyCreater = dailyCreater;
    }


}
