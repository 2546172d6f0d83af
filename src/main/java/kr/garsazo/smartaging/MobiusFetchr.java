package kr.garsazo.smartaging;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;

import kr.garsazo.smartaging.model.Mobius;

import org.json.JSONException;
import org.json.JSONObject;

public class MobiusFetchr {

    public byte[] getUrlBytes(String urlSpec) throws IOException {
        URL url = new URL(urlSpec);
        //Connection to the server
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("X-M2M-RI", "12345"); //부가적인 protocol header
        conn.setRequestProperty("X-M2M-Origin", "SOrigin"); // 부가적인 protocol header
        conn.setRequestProperty("Accept", "application/json");

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            //Reading the data from the inputStream and write to the OutputStream
            InputStream in = conn.getInputStream();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(conn.getResponseMessage()+": with "+urlSpec);
            }

            /*
            It is worth noting that when we are reading in the bytes, we are putting them into a buffered array of bytes
            rather than writing them directly out to the ByteArrayOutputStream. We could do this but this
            will result in too many calls to write(), which is not a very efficient I/O operation.
            Instead, we read it into our buffered array and write it out in larger chunks.
             */
            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            //Writing the data to the ByteArrayOutputSteam
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }

            out.close();
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    public String getUrlString(String urlSpec) throws IOException {
        return new String(getUrlBytes(urlSpec));
    }

    //Fetches the latest data of the given model and parses it into Mobius
    public Mobius fetchItems(String modelName, String instID) {
        Mobius mobiusData = Mobius.get();

        try {
            String url = "";
            if(modelName.equals("fitbit")){
                url = "http://203.0.113.161:7579/Mobius/smart_aging/fitbit/latest";
            }
            else{
                url = "http://203.0.113.151:7579/mobius-yt/jawbone/JAWBONE_USER_XID/latest";
            }
            String jsonString = getUrlString(url);
            Log.i("SmartAging", "json : " + jsonString);

           // Set the value in Mobius class
            JSONObject jsonBody = new JSONObject(jsonString);
            parseItem(mobiusData, jsonBody, modelName);

        } catch (JSONException je) {
            Log.i("SmartAging", "fetchItems je ", je);
        } catch (IOException ioe) {
            Log.i("SmartAging", "fetchItems ioe ", ioe);
        } catch (NumberFormatException ne) {
            // A reading with neither steps nor goal_steps and move_steps_remaining has no steps.
            Log.i("SmartAging", "fetchItems ne ", ne);
        }

        return mobiusData;
    }


    private void parseItem(Mobius mobius, JSONObject jsonBody, String modelName)
            throws IOException, JSONException {
        JSONObject mobiusJsonObject = jsonBody.getJSONObject("m2m:cin");

        mobius.setPi(mobiusJsonObject.getString("pi"));
        mobius.setTy(mobiusJsonObject.getInt("ty"));
        mobius.setCt(mobiusJsonObject.getString("ct"));
        mobius.setRi(mobiusJsonObject.getString("ri"));
        mobius.setRn(mobiusJsonObject.getString("rn"));
        mobius.setLt(mobiusJsonObject.getString("lt"));
        mobius.setEt(mobiusJsonObject.getString("et"));
        mobius.setSt(mobiusJsonObject.getInt("st"));
        mobius.setCs(mobiusJsonObject.getInt("cs"));
        mobius.setCr(mobiusJsonObject.getString("cr"));


        if(modelName.equals("fitbit")){
            JSONObject mobiusConObject = mobiusJsonObject.getJSONObject("con");

            mobius.setSteps(mobiusConObject.getString("steps"));
            mobius.setRestingHeartRate(mobiusConObject.getString("restingHeartRate"));

        }
        else{
            String con = mobiusJsonObject.getString("con");
            StringTokenizer st = new StringTokenizer(con, "\"");
            String dataList[] = new String[st.countTokens()];

            for(int i=0; i<dataList.length; i++){
                dataList[i] = st.nextToken();
            }

            mobius.setSteps(null);

            for(int i=0; i<dataList.length; i++){
                if(dataList[i].equals("goal_steps")){
                    mobius.setGoalSteps(dataList[i+2]);
                }
                else if(dataList[i].equals("move_steps_remaining")){
                    mobius.setMoveStepsRemaining(dataList[i+2]);
                }
                else if(dataList[i].equals("intake_calories_remaining")){
                    mobius.setIntakeCaloriesRemaining(dataList[i+2]);
                }
                else if(dataList[i].equals("sleep_seconds_remaining")){
                    mobius.setSleepSecondsRemaining(dataList[i+2]);
                }
                else if(dataList[i].equals("resting_heartrate")){
                    mobius.setRestingHeartRate(dataList[i+2]);
                }
                else if(dataList[i].equals("restingHeartRate")){
                    mobius.setRestingHeartRate(dataList[i+2]);
                }
                else if(dataList[i].equals("steps")){
                    mobius.setSteps(dataList[i+2]);
                }
            }

            if(mobius.getSteps() == null) {
                int steps_remaining = Integer.parseInt(mobius.getGoalSteps()) - Integer.parseInt(mobius.getMoveStepsRemaining());
                mobius.setSteps(String.valueOf(steps_remaining));
            }
        }
    }
}
