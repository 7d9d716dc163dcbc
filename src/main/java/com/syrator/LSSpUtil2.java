/*
 * Wraps one SharedPreferences file in static methods. put stores a value under a key and picks the
 * typed setter from the value's runtime class. get picks the typed getter from the class of the
 * default passed in. The context and file name live in static fields, so init or the constructor
 * must run before put, get, remove or clearAll. contains and getAll take their own context but
 * still open the file named there.
 */
package com.syrator;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class LSSpUtil2 {
    public static final String SP_KEY_CAMERA_TYPE ="Camera";
    public static final String SP_KEY_CAMERA_SIZE ="Camera_Size";
    public static final String SP_KEY_CAMERA_MIRROR ="Camera_Mirror";
    public static final String SP_KEY_CAMERA_FRAME ="Camera_frame";
    public static final String SP_KEY_CAMERA_DEGREES ="CameraDegrees";
    public static final String SP_KEY_CAMERA_DEGREES2 ="CameraDegrees2";
    public static final String SP_KEY_CAMERA_NUM ="Camera_Num";
    public static final String SP_KEY_GVSCALL_SIZE ="gvscall_size";
    public static final String SP_KEY_CAMERA_BackFront="CameraBackFront";
    public static final String SP_KEY_CALL_DEGREES = "CallDegrees";
    public static String SP_USER_PRIVSCY = "SP_USER_PRIVSCY";


    public static String LOCKER_DEVICE_TYPE="lockeer_device_type";
    public static String LOCKER_SERIAL_BAUD_RATE="lockeer_serial_baudrate";
    public static final String LOCKER_CAMERA_SWITCH="locker_camera_switch";
    public static final String LOCKER_PRINT_SWITCH="locker_print_switch";
    public static final String LOCKER_WEIGHT_SWITCH="locker_weight_switch";




    public static final String SP_KEY_CAMERA2_SHOW ="Camera2_Show";


    public static String DEVICE_TYPE="devce_type";
    public static String DEVICE_LOCATION="device_location";
    public static String DEVICE_WATCHDOG="watchdog";
    public static String DEVICE_IS_SCREEN="Device_isscreen";
    public static String DEVICE_SYSTEM_TIME="Device_SystemTime";
    public static String MY_SERIAL_PORT="MY_Serial_port";
    public static String MY_BAUD_RATE="My_BaudRate";
    public static String SERIAL_PORT="Serial_port";
    public static String SERIAL_BAUD_RATE="Serial_baudrate";
    public static String KEYBOARD_BAUD_RATE="Keyboard_BaudRate";
    public static String CARD_BAUD_RATE="Card_BaudRate";
    public static String DEVICE_BACKGROUND_COLOR="Device_BackgroundColor";
    public static String DEVICE_BACKGROUND_COLOR_SWICH="Device_BackgroundColor_Swich";
    public static String DEVICE_BACKGROUND_COLOR_BTNNUM="Device_BackgroundColor_BtnNum";
    public static String DEVICE_BACKGROUND_COLOR_NUM="Device_BackgroundColor_Num";
    public static String DEVICE_BACKGROUND_TXT_SWICH="Device_BackgroundTxt_Swich";
    public static String DEVICE_BACKGROUND_DEFAULT="Device_BackgroundDefault";

    public static String DATA_REPORTING_URL_KEY = "data_reporting_url";


    public static String LADDER_DEVICE_TYPE="ladder_device_type";
    public static String LADDER_OPEN_FLOOR="ladder_openfloor";
    public static String LADDER_CONTROL_ISOPEN="ladder_control_isopen";
    public static String LADDER_CONTROL_ISFIRE="ladder_control_isfire";
    public static String LADDER_CONTROL_TYPE="ladder_control_type";
    public static String LADDER_ISCALL="ladder_iscall";








    /**
     * Null until init or the constructor sets it; each method opens the file by this name.
     */
    public static String FILE_NAME;
    /**
     * Static, so each init or constructor call replaces the context for every caller.
     */
    private static Context context;
    /**
     * SP初始化
     * @param c Context
     */
    public LSSpUtil2(Context c){
        // Does the same as init; since every method is static, the instance holds nothing of its
        // own.
        context = c;
        FILE_NAME = "share_data_fact";
    }

    public static void init(Context c) {
        context = c;
        FILE_NAME = "share_data_fact";
    }
    /**
     * 存储
     * @param key key
     * @param object value
     */
    public static void put(String key, Object object) {
        // Each write goes through apply, which updates the in-memory copy at once and saves to
        // disk in the background, so a get right after put sees the value.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Only the listed types are stored; a null value or any other type, such as Double,
        // matches no branch and nothing is written.
        if (object instanceof String) {
            editor.putString(key, (String) object).apply();
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object).apply();
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object).apply();
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object).apply();
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object).apply();
        } else if (object instanceof String[]) {
            // Arrays are joined with colons into one string, so {"a","b","c"} is stored as
            // "a:b:c".
            StringBuilder sb = new StringBuilder();
            String[] strings = (String[]) object;
            for (int i = 0; i < strings.length; i++) {
                if (i != 0) {
                    sb.append(":");
                }
                sb.append(strings[i]);
            }
            editor.putString(key, sb.toString()).apply();
        }
    }
    /**
     *
     * @param key key
     * @param object default
     * @return value
     */
    @SuppressWarnings("unchecked")
    public static Object get(String key, Object object) {
        // The default picks the getter and therefore the boxed type returned, so callers cast the
        // result to the default's type. A value of a different type already stored under the key
        // makes that getter throw ClassCastException.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        if (object instanceof String) {
            return sharedPreferences.getString(key, (String) object);
        } else if (object instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) object);
        } else if (object instanceof Long) {
            return sharedPreferences.getLong(key, (Long) object);
        } else if (object instanceof String[]) {
            // Splits on colons to undo put, so an element that itself held a colon comes back as
            // two elements. The array passed in only selects this branch and is never returned.
            return sharedPreferences.getString(key, "").split(":");
        }
        // A null default, or one of any other type, returns null without reading.
        return null;
    }

    public static void remove(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key).apply();
    }

    public static boolean contains(Context context,String key) {
        // Uses the caller's context but the shared file name, so init must still have run.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.contains(key);
    }
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // Returns every stored entry with its stored type; string arrays appear as their joined
        // colon strings.
        return sharedPreferences.getAll();
    }
    public static void clearAll(){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        // Empties the whole file, which removes every key for every caller of this class.
        sharedPreferences.edit().clear().apply();
    }
}
