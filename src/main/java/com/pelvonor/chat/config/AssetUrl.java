package com.pelvonor.chat.config;

/**
 * Paths of the animations the app keeps on the asset server, relative to the asset host.
 */
public class AssetUrl {
    public static class User {
        public static class Room {
            /** Crystal ball animation frames. */
            public static String ball() {
                return "img/room/ball.zip";
            }

            public static String prize() {
                return "img/room/prize.zip";
            }

            public static String prize1() {
                return "img/room/prize1.zip";
            }

            /** PK result animations. */
            public static String win() {
                return "img/room/pk_win.webp";
            }

            public static String lose() {
                return "img/room/pk_lose.webp";
            }

            public static String cat() {
                return "img/room/cat.webp";
            }

            public static String check_in() {
                return "img/room/check_in.webp";
            }

            public static String club() {
                return "img/room/club.webp";
            }
        }
    }
}
