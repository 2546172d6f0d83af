/*
 * Turns a list of recorded positions into a thinned polyline and two marker points for a map. The
 * parsing constructor drops entries whose latitude is 0. getValidLatlng then runs S2, S1 and S3 in
 * that order, and each one removes points by comparing calcDistance results in meters against a
 * threshold. S2 and S1 edit the list in place, S3 builds a new one, and the marker fields are read
 * from that final list.
 */
package kr.garsazo.smartaging;

import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kr.garsazo.smartaging.domain.LatidueLongitude;

public class MapsLatlngDataFilter {
    /**
     * Meters; S1 removes a point closer than this to the point before it.
     */
    private static final int CLOSE_DSTN = 100;
    /**
     * Meters; S3 treats a step longer than this as a suspect jump.
     */
    private static final int FAR_DSTN = 7000;
    private boolean isCloseLastTime = false;
    private boolean isFarLastTime = false;
    // 최종 결과
    private List<LatLng> mPolylineLatlngList;
    private LatLng mFirstMarkerLatlng;
    private LatLng mLastMarkerLatlng;


    public MapsLatlngDataFilter() {
        // An empty list passes every filter unchanged, so the polyline is empty and both markers
        // are null.
        mPolylineLatlngList = getValidLatlng(new ArrayList<>());
    }


    public MapsLatlngDataFilter(LatidueLongitude latidueLongitude) {
        LatidueLongitude.Item[] items = latidueLongitude.getItems();
        List<LatLng> latLngList = new ArrayList<>();

        for (int i = 0; i < items.length; i++) {
            double latitude = Double.parseDouble(items[i].getLatitude());
            double longitude = Double.parseDouble(items[i].getLongitude());

            // 위도가 0인 잘못된 데이터는 건너뛴다
            if (latitude == 0) continue;

            latLngList.add(new LatLng(latitude, longitude));
        }

        mPolylineLatlngList = getValidLatlng(latLngList);
    }


    private List<LatLng> getValidLatlng(List<LatLng> latLngList) {
        // Order matters: S2 first removes out-and-back detours, S1 then thins dense points, and S3
        // checks long jumps among the points that remain.
        List<LatLng> result = applyPolicyS3(applyPolicyS1(applyPolicyS2(latLngList)));
        mFirstMarkerLatlng = getFirstKnownLatlng(result);
        mLastMarkerLatlng = getLastKnownLatlng(result);
        return result;
    }


    /**
     * S2. 1,3,5,7 -> 동일 point 삭제
     */
    private List<LatLng> applyPolicyS2(List<LatLng> list) {
        int size = list.size();

        // Each point is compared with the one two places back, and a gap under 10 m removes both i
        // and i-1. For example, A, B, A', C with A' 4 m from A becomes A, C. Stepping i back by 2
        // restarts after the surviving point, and the i > 1 guard skips the pass where i lands on
        // 1. The last point is never tested as i.
        for (int i = 2; i < size-1; i++) {
            if (i > 1) {
                float result = calcDistance(list.get(i), list.get(i - 2));

                if (result < 10) {
                    list.remove(i);
                    list.remove(i-1);

                    i-=2;
                    size -= 2;
                }
            }
        }

        return list;
    }

    /**
     * S1. 5to6,7,8 -> 서로 100m 이내인 point 삭제
     */
    private List<LatLng> applyPolicyS1(List<LatLng> list) {
        int size = list.size();

        for (int i = 1; i < size-1; i++) {
            // After a removal the following point has moved into index i, and this skip keeps it
            // without measuring it. For example, P0, P1 40 m away, then P2 becomes P0, P2 even if
            // P2 is near P0.
            if (isCloseLastTime) {
                isCloseLastTime = false;
                continue;
            }

            float result = calcDistance(list.get(i), list.get(i-1));
            if(result < CLOSE_DSTN) {
                isCloseLastTime = true;
                list.remove(i);

                i--;
                size--;
            }
        }

        return list;
    }

