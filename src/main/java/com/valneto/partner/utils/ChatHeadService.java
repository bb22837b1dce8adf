package com.valneto.partner.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valneto.partner.interfaces.AppInterruptHandler;

public class ChatHeadService extends Service {

    public static AppInterruptHandler appInterruptHandler;
    public static boolean backScreen;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
