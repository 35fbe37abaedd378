/*
 * Posts an int code to the default EventBus inside a Bundle under "event_bus_code", where
 * subscribers read it.
 */
package io.ixlatia.app.utils;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

/**
 * 事件总线发送
 *
 */

public class EventBusUtils {
    public static void postEventCode(int code){
        Bundle bundle=new Bundle();
        bundle.putInt("event_bus_code",code);
        EventBus.getDefault().post(bundle);
    }
}
