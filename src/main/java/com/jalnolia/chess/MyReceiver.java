/*
 * Broadcast receiver that posts a reminder notification when fired. It picks one of four messages
 * at random and builds a PendingIntent that reopens AndroidLauncher. The notification is posted
 * under the id carried in the intent's "id" extra, or 0 if that extra is absent. On Android O and
 * later it first registers a notification channel; before O it uses the channel-less builder, and
 * the app icon appears as the large icon from Lollipop on.
 */
package com.jalnolia.chess;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import app.util.RandomHolder;

public class MyReceiver extends BroadcastReceiver {

    /**
     * Candidate texts; onReceive draws an index with nextInt(4), matching these four entries.
     */
    public static String[] messages = {
                "Tap here to enjoy one round of chess!",
                "Come back and try some chess challenge!",
                "Hey, why not take some rest and play some chess!",
                "Check this out, one brand new chess round is awaiting!"
        };

    public String notificationColor = "#53c95b";

    /**
     * Passed both to createNotificationChannel and to the builder; creating a channel whose id
     * already exists does not add a second one, so repeating it on every broadcast is harmless.
     */
    public String channelId = "my_channel_01";

    public String channelName = "ChessChannelName";

    /**
     * Renders the drawable at its intrinsic size into a new ARGB bitmap used as the large icon. A
     * drawable without a positive intrinsic size makes createBitmap throw, and onReceive's catch
     * absorbs that.
     */
    public final Bitmap drawableToBitmap(Drawable drawable) {
        // 创建一个和Drawable相同大小的Bitmap
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        // 创建一个Canvas
        Canvas canvas = new Canvas(bitmap);
        // 将Drawable绘制到Canvas上
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        // The bounds set above match the canvas, so the drawing fills the whole bitmap.
        drawable.draw(canvas);
        return bitmap;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Everything runs inside one try. A NoClassDefFoundError is dropped silently, and any
        // other exception prints a stack trace; in both cases the rest of the notification is
        // skipped.
        try {
            NotificationManager manager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            String title = context.getResources().getString(R.string.app_name);
            // The range check keeps messages[2] as the text when i falls outside the array.
            int i = RandomHolder.getRandom().nextInt(4);
            String messageContent = messages[2];
            if (i>=0 && i<messages.length) {
                messageContent=messages[i];
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(notificationChannel);
                Notification.Builder builder = new Notification.Builder(context, channelId);

                Intent appIntent = new Intent(context, AndroidLauncher.class);
                PendingIntent operation ;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 0 with FLAG_UPDATE_CURRENT makes every reminder reuse one
                    // PendingIntent to the launcher, updated in place.
                    operation = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                }else {
                    operation = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                }
                // Posting again with the same id replaces the earlier notification instead of
                // adding one.
                int id = intent.getIntExtra("id",0);

                Drawable drawable = context.getApplicationInfo().loadIcon(context.getPackageManager());
                Bitmap bitmap = drawableToBitmap(drawable);
                builder.setSmallIcon(R.mipmap.icon_notification)
                        .setLargeIcon(bitmap)
                        .setContentIntent(operation)
                        .setContentTitle(title)
                        .setContentText(messageContent);
                Notification notification = builder.build();
                manager.notify(id, notification);
                Log.i("Notification","onReceive"+messages);
            }else {
                Notification.Builder notificationBuilder = new Notification.Builder(context);

                Intent appIntent = new Intent(context, AndroidLauncher.class);
                PendingIntent operation = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                int id = intent.getIntExtra("id",0);

                // From Lollipop the app icon is attached as the large icon; older versions show
                // only the launcher icon as the small icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Drawable drawable = context.getApplicationInfo().loadIcon(context.getPackageManager());
                    Bitmap bitmap = drawableToBitmap(drawable);
                    notificationBuilder.setSmallIcon(R.mipmap.icon_notification)
                            .setLargeIcon(bitmap)
                            .setContentIntent(operation)
                            .setContentTitle(title)
                            .setContentText(messageContent);
                }else {
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                            .setContentIntent(operation)
                            .setContentTitle(title)
                            .setContentText(messageContent);
                }

                Notification notification = notificationBuilder.build();

                manager.notify(id, notification);
                Log.i("Notification","onReceive"+messages);
            }
        }catch (NoClassDefFoundError e) {
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
