/*
 * Wraps a single RoomRateDataBean under room_rate_data, which holds a set of rate figures, a money
 * amount, display texts, an intro and RateTask entries. Nothing is validated or converted, and the
 * outer getter returns null until its setter has been called.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class RoomRateToday {

    private RoomRateDataBean room_rate_data;

    public RoomRateDataBean getRoom_rate_data() {
        return room_rate_data;
    }

    public void setRoom_rate_data(RoomRateDataBean room_rate_data) {
        this.room_rate_data = room_rate_data;
    }

    /**
     * Has the same fields as the bean in RoomRateTomorrow, and its rate, default_rate, intro and
     * task fields match those of Rate_Data. It is still a separate type, so values must be copied
     * field by field to move between them. All figures are strings, so comparing or computing with
     * them requires parsing first.
     */
    public static class RoomRateDataBean {

        private String money;
        private String default_rate;
        private String max_rate;
        private String rate;
        private String rate_text1;
        private String rate_text2;
        private String intro;
        private List<RateTask> task;

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getDefault_rate() {
            return default_rate;
        }

        public void setDefault_rate(String default_rate) {
            this.default_rate = default_rate;
        }

        public String getMax_rate() {
            return max_rate;
        }

        public void setMax_rate(String max_rate) {
            this.max_rate = max_rate;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public String getRate_text1() {
            return rate_text1;
        }

        public void setRate_text1(String rate_text1) {
            this.rate_text1 = rate_text1;
        }

        public String getRate_text2() {
            return rate_text2;
        }

        public void setRate_text2(String rate_text2) {
            this.rate_text2 = rate_text2;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public List<RateTask> getTask() {
            return task;
        }

        public void setTask(List<RateTask> task) {
            this.task = task;
        }
    }
}
