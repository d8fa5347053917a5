/*
 * Holds one task group: a title and a list of ListBean rows, each with content, percent, rate text
 * and state text. RateToday and RateTomorrow each keep a list of these, so one reply can carry
 * several titled groups of rows.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of RateTask, read by fastjson from the API replies.
 */
public class RateTask implements Serializable {
    private List<ListBean> list;
    private String title;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Distinct from RankListBean.RankBean.ListBean despite the shared simple name.
     */
    public static class ListBean implements Serializable {
        private String content;
        /**
         * percent is a String kept exactly as sent, so any calculation needs the caller to parse
         * it first.
         */
        private String percent;
        private String rate_text;
        private String state_text;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPercent() {
            return percent;
        }

        public void setPercent(String percent) {
            this.percent = percent;
        }

        public String getRate_text() {
            return rate_text;
        }

        public void setRate_text(String rate_text) {
            this.rate_text = rate_text;
        }

        public String getState_text() {
            return state_text;
        }

        public void setState_text(String state_text) {
            this.state_text = state_text;
        }
    }
}
