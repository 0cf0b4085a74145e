// Stand-in for the support library's NotificationCompat, under the shrunken names this app calls:
// the builder x.b, which collects icon, title, content intent, ticker, custom view and flags and
// builds a real android.app.Notification on its channel.
package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class x {
    private x() {
    }

    public static class b {
        private static final int MAX_TEXT = 5 * 1024;

        /** The notification being built; its tickerText, contentView and flags are used. */
        public final Notification M = new Notification();
        /** Content intent. */
        public PendingIntent e;
        /** Content title. */
        public CharSequence c;
        private final Context context;
        private final String channelId;
        private int icon;

        public b(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
        }

        /** Sets the small icon. */
        public b a(int icon) {
            this.icon = icon;
            return this;
        }

        /** Cuts overly long text. */
        public static CharSequence a(CharSequence text) {
            return text != null && text.length() > MAX_TEXT ? text.subSequence(0, MAX_TEXT) : text;
        }

        /** Sets or clears one Notification flag. */
        public void a(int flag, boolean on) {
            M.flags = on ? M.flags | flag : M.flags & ~flag;
        }

        public Notification a() {
            Notification.Builder builder = new Notification.Builder(context, channelId)
                    .setSmallIcon(icon)
                    .setContentTitle(c)
                    .setContentIntent(e)
                    .setTicker(M.tickerText);
            if (M.contentView != null) {
                builder.setCustomContentView(M.contentView);
            }
            Notification notification = builder.build();
            notification.flags |= M.flags;
            return notification;
        }
    }
}
