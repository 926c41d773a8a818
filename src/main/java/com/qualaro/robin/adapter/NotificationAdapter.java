/*
 * Binds a list of notifications to list rows that show a title and a message, reusing rows through
 * a view holder kept in the view tag. The list comes from setNotifications, which must be called
 * before the adapter is attached, because getCount and getView read it directly. The adapter does
 * not tell its view about a new list, so the caller has to trigger the refresh.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.apptuse.app73923643.R;
import com.qualaro.core.Notification;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Notification> notifications;

    public NotificationAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationViewHolder notificationViewHolder;

        // A fresh row looks up its two text views once and stores them in the tag; a recycled row
        // reuses them and only its text is replaced.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.template_notification, null);
            notificationViewHolder = new NotificationViewHolder();
            notificationViewHolder.titleView = convertView.findViewById(R.id.notif_title);
            notificationViewHolder.messageView = convertView.findViewById(R.id.notif_message);
            convertView.setTag(notificationViewHolder);
        } else {
            notificationViewHolder = (NotificationViewHolder) convertView.getTag();
        }

        final Notification notification = notifications.get(position);
        notificationViewHolder.titleView.setText(notification.getTitle());
        notificationViewHolder.messageView.setText(notification.getMessage());
        return convertView;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show up on the next
     * redraw.
     */
    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }

    static class NotificationViewHolder {
        TextView titleView;
        TextView messageView;
    }
}
