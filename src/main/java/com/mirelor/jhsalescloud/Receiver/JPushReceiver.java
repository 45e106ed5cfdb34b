/*
 * Handles broadcasts from the JPush SDK by comparing the intent action against fixed action
 * strings, reading the matching extras from the intent bundle. Opening a notification is the only
 * case that acts: it parses the JSON extra and hands its route and id to ARouter. Each branch runs
 * inside one try block, and any exception, such as from a missing bundle or unparsable JSON, is
 * caught and ignored, so the broadcast ends without reaching the caller.
 */
package com.mirelor.jhsalescloud.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mirelor.jhsalescloud.Dto.PushDto;
import com.google.gson.Gson;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // The action is compared with the literal on the left, so a null action matches no
            // branch and nothing happens.
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regid = bundle.getString("cn.jpush.android.REGISTRATION_ID");

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                // Only the message text is printed; the extra JSON read on the next line is not
                // used afterwards.
                String title = bundle.getString("cn.jpush.android.MESSAGE");
                String content = bundle.getString("cn.jpush.android.EXTRA");
                System.out.println("在广播中收到了自定义消息@@消息内容是:" + title + "/////////");
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                // The extra carries the target route and record id to open
                String body = bundle.getString("cn.jpush.android.EXTRA");
                // If the extra is absent, Gson returns null here, and the dereference on the next
                // line throws into the outer catch, so no screen opens.
                PushDto pushDto = new Gson().fromJson(body, PushDto.class);
                // The record id travels as an int extra named "id"; navigation is called without a
                // context, so ARouter starts the route from its own application context.
                ARouter.getInstance().build(pushDto.url).withInt("id", pushDto.id).navigation();
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);

            }
        } catch (Exception e) {

        }

    }
}
