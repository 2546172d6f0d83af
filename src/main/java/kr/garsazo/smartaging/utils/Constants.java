package kr.garsazo.smartaging.utils;

public class Constants {
    /** The app's version code (the manifest's versionCode), sent to the login page. */
    public static final String VERSION_CODE = "1";

    /** The backend's base URL; the system property smartaging.api.url points it elsewhere. */
    public static final String API_BASE_URL =
            System.getProperty("smartaging.api.url", "https://api.service.example");
}
