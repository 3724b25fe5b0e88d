/*
 * Acts as a process-wide hub: one eagerly created instance keeps weak-keyed maps of message
 * listeners and notify listeners, and its broadcast methods call every registered listener with
 * new counts. All methods that touch the maps share the instance lock, so registration, removal
 * and broadcasting do not interleave. Listeners disappear once nothing else holds them, so callers
 * must keep their own reference.
 */
package com.l99.dovebox.common.data.dao;

import com.l99.dovebox.base.interfaces.IMessageChangeLisetener;
import com.l99.dovebox.base.interfaces.INotifyListener;

import java.util.Map;
import java.util.WeakHashMap;

public class Notifies {
    /**
     * Keys are held weakly; the "0" value is only a marker.
     */
    private WeakHashMap<IMessageChangeLisetener, String> messageListeners;
    /**
     * Holds listeners from both addNotifyListener ("1") and addRightClickListener ("2");
     * broadcasts ignore the tag and reach all of them.
     */
    private WeakHashMap<INotifyListener, String> notifyListeners;
    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static Notifies INSTANCE = new Notifies();
    /**
     * The getters read static counters, so the values are shared class-wide rather than held by
     * the instance.
     */
    public int getFollowing_num() {
        return following_num;
    }

    public int getNotify_num() {
        return notify_num;
    }

    public int getFriendreq_num() {
        return friendreq_num;
    }

    public int getTimeline_num() {
        return timeline_num;
    }

    // 关注数
    private static int following_num;
    // 动态消息数
    private static int timeline_num;
    // 评论数
    private static int notify_num;
    // 好友请求数
    private static int friendreq_num;

    private Notifies() {
    }

    public static Notifies getInstance() {
        return INSTANCE;
    }

    /**
     * Calls every message listener with the same cover flag and type; it returns quietly when none
     * are registered.
     */
    public synchronized void MessageChanged(boolean cover, int messageType) {
        if (messageListeners == null || messageListeners.isEmpty())
            return;

        for (Map.Entry<IMessageChangeLisetener, String> iMessage : messageListeners
                .entrySet()) {
            if (iMessage.getKey() != null)
                iMessage.getKey().onMessageChanged(cover, messageType);
        }
    }

    /**
     * Sends the following, notify and friend-request counts to each notify listener, whichever
     * method registered it.
     */
    public synchronized void NotifyChanged(boolean cover,
                                           int following, int notify, int friendreq) {

        if (notifyListeners == null || notifyListeners.isEmpty())
            return;
        for (Map.Entry<INotifyListener, String> iListener : notifyListeners
                .entrySet()) {
            if (iListener.getKey() != null)
                iListener.getKey().onNotify(cover, following,
                        notify, friendreq);
        }
    }
    public synchronized void NotifyTime(boolean cover,
                                           int time_news) {

        if (notifyListeners == null || notifyListeners.isEmpty())
            return;
        for (Map.Entry<INotifyListener, String> iListener : notifyListeners
                .entrySet()) {
            if (iListener.getKey() != null)
                iListener.getKey().onNotifyTime(cover, time_news);
        }
    }

    public synchronized void NotifyIM(boolean cover,
                                                 int chat) {
        if (notifyListeners == null || notifyListeners.isEmpty())
            return;
        for (Map.Entry<INotifyListener, String> iListener : notifyListeners
                .entrySet()) {
            if (iListener.getKey() != null)
                iListener.getKey().onNotifyChat(cover, chat);
        }
    }

    /**
     * Removes the given listener only when the map holds at least one non-null key; the removal is
     * not tied to the entry being visited.
     */
    public synchronized void RemoveNotifyIM(INotifyListener iListener) {
        if (notifyListeners == null || notifyListeners.isEmpty())
            return;
        for (Map.Entry<INotifyListener, String> INotify : notifyListeners
                .entrySet()) {
            if (INotify.getKey() != null) {
                notifyListeners.remove(iListener);
                // stop iterating once the map may have been modified
                break;
            }
        }
    }

    /**
     * 清除所有的消息记录：私信，朵呗点赞/评论数，粉丝数,聊天信息
     */
    public void ClearNotify() {
        // Each call takes the lock on its own, so listeners get three separate zeroing events with
        // cover true: counts, then chat, then timeline.
        NotifyChanged(true, 0, 0, 0);
        NotifyIM(true, 0);
        NotifyTime(true, 0);
    }

    public synchronized void addMessageListener(IMessageChangeLisetener listener) {
        if (messageListeners == null) {
            messageListeners = new WeakHashMap<IMessageChangeLisetener, String>();
        }
        // Re-adding the same listener overwrites its entry, so a listener is never held twice.
        messageListeners.put(listener, "0");
    }

    public synchronized void addNotifyListener(INotifyListener listener) {
        if (notifyListeners == null) {
            notifyListeners = new WeakHashMap<INotifyListener, String>();
        }
        notifyListeners.put(listener, "1");
    }
    
    public synchronized void addRightClickListener(INotifyListener listener) {
        if (notifyListeners == null) {
            notifyListeners = new WeakHashMap<INotifyListener, String>();
        }
        notifyListeners.put(listener, "2");
    }

}
