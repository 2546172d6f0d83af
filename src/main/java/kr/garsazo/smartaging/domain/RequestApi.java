/*
 * Base of the backend's answers; subclasses such as LatidueLongitude add their payload beside code
 * and message.
 */
package kr.garsazo.smartaging.domain;

/**
 * The backend's answer: resultCode "0000" means success.
 */
public class RequestApi {
    private String resultCode;
    private String resultMessage;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
