/*
 * Holds the config for a voice zone. It has the same first-plus-menu shape as
 * IndexDynamicZoneBean, but sits under voice_zone_config and uses its own nested type.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class IndexVoiceZoneBean {
    private VoiceZoneConfigBean voice_zone_config;

    public VoiceZoneConfigBean getVoice_zone_config() {
        return voice_zone_config;
    }

    public void setVoice_zone_config(VoiceZoneConfigBean voice_zone_config) {
        this.voice_zone_config = voice_zone_config;
    }

    public static class VoiceZoneConfigBean {
        /**
         * first reads 0 when unset. The menu setter stores the given list without copying it.
         */
        private int first;
        private List<ZoneMenu> menu;

        public int getFirst() {
            return first;
        }

        public void setFirst(int first) {
            this.first = first;
        }

        public List<ZoneMenu> getMenu() {
            return menu;
        }

        public void setMenu(List<ZoneMenu> menu) {
            this.menu = menu;
        }
    }
}
