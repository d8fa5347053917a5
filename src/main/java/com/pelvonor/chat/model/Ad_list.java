/*
 * Holds the shape of ad entries as fastjson reads them: each entry has content text and a custom
 * part with an action name and a params object of four strings. The outer class declares no fields
 * of its own, so entries are read through AdListBean directly. Every class is Serializable, so a
 * parsed entry can be put into an Intent or Bundle.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of Ad_list, read by fastjson from the API replies.
 */
public class Ad_list implements Serializable {

    /**
     * One ad entry; the nested classes are static so fastjson can create them without an outer
     * instance.
     */
    public static class AdListBean implements Serializable {
        private String content;
        /**
         * custom is null when the reply has no custom object.
         */
        private CustomBean custom;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public CustomBean getCustom() {
            return custom;
        }

        public void setCustom(CustomBean custom) {
            this.custom = custom;
        }

        /**
         * Pairs an action string with its parameters; which fields of ParamsBean are filled is up
         * to the server for each action.
         */
        public static class CustomBean implements Serializable {
            private String action;
            private ParamsBean params;

            public String getAction() {
                return action;
            }

            public void setAction(String action) {
                this.action = action;
            }

            public ParamsBean getParams() {
                return params;
            }

            public void setParams(ParamsBean params) {
                this.params = params;
            }

            /**
             * All four values are strings, id included, so numeric ids from the server arrive as
             * text.
             */
            public static class ParamsBean implements Serializable {
                private String audio;
                private String id;
                private String link;
                private String title;

                public String getAudio() {
                    return audio;
                }

                public void setAudio(String audio) {
                    this.audio = audio;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getLink() {
                    return link;
                }

                public void setLink(String link) {
                    this.link = link;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }
            }
        }
    }
}
