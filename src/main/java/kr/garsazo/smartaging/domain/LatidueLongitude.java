/*
 * Carries the backend's result code and message, inherited from RequestApi, plus an array of
 * points whose coordinates stay the strings the backend sent.
 */
package kr.garsazo.smartaging.domain;

import java.util.Arrays;

/**
 * The backend's answer to /data/latlongList: the user's points, newest first.
 */
public class LatidueLongitude extends RequestApi {
    private Item[] items;

    public Item[] getItems() {
        return items;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" when the answer had no items, and each point prints
        // through Item.toString.
        return "LatidueLongitude{resultCode=" + getResultCode()
                + ", resultMessage=" + getResultMessage()
                + ", items=" + Arrays.toString(items) + "}";
    }

    public static class Item {
        private String latitude;
        private String longitude;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        @Override
        public String toString() {
            // Prints for example 37.5,127.0, the two strings joined by a comma with no space.
            return latitude + "," + longitude;
        }
    }
}
