/*
 * Keeps the app's settings, login details, cached server JSON and usage counters as key-value
 * pairs so they outlive the process. Every method is static and takes a Context. Each one reaches
 * its data either through a direct SharedPreferences file named by PREFERENCES_NAME or through the
 * PreferencesTool helper, using the key constants declared below. Getters do not fail on a missing
 * key; each passes its own default, and several of those defaults (-1, true, "[]", "0", null)
 * differ from an empty value in ways callers can test for. Direct writes go through an Editor and
 * commit. The reset methods clear_all, clear_one_user, clear_when_version_changed and clearApData
 * are built from the same getters and setters, so the order of their calls decides which values
 * survive a reset.
 */
package com.ralvavo.datacenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.jpush.android.api.JPushInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds no state of its own: each call fetches the store again from the Context it is given, and
 * no field caches a value read from the store.
 */
public class Preferences {

    /**
     * File name passed to getSharedPreferences by every direct getter and setter here; changing it
     * would make all of them read a different, empty file and return their defaults.
     */
    private static final String PREFERENCES_NAME = "preferences";

    /**
     * Key for the saved push registration ID used by getRegistrationID and setRegistrationID.
     */
    private static final String k_registrationid = "k_registrationid";
    private static final String k_channel = "k_channel";
    /**
     * Order id key, reached only through PreferencesTool by setOrderId and getOrderId.
     */
    private static final String k_order_id = "k_order_id";
    /**
     * Key for the order badge flag, read with a default of false.
     */
    private static final String k_show_order_red_circle = "k_show_order_red_circle";

    /**
     * Key for the login badge flag; its text ends in two underscores, and changing it would drop
     * the saved flag so that isShowLoginRedCircle falls back to its default of true.
     */
    private static final String loginTag = "k_show_login_red_circle__";


    private static final String k_show_share_red_circle = "k_show_share_red_circle";

    /**
     * SMS counter keys, reached only through PreferencesTool and read as longs with a default of
     * 0.
     */
    private static final String k_sms_send_flow_key = "sms_send_flow";
    private static final String k_sms_send_call_unused_key = "sms_send_call_unused";
    private static final String k_sms_send_call_total_key = "sms_send_call_total";
    private static final String k_sms_rec_call_total_key = "sms_rec_call_total";
    /**
     * Phone-number key; clear_one_user reads it before clearing and writes it back afterwards.
     */
    private static final String k_user_tel_num_key = "user_tel_num";
    private static final String k_key_flow_data = "flow_data";
    private static final String k_key_talk_data = "talk_data";
    private static final String k_mobile_address = "user_mobile_address";
    private static final String k_isp_action = "user_isp_action";
    private static final String k_pay_number = "user_pay_number";
    private static final String k_sms_msg = "user_sms_msg";
    /**
     * Keys for the talk-time reminder flags, one for each threshold from 15 down to 0.
     */
    private static final String time_remian_15 = "time_remian_15";
    private static final String time_remian_10 = "time_remian_10";
    private static final String time_remian_5 = "time_remian_5";
    private static final String time_remian_0 = "time_remian_0";

    /**
     * Keys for the used flow and used talk amounts, read as floats with a default of -1.
     */
    private static final String k_key_used_flow = "dog_used_flow";
    private static final String k_key_used_talk = "dog_used_talk";

    /**
     * The hotspot keys are package-private rather than private, so other classes in
     * com.ralvavo.datacenter can refer to the same entries by key.
     */
    static final String apkey_state = "ap_key_sharestate";
    static final String apkey_share_money = "apkey_share_noney";
    static final String apkey_share_flow = "apkey_share_flow";
    static final String apkey_share_connected = "apkey_share_connected";
    static final String apkey_use_hotdog = "apkey_use_hotdog";
    static final String apkey_use_maxprice = "apkey_use_maxprice";
    static final String apkey_use_totalflow = "apkey_use_totalflow";
    static final String apkey_use_totalmoney = "apkey_use_totalmoney";
    /**
     * Key for the monthly share total; clearApData does not reset this entry.
     */
    static final String apkey_share_money_total = "apkey_share_moneyearn_month_total";

