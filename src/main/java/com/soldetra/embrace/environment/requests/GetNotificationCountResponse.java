/*
 * Holds the sidebar update counts returned by EmbraceApi.getSidebarUpdates, which Retrofit's Gson
 * converter fills by reflection and callers read through the getters.
 */
package com.soldetra.embrace.environment.requests;

public class GetNotificationCountResponse {
    /**
     * Gson's default field naming matches JSON keys to these names as written, so the capitalised
     * names must equal the response keys; a missing key leaves the count at 0.
     */
    private int DirectMessagesCount;
    private int InvitationsCount;
    private int TasksCount;
    private int Timestamp;
    private int UnreadNotificationsCount;

    public int getDirectMessagesCount() { return DirectMessagesCount; }
    public int getInvitationsCount() { return InvitationsCount; }
    public int getTasksCount() { return TasksCount; }
    public int getTimestamp() { return Timestamp; }
    public int getUnreadNotificationsCount() { return UnreadNotificationsCount; }

    public void setDirectMessagesCount(int directMessagesCount) { DirectMessagesCount = directMessagesCount; }
    public void setInvitationsCount(int invitationsCount) { InvitationsCount= invitationsCount; }
    public void setTasksCount(int tasksCount) { TasksCount = tasksCount; }
    public void setTimestamp(int timestamp) { Timestamp = timestamp; }
    public void setUnreadNotificationsCount(int unreadNotificationsCount) { UnreadNotificationsCount = unreadNotificationsCount; }
}
