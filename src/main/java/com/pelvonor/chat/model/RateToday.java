/*
 * Wraps the rate_data object of a reply. RateDataBean holds the rate, default and maximum rate
 * strings, an intro and a list of RateTask groups, which in turn hold their own rows. fastjson
 * fills the whole tree through the setters.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of RateToday, read by fastjson from the API replies.
 */
public class RateToday implements Serializable {
    /**
     * Null when the reply has no rate_data key, so callers must check it before reading the nested
     * fields.
     */
    private RateDataBean rate_data;

    public RateDataBean getRate_data() {
        return rate_data;
    }

    public void setRate_data(RateDataBean rate_data) {
        this.rate_data = rate_data;
    }

    public static class RateDataBean implements Serializable {
        /**
         * All the rate values are Strings, so comparing rate with max_rate needs parsing: as text,
         * "9" sorts after "10".
         */
        private String default_rate;
        private String intro;
        private String max_rate;
        private String rate;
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
