/*
 * Turns one parsed push message into a system notification. The title, ticker, content and
 * location come from the PushProtocol, and the location becomes a custom-scheme view URI that the
 * notification opens when tapped. The class is one eagerly created instance with no fields of its
 * own, so calls share nothing except the notification slot they all post to.
 */
package com.dalmelia.zmgm.module.pushmodule;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalmelia.zmgm.model.protocol.PushProtocol;
import com.dalmelia.zmgm.utils.LogUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;

public class NotificationCenter {
    public static final NotificationCenter center = new NotificationCenter();


    private NotificationCenter() {
    }

    public static NotificationCenter getInstance() {
        return center;
    }

    public void makeNotification(Context context, PushProtocol data) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = data.getTitle();
        String tickerText = data.getTickerText();
        final String content = data.getContent();
        final String location = data.getLocation();

        // When the push carries no ticker, the ticker falls back to the title.
        if (tickerText == null) {
            tickerText = title;
        }

        // The zero check always passes, so the icon is always the "icon_logo" drawable looked up
        // by name.
        int icon = 0;
        if (icon == 0) {
            icon = ResourcesUtils.drawable("icon_logo");
        }

        long when = System.currentTimeMillis();

        Notification notification = new Notification();
        notification.icon = icon;
        notification.tickerText = tickerText;
        notification.when = when;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        // A null location is concatenated as the text null.
        String URI = "zmgm://" + location;
        LogUtils.i(URI);
        final Intent intent = new Intent(
                Intent.ACTION_VIEW, Uri.parse(URI));

        // With flags 0, an existing PendingIntent whose intent matches (same action and URI) is
        // returned unchanged.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, intent, 0);
        notification.setLatestEventInfo(context, title, content,
                pendingIntent);


        // Every call posts under the same id, so a new push replaces the one still showing instead
        // of adding another.
        final int NEWS_ID = 1;
        mNotificationManager.notify(NEWS_ID, notification);
    }

}
