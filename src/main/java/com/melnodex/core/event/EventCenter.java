/*
 * Routes events to listeners registered per EventType. addListener and removeListener change a
 * list for each type while holding the instance lock. post either runs a Task, or hands an
 * Observer to each listener in a snapshot of that type's list, always on the main thread as App
 * reports it. On the main thread the work runs at once; from any other thread it is queued on
 * App's handler. One Observer object is reused for every listener, with its target rewritten
 * before each call().
 */
package com.melnodex.core.event;

import com.melnodex.dj.App;
import com.melnodex.module.base.BaseListener;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps listeners per EventType and hands posted observers and tasks to them on the main thread.
 */
public class EventCenter {

    /**
     * Work to run once on the main thread.
     */
    public static abstract class Task implements Runnable {
    }

    /**
     * Delivers one event: call() runs once for each listener of the type, with target set to it.
     */
    public static abstract class Observer<T extends BaseListener> {
        /**
         * Set by post just before each call(), so it is meaningful only inside call(); after
         * delivery it still holds the last listener.
         */
        protected T target;

        public abstract void call();
    }

    /**
     * Created when the class initializes, so getInstance never returns null.
     */
    private static EventCenter instance = new EventCenter();

    /**
     * A type's list is made the first time the type gets a listener, and it stays in the map even
     * after it empties.
     */
    private final Map<EventType, List<BaseListener>> listeners = new EnumMap<>(EventType.class);

    public static EventCenter getInstance() {
        return instance;
    }

    public synchronized void addListener(EventType type, BaseListener listener) {
        List<BaseListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        // A listener already in the list (by equals) is not added again, so it is called at most
        // once per post of that type.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(EventType type, BaseListener listener) {
        List<BaseListener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void post(Task task) {
        runOnMainThread(task);
    }

    public <T extends BaseListener> void post(final EventType type, final Observer<T> observer) {
        runOnMainThread(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                List<BaseListener> copy;
                synchronized (EventCenter.this) {
                    List<BaseListener> list = listeners.get(type);
                    // The copy is taken under the lock, so a listener may add or remove listeners
                    // during delivery without breaking the loop; such changes apply from the next
                    // post.
                    copy = list == null ? new ArrayList<BaseListener>() : new ArrayList<>(list);
                }
                for (BaseListener listener : copy) {
                    // The cast is unchecked at run time, so a listener of the wrong kind fails
                    // only inside call(), when target is used as a T.
                    observer.target = (T) listener;
                    observer.call();
                }
            }
        });
    }

    private void runOnMainThread(Runnable r) {
        // Compares against the thread id App recorded. On that thread the work runs before post
        // returns; from elsewhere it is queued and post returns at once.
        if (Thread.currentThread().getId() == App.getThreadId()) {
            r.run();
        } else {
            App.getHandler().post(r);
        }
    }
}
