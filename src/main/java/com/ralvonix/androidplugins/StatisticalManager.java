/*
 * Sends a launch statistics report to a fixed HTTP endpoint when the device has a network.
 * _launchStatistic collects preference counters, AppUtils metadata, build, display, locale, time
 * zone and network details into a string map. It signs a fixed subset of the map with check_params
 * and md5, and adds the result under sign. It then posts the map through request on the shared
 * manager instance. The response code is read but changes no state.
 */
package com.ralvonix.androidplugins;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ralvonix.common.utils.AEHttpRequest;
import com.ralvonix.common.utils.AEJsonUtils;
import com.ralvonix.common.utils.AEPreferencesUtils;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticalManager {
    /**
     * A shared instance exists only because request is an instance method; it holds no fields.
     */
    static StatisticalManager manager = new StatisticalManager();

    public static String RequestIP = "203.0.113.10";//正式服
    /**
     * Built once when the class loads, so assigning RequestIP later does not change this URL.
     */
    public static String httpDataHost = "http://" + RequestIP + "/countly/" +"index.php?s=/Home/Api/startWithAppkey";

    public static void _launchStatistic() {
        // When offline, _isNetConn shows its own toast and nothing is sent.
        if (AppUtils._isNetConn()) {
            Activity activity = UnityPlayer.currentActivity;
            String success_requests = String.valueOf(AEPreferencesUtils.getLong(activity, "success_request")); //统计成功的访问次数
            String failed_requests = String.valueOf(AEPreferencesUtils.getLong(activity, "failed_requests")); //统计失败的访问次数
            String last_request_spent_ms = "";//最后启动游戏消耗的时间,默认空
            String key = "";//默认空
            String version = AppUtils._getVersionName();//版本名称
            String package_id = AppUtils._getPackageName();//包名
            String sdk_type = "ANDROID";//包类型 默认ANDROID
            String c_version = "0.0.0";
            String channel = "";//渠道名 默认空
            String mac_address = ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            String device_id = Build.ID;
            String model = Build.MODEL;
            String device_name = Build.PRODUCT;
            String device_brand = Build.BRAND;
            String device_manutime = String.valueOf(Build.TIME);
            String device_manufacturer = Build.MANUFACTURER;
            String device_manuid = "";//默认空
            String device_board = Build.BOARD;
            String cpu = Build.CPU_ABI;
            String os = "Android";
            String os_version = Build.VERSION.RELEASE;
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            String width = String.valueOf(dm.widthPixels);
            String height = String.valueOf(dm.heightPixels);
            // Uses the short standard-time name of the default zone. A zone shown as GMT+08:00
            // becomes GMT 08:00 after the replace below.
            String time_zone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
            time_zone = time_zone.replace("+"," ");
            String language = Locale.getDefault().getLanguage();
            // Relies on the active network that _isNetConn found just before. The type name is a
            // string such as WIFI or MOBILE.
            String access_type = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getTypeName();

            String activity_ts = "";//默认空
            String os_identify = "";//默认空
            String os_ts = "";//默认空
            String imei_identify = "";//默认空
            String imei_ts = "";//默认空
            String mac_identify = "";//默认空
            String mac_ts = "";//默认空

            // All values are strings. The same map is both the signing input and the POST body.
            Map<String, String> map = new HashMap<String, String>();
            map.put("success_requests", success_requests);
            map.put("failed_requests", failed_requests);
            map.put("last_request_spent_ms", last_request_spent_ms);
            map.put("key", key);
            map.put("version", version);
            map.put("package_id", package_id);
            map.put("sdk_type", sdk_type);
            map.put("c_version", c_version);
            map.put("channel", channel);
            map.put("mac_address", mac_address);
            map.put("device_id", device_id);
            map.put("model", model);
            map.put("device_name", device_name);
            map.put("device_brand", device_brand);
            map.put("device_manutime", device_manutime);
            map.put("device_manufacturer", device_manufacturer);
            map.put("device_manuid", device_manuid);
            map.put("device_board", device_board);
            // The CPU ABI is sent under the key cup, and that key is not part of the signature.
            map.put("cup", cpu);
            map.put("os", os);
            map.put("os_version", os_version);
            map.put("width", width);
            map.put("height", height);
            map.put("time_zone", time_zone);
            map.put("language", language);
            map.put("access_type", access_type);
            map.put("activity_ts", activity_ts);
            map.put("os_identify", os_identify);
            map.put("os_ts", os_ts);
            map.put("imei_identify", imei_identify);
            map.put("imei_ts", imei_ts);
            map.put("mac_identify", mac_identify);
            map.put("mac_ts", mac_ts);
            // sign is added only after it is computed, so it never feeds into itself.
            String sign = check_params(map);
            map.put("sign", sign);
            manager.request(httpDataHost, map);
        }
    }

    /**
     * Hands params to AEHttpRequest.httpPost and always returns null. The listener reads code from
     * the response JSON, and neither 200 nor any other value changes anything here.
     */
    private AEHttpRequest request(String URL, final Map<String, String> params) {

        AEHttpRequest.httpPost(URL, params, new AEHttpRequest.HttpListener() {
            @Override
            protected void onPostRequest(AEHttpRequest data) {
                if (AEJsonUtils.getInt(data.responseString, "code") == 200) {//成功

                } else {
                    AEJsonUtils.getInt(data.responseString, "code");
                }
            }
        });
        return null;
    }

    /**
     * Signs a fixed list of 19 keys, not every map key; key, sdk_type, mac_address and others are
     * left out. The list is sorted, each key is joined with its map value, and a fixed word and a
     * salt are appended before md5. For example, keys a and b with values 1 and 2 give a1b2 ahead
     * of the suffix.
     */
    public static String check_params(Map<String, String> map) {
        List<String> list = new ArrayList<String>();
        list.add("success_requests");
        list.add("failed_requests");
        list.add("last_request_spent_ms");

        list.add("version");
        list.add("package_id");
        list.add("channel");
        list.add("device_id");
        list.add("model");
        list.add("device_name");

        list.add("device_brand");
        list.add("os");
        list.add("os_version");
        list.add("width");
        list.add("height");

        list.add("time_zone");
        list.add("language");
        list.add("access_type");
        list.add("os_identify");
        list.add("os_ts");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("success_requests", map.get("success_requests"));
            jsonObject.put("failed_requests", map.get("failed_requests"));
            jsonObject.put("last_request_spent_ms", map.get("last_request_spent_ms"));

            jsonObject.put("version", map.get("version"));
            jsonObject.put("package_id", map.get("package_id"));
            jsonObject.put("channel", map.get("channel"));
            jsonObject.put("device_id", map.get("device_id"));
            jsonObject.put("model", map.get("model"));

            jsonObject.put("device_name", map.get("device_name"));
            jsonObject.put("device_brand", map.get("device_brand"));
            jsonObject.put("os", map.get("os"));
            jsonObject.put("os_version", map.get("os_version"));
            jsonObject.put("width", map.get("width"));

            jsonObject.put("height", map.get("height"));
            jsonObject.put("time_zone", map.get("time_zone"));
            jsonObject.put("language", map.get("language"));
            jsonObject.put("access_type", map.get("access_type"));
            jsonObject.put("os_identify", map.get("os_identify"));

            jsonObject.put("os_ts", map.get("os_ts"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses plain String.compareTo ordering. For example, os comes before os_identify, which
        // comes before os_ts and then os_version, and device_brand comes before device_id and
        // device_name.
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });

        // 按键名排序后拼接键值, 加盐后取MD5作为签名
        String str = "";
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            // A key missing from the map adds its name followed by the text null.
            String value = map.get(key);
            str += key + value;

        }
        // The fixed word and the salt go after all pairs. Changing either one, the key list or the
        // sort order changes every signature.
        str += "countly";
        return md5(str + "SIGN_SALT_PLACEHOLDER");
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's UTF-8 bytes.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so these branches only wrap
            // checked exceptions.
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Integer.toHexString drops leading zeros, so bytes below 0x10 get an explicit 0 to
            // keep two characters each. b & 0xFF undoes sign extension, so byte -1 becomes ff
            // instead of ffffffff.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }


}