    /**
     * S3. 3to5 -> 서로 7km이상인 point 삭제
     */
    private List<LatLng> applyPolicyS3(List<LatLng> list) {
        List<LatLng> newList = new ArrayList<>();
        int size = list.size();

        for (int i = 0; i < size; i++) {
            // The first two points are always kept. A later point more than 7 km from its
            // predecessor is held back and flagged. The next point brings both back only if it is
            // also more than 7 km from the point before the held one. For example, A, B 8 km from
            // A, then C 50 m from A gives A, C.
            if ((i > 1) && (calcDistance(list.get(i), list.get(i-1))> FAR_DSTN && !isFarLastTime)) {
                isFarLastTime = true;

            } else if((i > 2) && (calcDistance(list.get(i), list.get(i-2)) > FAR_DSTN && isFarLastTime)) {
                isFarLastTime = false;
                newList.add(list.get(i-1)); //시작 점 추가
                newList.add(list.get(i)); //도착 점 추가

            } else {
                isFarLastTime = false;
                newList.add(list.get(i));
            }
        }

        return newList;
    }

    private LatLng getFirstKnownLatlng(List<LatLng> targetList) {
        int size = targetList.size();

        // Fewer than two points gives a null marker; otherwise this returns the final element.
        if (size <= 1) return null;

        return targetList.get(size-1);
    }


    private LatLng getLastKnownLatlng(List<LatLng> targetList) {
        int size = targetList.size();

        if (size <= 1) return null;

        return targetList.get(0);
    }


    /**
     * 두 지점간의 거리 계산
     *
     */
    private float calcDistance(LatLng p1, LatLng p2) {

        double lat1 = p1.latitude;
        double lon1 = p1.longitude;
        double lat2 = p2.latitude;
        double lon2 = p2.longitude;

        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1))
                * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));

        // Spherical law of cosines: acos gives the central angle, and the value is capped at 1 so
        // rounding on identical points cannot produce NaN. The angle in degrees is multiplied by
        // 60 nautical miles, then 1.1515 to statute miles, 1.609344 to kilometers and 1000 to
        // meters.
        return (float) (rad2deg(Math.acos(Math.min(dist, 1))) * 60 * 1.1515 * 1.609344 * 1000);
    }


    // 10진수를 radian(라디안)으로 변환
    private double deg2rad(double deg) {
        return (deg * Math.PI / 180);
    }

    // radian(라디안)을 10진수로 변환
    private double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }


    public Iterable<LatLng> getPolylineLatlngList() {
        return new Iterable<LatLng>() {
            @Override
            public Iterator<LatLng> iterator() {
                // Each iteration reads the live list, and the wrapper hides the List type from
                // callers.
                return mPolylineLatlngList.iterator();
            }
        };
    }

    public LatLng getFirstMarkerLatlng() {
        return mFirstMarkerLatlng;
    }

    public LatLng getLastMarkerLatlng() {
        return mLastMarkerLatlng;
    }

    /**
     * 테스트용 더미 위경도 데이터를 SharedPreferences에 저장한다.
     */
    public void setTestLatLngData(SharedPreferences mShared) {
        SharedPreferences.Editor mEditor = mShared.edit();
        float latitudes[] = {37.551533f, 37.550198f, 37.548943f, 37.548443f, 37.547817f, 37.549100f, 37.547817f, 37.548400f, 37.548462f, 37.548680f, 37.548630f, 37.548668f, 37.548557f, 37.548473f, 37.548412f};
        float longitudes[] = {127.047300f, 127.047760f, 127.048096f, 127.047140f, 127.046790f, 127.048410f, 127.046790f, 127.046670f, 127.046220f, 127.045600f, 127.045784f, 127.045600f, 127.045470f, 127.045550f, 127.045440f};

        int i = 0;
        for (i = 0; i < latitudes.length; i++) {
            // Keys end in the index 0 to 14. The longitude array is read with the latitude array's
            // length, so both arrays must stay the same size.
            mEditor.putFloat("getlocationservice_latitude_test"+i, latitudes[i]);
            mEditor.putFloat("getlocationservice_longitude_test"+i, longitudes[i]);
        }

        mEditor.apply();
    }
}
