/*
 * Sends requests for the account and security commands of EPMServerCommand over HttpURLConnection
 * and reports each outcome to the command's ResponseListener. One shared instance, got through
 * getInstance, holds the login session, the user number and a one-shot read timeout that every
 * request reads, so setLoginSession, setUserNo and setSocketTimeout must be called before request
 * for their values to apply. request builds the URL, adds fixed and per-device headers, writes a
 * form body when the command has a non-null root, and parses the reply as JSON. A 401 or 400 reply
 * first triggers a background login or a service-auth refresh, then repeats the request at most
 * once for each kind. rsaEncode and sha512Encode are static helpers that need no instance.
 */
package com.lge.fitness.server;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.lge.fitness.login.LoginUtil;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class EPMConnector {
    private static final String TAG = "EPMConnector";

    public static final String IS_FACEBOOK_LOGIN = "emp.isFacebookLogin";
    public static final String USER_AUTH2 = "emp.userAuth2";
    public static final String USER_ID = "emp.userID";
    public static final String SERVICE = "emp.service";

    private final static String FITNESS_APP_KEY = "YOUR_FITNESS_APP_KEY";

    private static final String HTTP_HEADER_X_DEVICE_ID = "X-Device-ID";
    private static final String HTTP_HEADER_X_DEVICE_TYPE = "X-Device-Type";
    private static final String HTTP_HEADER_ACCEPT = "Accept";
    private static final String HTTP_HEADER_X_LGE_SYSTEM_ID = "x-lge-system-id";
    private static final String HTTP_HEADER_X_LGE_SVC_CODE = "X-Lge-Svccode";
    private static final String HTTP_HEADER_X_DEVICE_MODEL = "X-Device-Model";
    private static final String HTTP_HEADER_X_DEVICE_COUNTRY = "X-Device-Country";
    private static final String HTTP_HEADER_X_DEVICE_LANGUAGE = "X-Device-Language";
    private static final String HTTP_HEADER_X_DEVICE_PUB_FLAG = "X-Device-Publish-Flag";
    private static final String HTTP_HEADER_X_APPLICATION_KEY = "X-Application-Key";
    private static final String HTTP_HEADER_X_SERVICE_AUTH = "X-Service-Auth";
    private static final String HTTP_HEADER_X_LOGIN_SESSION = "X-Login-Session";
    private static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HTTP_HEADER_X_APP_KEY = "x-lge-application-key";

    /**
     * Used both as the connect timeout and as the default read timeout, in milliseconds (30 s).
     */
    private static final int CONNECTION_TIMEOUT = 30000;
    private static EPMConnector sInstance = null;
    private Context context;
    private String mUserNo;
    /**
     * Sent as X-Login-Session on every request while non-null; an empty string is still sent,
     * though hasValidSession treats it as no session.
     */
    private String mLoginSession = null;
    /**
     * Read timeout in ms for the next request only; 0 or less selects the 30 s default, and
     * request resets it to 0 once a connection is opened.
     */
    private int mSocketTimeout = 0;

    private EPMConnector(Context context) {

    }

    public void setLoginSession(String loginSession) {
        mLoginSession = loginSession;
    }

    /**
     * True only for a non-null session with at least one non-whitespace character, so "  " counts
     * as no session.
     */
    public boolean hasValidSession() {
        if(mLoginSession == null || mLoginSession.trim().length() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Creates the single instance on the first call and keeps that call's Context; later calls
     * return the same instance and ignore their argument.
     */
    public static EPMConnector getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new EPMConnector(context);
            sInstance.context = context;
        }

        return sInstance;
    }

    /**
     * Derives X-Device-Language from the stored country preference only: "KOR" when it is KR or
     * unset (unset is treated as KR), "ENG" for any other value such as US; a command's own
     * country override plays no part here.
     */
    private String getCountryLanguage() {
        String language = "ENG";
        String country = UserSharedPref.getStringValue(context, 1);
        if(country == null || country.isEmpty()){
            country = "KR";
        }
        if(country.equals("KR")) {
            language = "KOR";
        }
        return language;
    }

    public void setSocketTimeout(int timeValue) {
        mSocketTimeout = timeValue;
    }

    /**
     * Starts with no retries used. The call is synchronous and does blocking network I/O, so on
     * Android it has to run off the main thread.
     */
    public void request(final Command cmd) {
        request(cmd, 0);
    }

    /**
     * retried is a bit set: bit 1 records that a 401 login retry was made, bit 2 that a 400
     * service-auth retry was made, so each recovery runs at most once per original call. Outcomes
     * go to the listener, skipped when it is null; once a recovery starts, reporting passes to its
     * callback and the repeated request.
     */
    private void request(final Command cmd, final int retried) {
        if(cmd == null) return;

        ResultData data = new ResultData();
        final ResponseListener listener = cmd.getListener();

        URL url;
        // A null root means parameters travel in the query string, so the Bundle-aware getUrl
        // appends them; otherwise the URL carries only path arguments and the Bundle is written as
        // the body further down.
        if(cmd.getCommand().getRoot() == null)
            url = cmd.getCommand().getUrl(context, mUserNo, cmd.getBundle(), cmd.getParams());
        else
            url = cmd.getCommand().getUrl(context, mUserNo, cmd.getParams());


        LLog.d(TAG, "URL: " + url.toString());

        HttpURLConnection con;
        try {
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(CONNECTION_TIMEOUT);
            if(mSocketTimeout > 0) {
                LLog.d(TAG, "Socket Timeout set as " + mSocketTimeout);
                con.setReadTimeout(mSocketTimeout);
            } else {
                LLog.d(TAG, "Socket Timeout set as " + CONNECTION_TIMEOUT);
                con.setReadTimeout(CONNECTION_TIMEOUT);
            }
            // Clearing the override right after it is applied limits a custom timeout to this
            // connection; retries started below therefore use the 30 s default.
            setSocketTimeout(0);
        } catch (IOException e) {
            e.printStackTrace();
            if(listener != null) listener.onResultError(null);
            return;
        }
        try {
            String method = cmd.getCommand().getHttpMethod();
            con.setRequestMethod(method);
            con.setRequestProperty(HTTP_HEADER_CONTENT_TYPE, "application/x-www-form-urlencoded;charset=UTF-8");
            String sn = android.os.Build.SERIAL;
            con.setRequestProperty(HTTP_HEADER_X_DEVICE_ID, sn);
            String devicetype = "M01";
            con.setRequestProperty(HTTP_HEADER_X_DEVICE_TYPE, devicetype);
            String accept = "application/json";
            con.setRequestProperty(HTTP_HEADER_ACCEPT, accept);
            con.setRequestProperty(HTTP_HEADER_X_LGE_SYSTEM_ID, "SYS000");
            con.setRequestProperty(HTTP_HEADER_X_LGE_SVC_CODE, "SVC003");
            String model = android.os.Build.MODEL;
            con.setRequestProperty(HTTP_HEADER_X_DEVICE_MODEL, model);
            String country;
            // A per-command country override wins; otherwise the stored country is required, and
            // without it the request is abandoned with an error before anything is sent.
            if(cmd.getCommand().getCountryCode() != null) {
                country = cmd.getCommand().getCountryCode();
            } else {
                country = UserSharedPref.getStringValue(context, 1);
                if(country == null || country.isEmpty()){
                    if(listener != null) listener.onResultError(null);
                    return;
                }
            }

            con.setRequestProperty(HTTP_HEADER_X_DEVICE_COUNTRY, country);
            String language = getCountryLanguage();
            con.setRequestProperty(HTTP_HEADER_X_DEVICE_LANGUAGE, language);
            String pubFlag = "N";
            con.setRequestProperty(HTTP_HEADER_X_DEVICE_PUB_FLAG, pubFlag);
            String appkey = "YOUR_APPLICATION_KEY";
            con.setRequestProperty(HTTP_HEADER_X_APP_KEY, appkey);
            if(mLoginSession != null) {
                con.setRequestProperty(HTTP_HEADER_X_LOGIN_SESSION, mLoginSession);
            }
            // Only SVC_AUTH sends FITNESS_APP_KEY under X-Application-Key; every other command
            // sends the stored service-auth value under X-Service-Auth, which is empty right after
            // a 400 has cleared it.
            if(cmd.getCommand() ==  EPMServerCommand.SVC_AUTH) {
                con.setRequestProperty(HTTP_HEADER_X_APPLICATION_KEY, FITNESS_APP_KEY);
            } else {
                String svcCodePref = UserSharedPref.getStringValue(context, 54);
                con.setRequestProperty(HTTP_HEADER_X_SERVICE_AUTH, svcCodePref);
            }
            LLog.d(TAG, "request Method: " + con.getRequestMethod());
            Map<String, List<String>> map = con.getRequestProperties();
            Set<String> keys = map.keySet();
            for (String key : keys) {
                List<String> values = map.get(key);
                for (String val : values) {
                    String logVal = val;
                    // 세션/인증 값은 로그에 남기지 않는다.
                    if(HTTP_HEADER_X_LOGIN_SESSION.equalsIgnoreCase(key) || HTTP_HEADER_X_SERVICE_AUTH.equalsIgnoreCase(key)) {
                        logVal = "****";
                    }
                    LLog.d(TAG, key + " : " + logVal);
                }
            }
            // Commands with a non-null root send the Bundle as a form body, e.g. {id=a b, pw=x&y}
            // becomes id=a+b&pw=x%26y, in the Bundle's keySet order. The Bundle must be non-null
            // here and its values must be Strings.
            if(cmd.getCommand().getRoot() != null) {
                Bundle bundle = cmd.getBundle();
                // param
                StringBuffer param = new StringBuffer();
                boolean bFirst = true;
                for (String key : bundle.keySet()) {
                    String value = bundle.getString(key);
                    if(bFirst) {
                        bFirst = false;
                    } else {
                        param.append("&");
                    }
                    try {
                        param.append(URLEncoder.encode(key, "UTF-8"));
                        param.append("=");
                        param.append(URLEncoder.encode(value, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                LLog.d(TAG, "body: " + param.toString());
                // setDoOutput(true) has to come before getOutputStream, or HttpURLConnection
                // refuses to provide the stream.
                con.setDoOutput(true);
                BufferedWriter w = new BufferedWriter(new OutputStreamWriter(con.getOutputStream()));
                w.write(param.toString());
                w.flush();
            }
            // This call actually sends the request and any body and blocks until the status line
            // arrives; a read timeout surfaces as SocketTimeoutException below.
            int responseCode = con.getResponseCode();
            LLog.w(TAG, "getResponseCode: " + responseCode);
            data.setResponseCode(responseCode);
            String msg = con.getResponseMessage();
            if(msg == null) {
                LLog.d(TAG, "no response message");
            } else {
                LLog.d(TAG, "response message: " + msg);
            }

            BufferedReader br = null;
            // For 400 and above getInputStream throws, so the body is read from the error stream;
            // that stream can be null when the server sent nothing, leaving br null and sb empty.
            if(data.getResponseCode() >= 400) {// error 400이상.
                if(con.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                }
            } else {
                br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            }
            String line = null;
            StringBuffer sb = new StringBuffer();
            while (br != null && (line = br.readLine()) != null) {
                sb.append(line);
                LLog.d(TAG, line);
            }
            int errorCode = responseCode;
            con.disconnect();
            // 401에러: 백그라운드 로그인 후 다시 요청한다.
            if(errorCode == 401 && (retried & 1) == 0) {
                // The body just read is dropped. On success the request repeats with bit 1 set, so
                // a second 401 is delivered to onResultOK as is. Trace: retried 0 gets 401,
                // retries with 1, gets 400, retries with 3, and any reply after that goes straight
                // to the listener.
                LoginUtil.loginBackground(context, new LoginUtil.HttpResponseListener() {
                    @Override
                    public void onResult(boolean resp) {

                        if(resp) {
                            request(cmd, retried | 1);
                        } else if(listener != null) {
                            listener.onResultError(null);
                        }
                    }
                });
                return;
            }

            // x-service-auth 관련 400에러에 대한 처리(400에러가 떨어질 경우, 본 요청에서 응답을 바로 주지 않고, authCode를 refresh 한 이후에 본 요청을 한다).
            else if(errorCode == 400 && (retried & 2) == 0) {
                // shared preference 에 해당 key의 값을 삭제.
                UserSharedPref.setStringValue(context, 54, "");

                // Resolves the country the same way the headers did; since the request got this
                // far, at least one of the two sources was set.
                String countryCode;
                if(cmd.getCommand().getCountryCode() != null) {
                    countryCode = cmd.getCommand().getCountryCode();
                } else {
                    countryCode = UserSharedPref.getStringValue(context, 1);
                }

                // After a successful refresh the request repeats with bit 2 added and bit 1 kept,
                // e.g. retried 1 becomes 3, after which neither 401 nor 400 starts another
                // recovery.
                Util.requestServiceAuthInThread(context, countryCode, new Util.ServiceAuthListener() {
                    @Override
                    public void onResult(boolean success) {
                        if(success) {
                            // 서비스 인증 갱신 후 다시 요청한다.
                            request(cmd, retried | 2);
                        } else if(listener != null) {
                            listener.onResultError(null);
                        }
                    }
                });
                return;
            }

            // An empty body leaves the JSON object unset, so the listener gets only the response
            // code; a non-empty body that is not JSON throws JSONException and ends in
            // onResultError.
            if(sb.length() != 0) {
                data.setJsonObj(new JSONObject(sb.toString()));
            }
            // Every status not taken by a recovery path, including 404, 500 or a repeated 401,
            // arrives here as a success callback, so listeners must check the response code in
            // ResultData.
            if(listener != null) listener.onResultOK(data);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            if(listener != null) listener.onResultError(null);
        } catch (IOException e) {
            e.printStackTrace();
            if(listener != null) listener.onResultError(null);
        } catch (JSONException e) {
            e.printStackTrace();
            if(listener != null) listener.onResultError(null);
        }
    }

    /**
     * Encrypts the UTF-8 bytes of msg with a fixed RSA public key (the modulus below, exponent
     * 0x010001 = 65537) using PKCS#1 v1.5 padding and returns the ciphertext as Base64. With this
     * padding msg may be at most the modulus length minus 11 bytes; longer input makes doFinal
     * throw IllegalBlockSizeException, and that or any other listed failure is printed and yields
     * null.
     */
    public static String rsaEncode(final Context context, String msg) {
        RSAPublicKeySpec publicKeySpec = null;
        String rtn = null;
        try {
            String _RSA_MODULE = "924F4AB7C4C1082F0ADD2D6A1FAFD640D12785B6E4849E6AB6676FE6683E65ACE1976A8DA5BDFC88FF8919E643E3C26B5086AA8B61B4638265351A1040C73667EA536B40157F0FAFD427E54D04050FDFB6995A6EDA4147E5B17221E620D2FA5B565F682525CA0BA3490E2EA1B194F0F2895C741B65D2C528F71C0DCB103B79F1C7015DE43608411169A6DABA1135DDA8C969B08C915C1F2347F858B332FC56E934DD141F376F6ECB8F99F51EC62801970C7F78D82B4D1876CB4B78442741445FEBE2EE06A0A50E13491A5A019DC32FFE30E9FCCD9604CBCF547E7E62F964E791490938D01478F84898C28A2FD7F656279F03AE3F14D2E5DE15CE7F3649A8E64B";
            // The key is rebuilt on every call; radix 16 parses the hex text as a positive number.
            BigInteger modules = new BigInteger(_RSA_MODULE, 16);
            String _RSA_E = "010001";
            BigInteger exponent = new BigInteger(_RSA_E, 16);
            publicKeySpec = new RSAPublicKeySpec(modules, exponent);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
            LLog.d("EPMConnector", "publicKey.getAlgorithm(): " + publicKey.getAlgorithm());

            byte[] plainText = msg.getBytes("UTF-8");
            // Get an instance of the Cipher for RSA encryption/decryption
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Initialize the cipher for encryption
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // Encrypt the plain text using the public key
            byte[] encryptedBytes = cipher.doFinal(plainText);

            LLog.d("EPMConnector", "encrypted size: " + encryptedBytes.length);
            LLog.d("EPMConnector", Arrays.toString(encryptedBytes));// 256

            // Base64.DEFAULT inserts a line break every 76 characters and ends with one, so the
            // returned string contains newlines.
            String encodedStr = new String(Base64.encode(encryptedBytes, Base64.DEFAULT));

            LLog.d("EPMConnector", "encodedStr: " + encodedStr);
            LLog.d("EPMConnector", "size: "  + encodedStr.length());
            rtn = encodedStr;
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (InvalidKeyException e1) {
            e1.printStackTrace();
        } catch (InvalidKeySpecException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e1) {
            e1.printStackTrace();
        } catch (IllegalBlockSizeException e1) {
            e1.printStackTrace();
        } catch (BadPaddingException e1) {
            e1.printStackTrace();
        }
        return rtn;
    }

    /**
     * Hashes the bytes of src in the platform default charset with SHA-512 and returns the 64-byte
     * digest as 128 lowercase hex characters, each byte formatted with %02x (byte 0x0A gives "0a",
     * byte -1 gives "ff"). Locale.US keeps the digits ASCII whatever the device locale. If SHA-512
     * is unavailable the result is an empty string.
     */
    public static String sha512Encode(String src) {
        MessageDigest sh;
        StringBuffer strBuff = new StringBuffer();
        try {
            sh = MessageDigest.getInstance("SHA-512");
            sh.update(src.getBytes());
            byte byteData[] = sh.digest();
            for (byte b : byteData)
                strBuff.append(String.format(Locale.US, "%02x", b));
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        LLog.d("EPMConnector", strBuff.toString());
        return strBuff.toString();
    }

    /**
     * While set, URL building substitutes it for {userNo} and fills the command's path arguments;
     * while null, path arguments are ignored.
     */
    public void setUserNo(String userNo) {
        mUserNo = userNo;
    }
}
