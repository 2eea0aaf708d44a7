/*
 * Registers two notification channels and builds notifications for them. init creates both
 * channels with high importance. createNotification builds a basic notification, and
 * createCallNotification also adds a tap action that opens PjsipCallMainActivity. Both builders
 * use the same resource id for the small icon and, decoded through FileUtils.getBitmap, for the
 * large icon, so FileUtils.init must have run first.
 */
package util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.caltavex.pjsipsdk.page.PjsipCallMainActivity;

public class NotificationHelper {
    /**
     * Two fixed ids, one apart, at the top of the int range; posting again under the same id
     * replaces the earlier notification.
     */
    public static final int SERVICE_NOTIFICATION_ID = Integer.MAX_VALUE;

    public static final int SERVICE_CALL_NOTIFICATION_ID = Integer.MAX_VALUE - 1;

    /**
     * Channel IDs registered by init. On Android O and later, the channelId given to the
     * create methods should be one of these for the notification to show.
     */
    public static final String SYSTEM = "system";
    public static final String Call = "call";

    /*初始化Android O渠道*/
    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // getSystemService can return null, so each createNotificationChannel call is guarded.
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(SYSTEM, "系统消息",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);//指示灯
            channel.enableVibration(false);//震动
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);/*锁屏显示全部内容*/
            channel.setVibrationPattern(new long[]{0});/*“0”震动*/
            if (null != manager) {
                manager.createNotificationChannel(channel);
            }

            // Creating a channel whose id already exists does not reset its importance or
            // settings, so calling init again leaves the channels as they are.
            NotificationChannel callChannel = new NotificationChannel(Call, "Sip电话",
                    NotificationManager.IMPORTANCE_HIGH);
            callChannel.enableLights(true);//指示灯
            callChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);/*锁屏隐藏内容*/
            callChannel.enableVibration(true);//震动
            // This later setLockscreenVisibility call is the one that takes effect, so call
            // content is shown in full on the lock screen.
            callChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);/*锁屏显示全部内容*/
            // Durations in ms alternate wait and vibrate, starting with a wait: 100 off, 200 on,
            // 300 off, 400 on, 500 off, 600 on.
            callChannel.setVibrationPattern(new long[]{100,200, 300,400, 500,600});/*“震动数值”震动*/
            if(null != manager){
                manager.createNotificationChannel(callChannel);
            }

        }
    }

    /*创建通知*/
    public static Notification createNotification(Context context, String channelId, String title,
                                                  String content, int smallIcom) {
        Notification.Builder builder = new Notification.Builder(context);
        // setChannelId exists only from API 26, so older versions build without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }
        return builder.setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(smallIcom)
                .setLargeIcon(FileUtils.getBitmap(smallIcom))
                .build();
    }


    /*创建电话通知*/
    public static Notification createCallNotification(Context context, String channelId, String title,
                                                      String content, int smallIcom) {
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }
        return builder.setContentTitle(title)
                .setContentIntent(PendingIntent.getActivity(context, (int)(System.currentTimeMillis()/1000),
                        new Intent(context, PjsipCallMainActivity.class),PendingIntent.FLAG_IMMUTABLE))
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(smallIcom)
                .setLargeIcon(FileUtils.getBitmap(smallIcom))
                .build();
    }


}
