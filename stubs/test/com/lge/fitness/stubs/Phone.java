/*
 * Stand-in for the phone's telephony side, which Robolectric doesn't have: its call log, SMS inbox
 * and MMS inbox (the system's providers call_log, sms and mms, in one in-memory database that the
 * phone writes) and what it does when a call rings and ends unanswered (a missed call logged) and
 * when a text message (its PDU) or an MMS's WAP push arrives.
 */
package com.lge.fitness.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class Phone extends ContentProvider {
    private final SQLiteDatabase db = SQLiteDatabase.create(null);
    /** The number ringing, if a call rings. */
    private String ringing;

    public Phone() {
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, date INTEGER, type INTEGER, new INTEGER)");
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, person TEXT, body TEXT, date INTEGER, read INTEGER)");
        db.execSQL("CREATE TABLE mms (_id INTEGER PRIMARY KEY, date INTEGER, read INTEGER)");
        db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT)");
    }

    /** The phone's stores answer their authorities (again after the resolver was reset). */
    public void install() {
        for (String authority : new String[] { "call_log", "sms", "mms" }) {
            ShadowContentResolver.registerProviderInternal(authority, this);
        }
    }

    /** content://call_log/calls, content://sms/inbox, content://mms/inbox and content://mms/ID/addr. */
    private static String table(Uri uri) {
        return uri.getAuthority().equals("call_log") ? "calls" : uri.getAuthority().equals("sms") ? "sms"
                : uri.getPathSegments().size() > 1 ? "addr" : "mms";
    }

    /** A call from that number rings. */
    public void ring(String number) {
        ringing = number;
        Shadows.shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
    }

    /** The ringing stops unanswered: the phone logs a missed call and goes idle. */
    public void endUnanswered() {
        ContentValues call = new ContentValues();
        call.put("number", ringing);
        call.put("date", System.currentTimeMillis());
        call.put("type", 3);
        call.put("new", 1);
        db.insert("calls", null, call);
        Shadows.shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE, ringing);
        ringing = null;
    }

    /** A text message arrives: the phone keeps it unread and delivers its PDU. */
    public void sms(String number, String text) {
        ContentValues sms = new ContentValues();
        sms.put("address", number);
        sms.put("body", text);
        sms.put("date", System.currentTimeMillis());
        sms.put("read", 0);
        db.insert("sms", null, sms);
        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
        received.putExtra("pdus", new Object[] { deliverPdu(number, text) });
        received.putExtra("format", "3gpp");
        context().sendBroadcast(received);
    }

    /** An MMS arrives: the phone keeps it unread, with its sender, and its WAP push is delivered. */
    public void mms(String number) {
        ContentValues mms = new ContentValues();
        mms.put("date", System.currentTimeMillis() / 1000);
        mms.put("read", 0);
        ContentValues addr = new ContentValues();
        addr.put("msg_id", db.insert("mms", null, mms));
        addr.put("address", number);
        db.insert("addr", null, addr);
        // without its MIME type (application/vnd.wap.mms-message): Robolectric registers the
        // manifest's receivers without their filters' types, and would match none
        Intent push = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED");
        // The push carries an empty data array here. On Android, WAP_PUSH_RECEIVED carries the MMS
        // notification PDU in data, so a receiver that parses it finds nothing in this stub.
        push.putExtra("data", new byte[0]);
        context().sendBroadcast(push);
    }

    /** A GSM SMS-DELIVER PDU (3GPP TS 23.040) from that number, its text in UCS-2. */
    private static byte[] deliverPdu(String number, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        String digits = number.replace("+", "");
        pdu.write(digits.length());
        pdu.write(number.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xf;
            pdu.write(high << 4 | low);
        }
        pdu.write(0); // protocol id
        pdu.write(0x08); // UCS-2
        java.util.Calendar now = java.util.Calendar.getInstance();
        int[] stamp = { now.get(java.util.Calendar.YEAR) % 100, now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH), now.get(java.util.Calendar.HOUR_OF_DAY),
                now.get(java.util.Calendar.MINUTE), now.get(java.util.Calendar.SECOND), 0 };
        for (int part : stamp) {
            pdu.write((part % 10) << 4 | part / 10);
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where the system's providers answer with a MIME type for their
        // calls, SMS and MMS URIs.
        return null;
    }
}
