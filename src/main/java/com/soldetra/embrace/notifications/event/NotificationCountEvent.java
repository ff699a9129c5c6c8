/*
 * Carries five unread counts as one immutable event, which toString prints in field order for
 * logging.
 */
package com.soldetra.embrace.notifications.event;

import com.soldetra.embrace.AppMarker;

/**
 * The user's unread counts, from the page bridge or the sidebar update call.
 */
public class NotificationCountEvent implements AppMarker {
    public final int unreadNotificationsCount;
    public final int invitationsCount;
    public final int appointmentsCount;
    public final int directMessagesCount;
    public final int tasksCount;

    /**
     * Arguments come in field order, with direct messages before tasks; callers passing plain ints
     * must keep that order, since the compiler can't tell them apart.
     */
    public NotificationCountEvent(int unreadNotificationsCount, int invitationsCount, int appointmentsCount, int directMessagesCount, int tasksCount) {
        this.unreadNotificationsCount = unreadNotificationsCount;
        this.invitationsCount = invitationsCount;
        this.appointmentsCount = appointmentsCount;
        this.directMessagesCount = directMessagesCount;
        this.tasksCount = tasksCount;
    }

    @Override
    public String toString() {
        return String.format("%s: unread: %s, invitations: %s, appointments: %s, directMessages: %s, tasks: %s", getClass().getName(),
                unreadNotificationsCount, invitationsCount, appointmentsCount, directMessagesCount, tasksCount);
    }
}
