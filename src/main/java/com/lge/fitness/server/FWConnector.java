/*
 * Talks to a firmware-update server through two independent static calls and keeps no state of its
 * own. checkFirmware wraps fixed product fields and the caller's device details in XML, posts it
 * Base64-encoded and returns the decoded reply text unparsed. downloadFirmware fetches whatever
 * address it is given and saves the response body to a file, reporting success as a boolean.
 */
package com.lge.fitness.server;

import android.util.Base64;

import com.lge.fitness.util.LLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Firmware 업데이트를 요청하고 서버로부터 BEI 정보를 가져와서 FW정보를 다운로드 하도록 한다.
 *
 */
public class FWConnector {
    private static final String TAG = "FWConnector";

    private static final String BE_FW_CHECK = "http://acdnus.lge.com/servlet/CdnCheckBEInfoCmd.cbec";

    /**
     * Returns the decoded reply as text, or null when the server gives no status message, the
     * reply is not valid Base64, or an I/O error occurs. The status code is never checked: an
     * error status makes getInputStream throw IOException, which also yields null.
     */
    public static String checkFirmware(String deviceId, String version, String countryCode, String ignoreFlag) {
        String ret = null;
        try {

            // The check endpoint can be swapped through the fitness.fw.check.url system property;
            // no timeouts are set, so the connection uses platform defaults.
            URL url = new URL(System.getProperty("fitness.fw.check.url", BE_FW_CHECK));
            HttpURLConnection con;
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);

            // Fixed product fields plus the four arguments; a null argument is written into the
            // XML as the text null.
            Map<String, String> para = new HashMap<>();
            para.put("PRODUCT_ID", "P009");
            para.put("MODEL_NM", "HL84B");
            para.put("FW_TYPE", "Main");
            para.put("DEVICE_ID", deviceId);
            para.put("IMAGE_REV", "00");
            para.put("IMAGE_VER", version);
            para.put("COUNTRY_CODE", countryCode);
            para.put("IGNORE_DISABLE", ignoreFlag);

            String param = makeRequestXML(para);

            String base64Param;
            try {
                // getBytes uses the platform default charset, and the Base64 text, not the XML,
                // forms the raw request body.
                base64Param = Base64.encodeToString(param.getBytes(), android.util.Base64.DEFAULT);
            } catch (Exception e) {
                return ret;
            }

            BufferedWriter w = new BufferedWriter(new OutputStreamWriter(con.getOutputStream()));
            w.write(base64Param);
            w.flush();

            // Sends the request and reads the status line; when the server sends no message text,
            // the body is never read and null is returned.
            String msg = con.getResponseMessage();
            if(msg == null) {
                LLog.d(TAG, "no response message");
            } else {
                LLog.d(TAG, "response message: " + msg);
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line;
                // readLine drops line breaks, so multi-line Base64 is rejoined into one string
                // before decoding.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                con.disconnect();

                byte[] data;
                try {
                    data = Base64.decode(sb.toString(), Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    LLog.e(TAG, "Firmware version decode IllegalArgumentException error");
                    return null;
                } catch (Exception e) {
                    LLog.e(TAG, "Firmware version decode Exception error");
                    return null;
                }
                ret = new String(data);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Wraps each entry as <KEY>value</KEY> inside <REQUEST>...</REQUEST>, e.g. {IMAGE_REV=00}
     * gives <REQUEST><IMAGE_REV>00</IMAGE_REV></REQUEST>. Element order follows the HashMap's
     * iteration order, not the order of the put calls.
     */
    private static String makeRequestXML(Map<String, String> fwParam) {
        StringBuffer param = new StringBuffer("<REQUEST>");
        Set<String> keySet = fwParam.keySet();
        for(String key : keySet) {
            param.append("<" + key + ">");
            param.append(fwParam.get(key));
            param.append("</" + key + ">");
        }
        param.append("</REQUEST>");

        return param.toString();
    }

    /**
     * Streams the body of a GET into output in chunks of up to 1024 bytes, creating or truncating
     * the file, with 90 s connect and read timeouts. Returns true unless an exception occurs; an
     * error status makes getInputStream throw, giving false. A failure mid-transfer leaves the
     * bytes already written in the file.
     */
    public static boolean downloadFirmware(String addr, File output) {
        boolean ret = true;
        LLog.d(TAG,"downloadFirmware() addr::"+addr);

        InputStream bf = null;
        BufferedOutputStream bo = null;
        HttpURLConnection con = null;
        try {
            URL url = new URL(addr);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(false);
            con.setConnectTimeout(90000);
            con.setReadTimeout(90000);

            // The message is only logged, but fetching it is what sends the request before the
            // body is read.
            String msg = con.getResponseMessage();
            if(msg == null) {
                LLog.d(TAG, "no response message");
            } else {
                LLog.d(TAG, "response message: " + msg);
            }

            bf = con.getInputStream();

            BufferedInputStream bi = new BufferedInputStream(bf, 1024);
            bo = new BufferedOutputStream(new FileOutputStream(output));

            byte[] data = new byte[1024];
            int read;
            while ((read = bi.read(data, 0, 1024)) != -1) {
                bo.write(data, 0, read);
                LLog.d(TAG,"bis.read:: "+read);
            }

            bo.flush();
            bo.close();
            bi.close();
            bf.close();
            con.disconnect();
        } catch (MalformedURLException e) {
            LLog.e(TAG, "MalformedURLException");
            e.printStackTrace();
            ret = false;
        } catch (IOException e) {
            LLog.e(TAG, "IOException");
            e.printStackTrace();
            ret = false;
        } catch (Exception e) {
            LLog.e(TAG, "Exception");
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }
}
