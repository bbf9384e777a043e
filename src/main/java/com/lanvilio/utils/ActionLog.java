/*
 * Debug logging helpers: one turns a touch event's action code into a readable log line, and two
 * read an object's declared fields by reflection and log either all of them or one named field.
 * The methods share no state and can be called in any order.
 */
package com.lanvilio.utils;

import android.util.Log;
import android.view.MotionEvent;

import com.lanvilio.common.DebugLog;

import java.lang.reflect.Field;

public class ActionLog {
    public static void logAction(MotionEvent event, String debug) {
        // getAction() keeps the pointer-index bits, so a second finger going down or up does not
        // match any case here and is logged as an unknown action.
        int action = event.getAction();
        switch (action)//得到event的动作
        {
            case MotionEvent.ACTION_DOWN ://单点触摸
                DebugLog.d(debug, "action down");
                break;

            case MotionEvent.ACTION_MOVE ://触摸屏幕后移动
                DebugLog.d(debug, "action move");
                break;

            case MotionEvent.ACTION_UP://触摸离开屏幕
                DebugLog.d(debug, "action up");
                break;
            case MotionEvent.ACTION_CANCEL:
                DebugLog.d(debug, "action cancel");
                break;
            default:
                DebugLog.d(debug, "unknow action");
                break;
        }
    }

    public static void logProperties(Object object,Class<?> clz){
        // Only fields declared on clz itself are read, static ones included, so a subclass
        // instance passed with its own class omits inherited fields.
        Field[] fields = clz.getDeclaredFields();
        StringBuffer sb = new StringBuffer();
        sb.append(clz.getSimpleName()).append(":").append("{");


        // Without this, reading a private field through field.get would throw
        // IllegalAccessException.
        Field.setAccessible(fields, true);
        try {
            for (Field field : fields) {
                field.getGenericType().toString();
                sb.append(field.getName()).append(":").append("'");
                sb.append(field.get(object));
                sb.append("'").append(",");
            }

            sb.append("}");
            String msg = sb.toString();

            // Output is logged in 300-character pieces; a 650-character message becomes pieces
            // 0–300, 300–600 and 600–650.
            int step = 300;
            for (int i = 0; i < msg.length(); i = i + step) {
                int end = i + step;
                if (end > msg.length()) {
                    end = msg.length();
                }
                String s = msg.substring(i, end);
                DebugLog.i("logProperties", s);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs through android.util.Log with the caller's tag, and logs nothing if no declared field
     * has the given name.
     */
    public static void logPropertie(Object object,Class<?> clz,String tag,String filedName){
        Field[] fields = clz.getDeclaredFields();
        Field.setAccessible(fields, true);
        try{
            for(Field field:fields){
                if(field.getName().equals(filedName)){
                    Log.i(tag, filedName + " "+ field.get(object));
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