    static final String apkey_use_state = "apkey_use_state";
    static final String apkey_share_state = "apkey_share_state";
    /**
     * Keys for the recharge timestamps and amounts; the fee pair and the plain pair are stored
     * separately and set independently.
     */
    private static final String k_key_dog_recharge_datetime = "dog_recharge_datetime";
    private static final String k_key_dog_recharge_fee_datetime = "dog_recharge_fee_datetime";
    private static final String k_key_dog_recharge_fee_value = "dog_recharge_fee_value";
    private static final String k_key_dog_recharge_value = "dog_recharge_value";
    /**
     * Returns the saved ID, or asks JPushInterface for the current one when none is saved. The
     * fallback is returned but not written back, so each call repeats the SDK lookup until
     * setRegistrationID stores a value.
     */
    public static String getRegistrationID(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        String registrationID = settings.getString(k_registrationid, "");
        // An empty saved string is treated the same as a missing key, because the default passed
        // to getString is also "".
        if (registrationID.equals("")) {
            registrationID = JPushInterface.getRegistrationID(context);
        }
        return registrationID;
    }

    /**
     * Replaces the saved ID; afterwards getRegistrationID returns this value instead of consulting
     * JPushInterface, unless the value stored is "".
     */
    public static void setRegistrationID(Context context, String registrationID) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove(k_registrationid);
        prefEditor.putString(k_registrationid, registrationID);
        // commit writes to disk on the calling thread before it returns.
        prefEditor.commit();
    }

    /**
     * Returns "" when no channel has been saved.
     */
    public static String getChannel(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        String channel = settings.getString(k_channel, "");
        return channel;
    }

    public static void setChannel(Context context, String channel) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove(k_channel);
        prefEditor.putString(k_channel, channel);
        prefEditor.commit();
    }

    /**
     * Goes through PreferencesTool rather than the direct file; getOrderId reads the same key back
     * with "" as its default.
     */
    public static void setOrderId(Context context, String orderId) {
        PreferencesTool.setString(context, k_order_id, orderId);
    }

    public static String getOrderId(Context context) {
        return PreferencesTool.getString(context, k_order_id, "");
    }

    /**
     * Logs one user out while keeping two values. The introduction flag and the phone number are
     * read first, clear_all wipes its store, and then both are written back. If the reads were
     * moved after clear_all, they would return the defaults instead, so the flag would be restored
     * as true and the number as "".
     */
    public static void clear_one_user(Context context) {
        boolean introductionShowFlag = getIntroductionShowFlag(context);
        String tel = get_user_tel_num(context);
        // Must stay between the reads above and the write-backs below; values read after this line
        // are already defaults.
        clear_all(context);
        setIntroductionShowFlag(context, introductionShowFlag);
        set_user_tel_num(context, tel);
    }

    /**
     * Empties the PREFERENCES_NAME file twice, first opened with MODE_APPEND and then with
     * MODE_PRIVATE. Both editors name the same file. Entries kept through PreferencesTool are
     * removed here only if that helper stores them in this same file.
     */
    public static void clear_all(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.clear();
        prefEditor.commit();

        SharedPreferences settings2 = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);
        Editor prefEditor2 = settings2.edit();
        prefEditor2.clear();
        prefEditor2.commit();
    }

    /**
     * Zeroes the sent-flow, unused-call and sent-call SMS counters; the received-call total and
     * every other value are left unchanged.
     */
    public static void clear_when_version_changed(Context context) {
        setSmsSendFlow(context, 0);
        setSmsSendCallUnused(context, 0);
        setSmsSendCallTotal(context, 0);
    }


    /**
     * Cached record data as a JSON string; it is "" when nothing is saved, so callers must handle
     * an empty string before parsing it.
     */
    public static String getRecordDataJson(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        return settings.getString("recorddata", "");
    }

    public static void setRecordDataJson(Context context, String data) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("recorddata");
        prefEditor.putString("recorddata", data);
        prefEditor.commit();
    }

    /**
     * Order ids that belong to the cached record data, kept under their own key; "" when unset.
     */
    public static String getRecordDataJsonOrderIds(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        return settings.getString("recorddataorderids", "");
    }

    public static void setRecordDataJsonOrderIds(Context context, String data) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("recorddataorderids");
        prefEditor.putString("recorddataorderids", data);
        prefEditor.commit();
    }

    /**
     * Fee-related order ids, kept under a key separate from the plain order ids so that each list
     * can be replaced on its own.
     */
    public static String getRecordDataJsonOrderIdsForFee(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        return settings.getString("recorddataorderidsforfee", "");
    }

    public static void setRecordDataJsonOrderIdsForFee(Context context, String data) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("recorddataorderidsforfee");
        prefEditor.putString("recorddataorderidsforfee", data);
        prefEditor.commit();
    }

    /**
     * The current taocan as JSON under "cur_taocan_data", a different entry from the "taocan_data"
     * used by getTaocanDataJson.
     */
    public static String getCurTaocanJson(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        return settings.getString("cur_taocan_data", "");
    }

    public static void setCurTaocanJson(Context context, String data) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("cur_taocan_data");
        prefEditor.putString("cur_taocan_data", data);
        prefEditor.commit();
    }


    /**
     * Flow reminder flags use one boolean per remaining-percentage threshold (15, 10, 5, 0), each
     * false until set. Every threshold has its own key, so marking one of them leaves the other
     * three unchanged.
     */
    public static boolean isRemainderFlowPercent15Showed(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        return settings.getBoolean("remainderFlowPercent15Showed", false);
    }

    /**
     * Writes the 15 flag through the direct store, whereas the matching talk-time flags go through
     * PreferencesTool.
     */
    public static void setRemainderFlowPercent15Showed(Context context, boolean data) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("remainderFlowPercent15Showed");
        prefEditor.putBoolean("remainderFlowPercent15Showed", data);
        prefEditor.commit();
    }

    /**
     * Same pattern as the 15 flag, but with its own key for the 10 threshold.
     */
    public static boolean isRemainderFlowPercent10Showed(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        return settings.getBoolean("remainderFlowPercent10Showed", false);
    }

    public static void setRemainderFlowPercent10Showed(Context context, boolean data) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("remainderFlowPercent10Showed");
        prefEditor.putBoolean("remainderFlowPercent10Showed", data);
        prefEditor.commit();
    }

    /**
     * Same pattern, with its own key for the 5 threshold.
     */
    public static boolean isRemainderFlowPercent5Showed(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        return settings.getBoolean("remainderFlowPercent5Showed", false);
    }

    public static void setRemainderFlowPercent5Showed(Context context, boolean data) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("remainderFlowPercent5Showed");
        prefEditor.putBoolean("remainderFlowPercent5Showed", data);
        prefEditor.commit();
    }

    /**
     * Same pattern, with its own key for the 0 threshold.
     */
    public static boolean isRemainderFlowPercent0Showed(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        return settings.getBoolean("remainderFlowPercent0Showed", false);
    }

    public static void setRemainderFlowPercent0Showed(Context context, boolean data) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("remainderFlowPercent0Showed");
        prefEditor.putBoolean("remainderFlowPercent0Showed", data);
        prefEditor.commit();
    }

    /**
     * Upgrade flag; reads false until it has been set.
     */
    public static boolean isShowUpgradeFlag(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        return settings.getBoolean("ShowUpgradeFlag", false);
    }

    public static void setShowUpgradeFlag(Context context, boolean data) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("ShowUpgradeFlag");
        prefEditor.putBoolean("ShowUpgradeFlag", data);
        prefEditor.commit();
    }

    /**
     * Pay date as a long, 0 when never set; its unit is whatever the caller passed to setPayDate.
     */
    public static long getPayDate(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        return settings.getLong("p_pay_date", 0);
    }

    public static void setPayDate(Context context, long data) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("p_pay_date");
        prefEditor.putLong("p_pay_date", data);
        prefEditor.commit();
    }

    /**
     * Setup date as a long, 0 when never set; like the pay date, its unit is the one chosen by the
     * caller of the setter.
     */
    public static long getSetupDate(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        return settings.getLong("p_setup_date", 0);
    }

    public static void setSetupDate(Context context, long data) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("p_setup_date");
        prefEditor.putLong("p_setup_date", data);
        prefEditor.commit();
    }

    /**
     * Invite flag; reads false until it has been set.
     */
    public static boolean getInviteMeFlag(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        return settings.getBoolean("InviteMeFlag", false);
    }

    public static void setInviteMeFlag(Context context, boolean data) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("InviteMeFlag");
        prefEditor.putBoolean("InviteMeFlag", data);
        prefEditor.commit();
    }

    /**
     * Accumulated saving stored as a float; it is 0 until first set.
     */
    public static float getAddupSaveMoney(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        return settings.getFloat("p_addup_save_money", 0);
    }


    public static void setAddupSaveMoney(Context context, float fData) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("p_addup_save_money");
        prefEditor.putFloat("p_addup_save_money", fData);
        prefEditor.commit();
    }

    /**
     * Reads a float and widens it to double, with -1 marking "never set". For example, a stored
     * 12.5f returns 12.5 and a missing key returns -1.0. Widening keeps the float's rounding, so a
     * stored 0.1f returns 0.10000000149011612.
     */
    public static double getIspBalance(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        return settings.getFloat("p_isp_balance", -1);
    }

    /**
     * Takes a float, so nothing is narrowed on the way in; only the getter changes the type.
     */
    public static void setIspBalance(Context context, float data) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("p_isp_balance");
        prefEditor.putFloat("p_isp_balance", data);
        prefEditor.commit();
    }

    /**
     * Package-change flag; reads false until it has been set.
     */
    public static boolean getChangeTaoCanFlag(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        return settings.getBoolean("ChangeTaoCanFlag", false);
    }

    public static void setChangeTaoCanFlag(Context context, boolean changeTaoCanFlag) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("ChangeTaoCanFlag");
        prefEditor.putBoolean("ChangeTaoCanFlag", changeTaoCanFlag);
        prefEditor.commit();
    }

    /**
     * Package data as a JSON string under "taocan_data", separate from the current-taocan entry;
     * "" when unset.
     */
    public static String getTaocanDataJson(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        return settings.getString("taocan_data", "");
    }

    public static void setTaocanDataJson(Context context, String data) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("taocan_data");
        prefEditor.putString("taocan_data", data);
        prefEditor.commit();
    }

    /**
     * Highest call-log id recorded so far; it is 0 when none has been stored.
     */
    public static long getMaxCallLogId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        return settings.getLong("p_max_call_log_id", 0);
    }

    public static void setMaxCallLogId(Context context, long _id) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("p_max_call_log_id");
        prefEditor.putLong("p_max_call_log_id", _id);
        prefEditor.commit();
    }

    /**
     * Stored as a String whose default is the text "0" rather than "", so an unset id reads the
     * same as id zero.
     */
    public static String getPackageId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        return settings.getString("package_id", "0");
    }

    public static void setPackageId(Context context, String data) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("package_id");
        prefEditor.putString("package_id", data);
        prefEditor.commit();
    }


    /**
     * Defaults to a fixed placeholder label rather than "", so an unset name still yields
     * displayable text.
     */
    public static String getPackageName(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        return settings.getString("package_name", "无");
    }

    public static void setPackageName(Context context, String data) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("package_name");
        prefEditor.putString("package_name", data);
        prefEditor.commit();
    }

    /**
     * A null context returns "" instead of throwing, which matches the empty default for a missing
     * key.
     */
    public static String getUserInfoJson(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        return settings.getString("userinfo", "");
    }

    /**
     * With a null context nothing is written and the call returns silently.
     */
    public static void setUserInfoJson(Context context, String data) {

        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(
                    PREFERENCES_NAME, Context.MODE_APPEND);
            Editor prefEditor = settings.edit();
            prefEditor.remove("userinfo");
            prefEditor.putString("userinfo", data);
            prefEditor.commit();
        }
    }


    /**
     * User id, "" when unset; setUserId stores its userName argument under this same "userid" key.
     */
    public static String getUserId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        return settings.getString("userid", "");
    }

    public static void setUserId(Context context, String userName) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("userid");
        prefEditor.putString("userid", userName);
        prefEditor.commit();
    }

    /**
     * Returns "" when nothing has been saved under "userpwd".
     */
    public static String getUserPwd(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        return settings.getString("userpwd", "");
    }

    public static void setUserPwd(Context context, String userPwd) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("userpwd");
        prefEditor.putString("userpwd", userPwd);
        prefEditor.commit();
    }

    /**
     * Defaults to true, so the introduction counts as pending on a fresh store and after
     * clear_all, unless clear_one_user restores an earlier false.
     */
    public static boolean getIntroductionShowFlag(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        return settings.getBoolean("introductionShowFlag", true);
    }

    public static void setIntroductionShowFlag(Context context, boolean introductionShowFlag) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("introductionShowFlag");
        prefEditor.putBoolean("introductionShowFlag", introductionShowFlag);
        prefEditor.commit();
    }

    /**
     * A null context returns false without touching the store.
     */
    public static boolean getSmsSendedFlag(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        return settings.getBoolean("smssendedflagz_2", false);
    }

    /**
     * Writes the "smssendedflagz_2" flag that getSmsSendedFlag reads.
     */
    public static void setSmsSendedFlag(Context context, boolean smsSendedFlag) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("smssendedflagz_2");
        prefEditor.putBoolean("smssendedflagz_2", smsSendedFlag);
        prefEditor.commit();
    }

    /**
     * The menu badge shows when either the login badge or the order badge is set. The login flag
     * is checked first and defaults to true, so on a store with neither key saved the result is
     * true without the order flag being read. After setShowLoginRedCircle(false) and
     * setShowOrderRedCircle(false), the result is false.
     */
    public static boolean isShowMenuRedCircle(Context ctx) {
        return isShowLoginRedCircle(ctx) || isShowOrderRedCircle(ctx);
    }

    public static void setShowOrderRedCircle(Context ctx, boolean flag) {
        PreferencesTool.setBool(ctx, k_show_order_red_circle, flag);
    }

    /**
     * Reads false until an order badge has been set.
     */
    public static boolean isShowOrderRedCircle(Context ctx) {
        return PreferencesTool.getBool(ctx, k_show_order_red_circle, false);
    }

    public static void setShowLoginRedCircle(Context ctx, boolean flag) {
        PreferencesTool.setBool(ctx, loginTag, flag);
    }

    /**
     * Reads true until setShowLoginRedCircle stores a value, which keeps the menu badge on for a
     * new store.
     */
    public static boolean isShowLoginRedCircle(Context ctx) {
        return PreferencesTool.getBool(ctx, loginTag, true);
    }

    /**
     * The share badge is separate and takes no part in isShowMenuRedCircle.
     */
    public static void setShowShareRedCircle(Context ctx, boolean flag) {
        PreferencesTool.setBool(ctx, k_show_share_red_circle, flag);
    }

    public static boolean isShowShareRedCircle(Context ctx) {
        return PreferencesTool.getBool(ctx, k_show_share_red_circle, false);
    }

    /**
     * SMS counters are longs with a default of 0; three of them are reset by
     * clear_when_version_changed.
     */
    public static long getSmsSendFlow(Context ctx) {
        return PreferencesTool.getLong(ctx, k_sms_send_flow_key, 0);
    }

    public static void setSmsSendFlow(Context ctx, long value) {
        PreferencesTool.setLong(ctx, k_sms_send_flow_key, value);
    }

    public static long getSmsSendCallUnused(Context ctx) {
        return PreferencesTool.getLong(ctx, k_sms_send_call_unused_key, 0);
    }

    public static void setSmsSendCallUnused(Context ctx, long value) {
        PreferencesTool.setLong(ctx, k_sms_send_call_unused_key, value);
    }

    public static long getSmsSendCallTotal(Context ctx) {
        return PreferencesTool.getLong(ctx, k_sms_send_call_total_key, 0);
    }

    public static void setSmsSendCallTotal(Context ctx, long value) {
        PreferencesTool.setLong(ctx, k_sms_send_call_total_key, value);
    }

    /**
     * The received-call total is the one SMS counter that clear_when_version_changed leaves
     * unchanged.
     */
    public static long getSmsRecCallTotal(Context ctx) {
        return PreferencesTool.getLong(ctx, k_sms_rec_call_total_key, 0);
    }

    public static void setSmsRecCallTotal(Context ctx, long value) {
        PreferencesTool.setLong(ctx, k_sms_rec_call_total_key, value);
    }

    /**
     * The phone number survives clear_one_user, which reads it before clearing and restores it
     * afterwards.
     */
    public static String get_user_tel_num(Context ctx) {
        return PreferencesTool.getString(ctx, k_user_tel_num_key, "");
    }

    public static void set_user_tel_num(Context ctx, String value) {
        PreferencesTool.setString(ctx, k_user_tel_num_key, value);
    }

    /**
     * The address, ISP action and pay number are plain strings kept through PreferencesTool, each
     * "" when unset.
     */
    public static String get_user_mobile_address(Context ctx) {
        return PreferencesTool.getString(ctx, k_mobile_address, "");
    }

    public static void set_user_mobile_address(Context ctx, String value) {
        PreferencesTool.setString(ctx, k_mobile_address, value);
    }

    public static String get_isp_action(Context ctx) {
        return PreferencesTool.getString(ctx, k_isp_action, "");
    }

    public static void set_isp_action(Context ctx, String value) {
        PreferencesTool.setString(ctx, k_isp_action, value);
    }

    public static String get_pay_number(Context ctx) {
        return PreferencesTool.getString(ctx, k_pay_number, "");
    }

    public static void set_pay_number(Context ctx, String value) {
        PreferencesTool.setString(ctx, k_pay_number, value);
    }

    /**
     * Returns "[]" when nothing is saved, so a JSON parser receives an empty array rather than an
     * empty string.
     */
    public static String get_sms_results(Context ctx, String key) {
        return PreferencesTool.getString(ctx, k_sms_msg, "[]");
    }

    public static void set_sms_results(Context ctx, String value) {
        PreferencesTool.setString(ctx, k_sms_msg, value);
    }


    /**
     * Talk-time reminder flags go through PreferencesTool, whereas the flow reminder flags above
     * use the direct store; each threshold has its own key and defaults to false.
     */
    public static void setRemainderTimePercent15Showed(Context ctx, boolean flag) {
        PreferencesTool.setBool(ctx, time_remian_15, flag);
    }

    public static boolean isRemainderTimePercent15Showed(Context ctx) {
        return PreferencesTool.getBool(ctx, time_remian_15, false);
    }

    public static void setRemainderTimePercent10Showed(Context ctx, boolean flag) {
        PreferencesTool.setBool(ctx, time_remian_10, flag);
    }

    public static boolean isRemainderTimePercent10Showed(Context ctx) {
        return PreferencesTool.getBool(ctx, time_remian_10, false);
    }

    public static void setRemainderTimePercent5Showed(Context ctx, boolean flag) {
        PreferencesTool.setBool(ctx, time_remian_5, flag);
    }

    public static boolean isRemainderTimePercent5Showed(Context ctx) {
        return PreferencesTool.getBool(ctx, time_remian_5, false);
    }

    public static void setRemainderTimePercent0Showed(Context ctx, boolean flag) {
        PreferencesTool.setBool(ctx, time_remian_0, flag);
    }

    public static boolean isRemainderTimePercent0Showed(Context ctx) {
        return PreferencesTool.getBool(ctx, time_remian_0, false);
    }

    /**
     * Unsupported-area flag; reads false until it has been set.
     */
    public static boolean isNoSupportArea(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        return settings.getBoolean("NoSupportArea", false);
    }

    public static void setNoSupportArea(Context context, boolean data) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("NoSupportArea");
        prefEditor.putBoolean("NoSupportArea", data);
        prefEditor.commit();
    }

    /**
     * Flow and talk data are kept as strings through PreferencesTool, each "" when unset.
     */
    public static String getFlowData(Context context) {
        return PreferencesTool.getString(context, k_key_flow_data, "");
    }

    public static void setFlowData(Context context, String value) {
        PreferencesTool.setString(context, k_key_flow_data, value);
    }

    public static String getTalkData(Context context) {
        return PreferencesTool.getString(context, k_key_talk_data, "");
    }

    public static void setTalkData(Context context, String value) {
        PreferencesTool.setString(context, k_key_talk_data, value);
    }

    /**
     * Used amounts default to -1 rather than 0, so "never recorded" can be told apart from zero
     * usage.
     */
    public static float getUsedFlow(Context context) {
        return PreferencesTool.getFloat(context, k_key_used_flow, -1);
    }

    public static void setUsedFlow(Context context, float value) {
        PreferencesTool.setFloat(context, k_key_used_flow, value);
    }

    public static float getUsedTalk(Context context) {
        return PreferencesTool.getFloat(context, k_key_used_talk, -1);
    }

    public static void setUsedTalk(Context context, float value) {
        PreferencesTool.setFloat(context, k_key_used_talk, value);
    }

    /**
     * Returns -1 on a fresh store, a value that differs from any real version code and so shows
     * that none has been saved yet.
     */
    public static long getVersionCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        return settings.getLong("VersionCode", -1);
    }

    public static void setVersionCode(Context context, long data) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        Editor prefEditor = settings.edit();
        prefEditor.remove("VersionCode");
        prefEditor.putLong("VersionCode", data);
        prefEditor.commit();
    }

    /**
     * The default is a fixed timestamp in the same format the setter writes, so callers can parse
     * it the same way as a real value.
     */
    public static String get_dog_recharge_datetime(Context context) {
        return PreferencesTool.getString(context, k_key_dog_recharge_datetime, "1970-01-01 08:00:00");
    }


    /**
     * Records the current device time rather than a value from the caller. The time is formatted
     * in the default time zone as "yyyy-MM-dd HH:mm:ss" with a 24-hour HH, so three in the
     * afternoon is written as 15:00:00.
     */
    public static void set_dog_recharge_datetime(Context context) {

        Date date = new Date();  //该日期类功能是用来获取当前的系统时间
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // calls.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String tsStr = "";

        // If formatting throws, the method returns without writing, which leaves the previous
        // timestamp in place.
        try {
            tsStr = dateFormat.format(date);
        } catch (Exception e) {
            return;
        }
        PreferencesTool.setString(context, k_key_dog_recharge_datetime, tsStr);
    }

    /**
     * Recharge value as a float, 0.0 until set.
     */
    public static float get_dog_recharge_value(Context context) {
        return PreferencesTool.getFloat(context, k_key_dog_recharge_value, 0.0f);
    }

    public static void set_dog_recharge_value(Context context, float value) {
        PreferencesTool.setFloat(context, k_key_dog_recharge_value, value);
    }

    public static String get_dog_recharge_fee_datetime(Context context) {
        return PreferencesTool.getString(context, k_key_dog_recharge_fee_datetime, "1970-01-01 08:00:00");
    }

    /**
     * Same steps as set_dog_recharge_datetime, but written to the fee key, so the two timestamps
     * move independently.
     */
    public static void set_dog_recharge_fee_datetime(Context context) {

        Date date = new Date();  //该日期类功能是用来获取当前的系统时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String tsStr = "";

        try {
            tsStr = dateFormat.format(date);
        } catch (Exception e) {
            return;
        }
        PreferencesTool.setString(context, k_key_dog_recharge_fee_datetime, tsStr);
    }

    /**
     * Fee recharge value as a float, 0.0 until set.
     */
    public static float get_dog_recharge_fee_value(Context context) {
        return PreferencesTool.getFloat(context, k_key_dog_recharge_fee_value, 0.0f);
    }

    public static void set_dog_recharge_fee_value(Context context, float value) {
        PreferencesTool.setFloat(context, k_key_dog_recharge_fee_value, value);
    }

    //ap
    public static void clearApData(Context context) {
        // Resets the hotspot share and use values to 0 or "" in this order. The monthly total
        // under apkey_share_money_total is not touched. Afterwards getApUseHotdog returns ""
        // instead of its null default, and both state-info getters return "" instead of
        // "Loading…".
        setApShareState(context, 0);
        setApShareMoney(context, 0);
        setApShareFlow(context, 0);
        setApShareConnected(context, 0);
        setApShareStateInfo(context, "");
        setApUseHotdog(context, "");
        setApUseMaxPrice(context, 0);
        setApUseTotalFlow(context, 0);
        setApUseTotalMoney(context, 0);
        setApUseStateInfo(context, "");
    }
    /**
     * Stores the use-side state text read back by getApUseStateInfo.
     */
    public static void setApUseStateInfo(Context context, String stateInfo) {
        PreferencesTool.setString(context, apkey_use_state, stateInfo);

    }

    /**
     * Returns "Loading…" until a state text is saved; once clearApData has stored "", this returns
     * "" instead.
     */
    public static String getApUseStateInfo(Context context) {
        return PreferencesTool.getString(context, apkey_use_state, "Loading…");
    }

    /**
     * The share-side state text, kept under a key separate from the use-side text.
     */
    public static void setApShareStateInfo(Context context, String stateInfo) {
        PreferencesTool.setString(context, apkey_share_state, stateInfo);
    }

    public static String getApShareStateInfo(Context context) {
        return PreferencesTool.getString(context, apkey_share_state, "Loading…");
    }

    /**
     * Narrows the double to a float before storing, so any precision beyond float is lost. For
     * example, 0.1 reads back through getApShareMonthTotalMoney as 0.10000000149011612.
     */
    public static void setApShareMonthTotalMoney(Context context, double value) {
        PreferencesTool.setFloat(context, apkey_share_money_total, (float) value);
    }

    public static double getApShareMonthTotalMoney(Context context) {
        return PreferencesTool.getFloat(context, apkey_share_money_total, 0);
    }

    /**
     * Narrowed to float in the same way as the monthly total; clearApData resets this value to 0.
     */
    public static void setApUseTotalMoney(Context context, double value) {
        PreferencesTool.setFloat(context, apkey_use_totalmoney, (float) value);

    }

    public static double getApUseTotalMoney(Context context) {
        return PreferencesTool.getFloat(context, apkey_use_totalmoney, 0);
    }

    /**
     * Total flow is stored as a float in the same way and widened back to double by the getter.
     */
    public static void setApUseTotalFlow(Context context, double value) {
        PreferencesTool.setFloat(context, apkey_use_totalflow, (float) value);

    }

    public static double getApUseTotalFlow(Context context) {
        return PreferencesTool.getFloat(context, apkey_use_totalflow, 0);
    }

    /**
     * The maximum price is narrowed to float on write, like the other double-valued hotspot
     * amounts.
     */
    public static void setApUseMaxPrice(Context context, double value) {
        PreferencesTool.setFloat(context, apkey_use_maxprice, (float) value);
    }

    public static double getApUseMaxPrice(Context context) {
        return PreferencesTool.getFloat(context, apkey_use_maxprice, 0);
    }

    public static void setApUseHotdog(Context context, String value) {
        PreferencesTool.setString(context, apkey_use_hotdog, value);
    }

    /**
     * Defaults to null rather than "", so callers can tell a value that was never set from one
     * cleared by clearApData.
     */
    public static String getApUseHotdog(Context context) {
        return PreferencesTool.getString(context, apkey_use_hotdog, null);
    }

    /**
     * Passes the application context to PreferencesTool instead of the given one; setApShareState
     * does the same, so reads and writes of this key go through the same context.
     */
    public static int getApShareState(Context context) {
        return PreferencesTool.getInt(context.getApplicationContext(), apkey_state, 0);
    }

    public static void setApShareState(Context context, int value) {
        PreferencesTool.setInt(context.getApplicationContext(), apkey_state, value);
    }

    /**
     * The share amount is stored as a float and widened to double here, so a stored 0.1 returns
     * 0.10000000149011612.
     */
    public static double getApShareMoney(Context context) {
        return PreferencesTool.getFloat(context, apkey_share_money, 0);
    }

    public static void setApShareMoney(Context context, double value) {
        PreferencesTool.setFloat(context, apkey_share_money, (float) value);
    }

    /**
     * Shared flow is stored as a float with a default of 0 and widened to double on read.
     */
    public static double getApShareFlow(Context context) {
        return PreferencesTool.getFloat(context, apkey_share_flow, 0);
    }

    public static void setApShareFlow(Context context, double value) {
        PreferencesTool.setFloat(context, apkey_share_flow, (float) value);
    }

    /**
     * Connected count as an int, 0 until set; clearApData resets it to 0.
     */
    public static int getApShareConnected(Context context) {
        return PreferencesTool.getInt(context, apkey_share_connected, 0);
    }

    public static void setApShareConnected(Context context, int value) {
        PreferencesTool.setInt(context, apkey_share_connected, value);
    }
}
