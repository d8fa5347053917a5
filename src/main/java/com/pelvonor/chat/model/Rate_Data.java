/*
 * Plain holder of a current rate, a default rate, an intro text and a list of RateTask entries.
 * Every value is stored exactly as given and the rates are strings, so any numeric use needs
 * parsing by the caller first.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class Rate_Data {

    private String default_rate;
    private String rate;
    private String intro;
    private List<RateTask> task;

    public String getDefault_rate() {
        return default_rate;
    }

    public void setDefault_rate(String default_rate) {
        this.default_rate = default_rate;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public List<RateTask> getTask() {
        return task;
    }

    public void setTask(List<RateTask> task) {
        this.task = task;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
