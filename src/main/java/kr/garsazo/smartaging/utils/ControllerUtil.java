/*
 * Turns a Retrofit response into one success flag. It logs the backend's code and message, or the
 * HTTP status on a failed call, with msg put in front of each log line as given.
 */
package kr.garsazo.smartaging.utils;

import android.util.Log;

import kr.garsazo.smartaging.domain.RequestApi;

import retrofit2.Response;

public class ControllerUtil {

    /**
     * True when the call succeeded and the backend answered resultCode "0000".
     */
    public static boolean responseHandle(Response<RequestApi> response, String msg) {
        boolean resultOK = false;
        if (response.isSuccessful()) {
            RequestApi restResponse = response.body();
            String responseCode = restResponse.getResultCode();

            Log.d("SmartAging", msg + "response resultCode: " + responseCode);
            Log.d("SmartAging", msg + "response resultMessage: " + restResponse.getResultMessage());

            // A null resultCode counts as failure instead of throwing.
            resultOK = (responseCode != null && responseCode.equals("0000"));
        } else {
            Log.d("SmartAging", msg + "response http code: " + response.code());
        }

        return resultOK;
    }
}
