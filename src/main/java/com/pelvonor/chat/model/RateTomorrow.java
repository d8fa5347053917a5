/*
 * Mirrors RateToday field for field but wraps the next_day_rate_data key in its own
 * NextDayRateDataBean. The two are therefore separate types, and one cannot be passed where the
 * other is expected. fastjson fills both levels and the nested RateTask list through the setters.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of RateTomorrow, read by fastjson from the API replies.
 */
public class RateTomorrow implements Serializable {
    /**
     * Null when the reply lacks next_day_rate_data; a reply that carries rate_data fills nothing
     * here.
     */
    private NextDayRateDataBean next_day_rate_data;

    public NextDayRateDataBean getNext_day_rate_data() {
        return next_day_rate_data;
    }

    public void setNext_day_rate_data(NextDayRateDataBean next_day_rate_data) {
        this.next_day_rate_data = next_day_rate_data;
    }

    public static class NextDayRateDataBean implements Serializable {
        private String default_rate;
        private String intro;
        private String max_rate;
        private String rate;
        /**
         * Shares the RateTask type with RateToday, so task groups for both days are read the same
         * way.
         */
        private List<RateTask> task;

        public String getDefault_rate() {
            return default_rate;
        }

        public void setDefault_rate(String default_rate) {
            this.default_rate = default_rate;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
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

        public List<RateTask> getTask() {
            return task;
        }

        public void setTask(List<RateTask> task) {
            this.task = task;
        }
    }
}
