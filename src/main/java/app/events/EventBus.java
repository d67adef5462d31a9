/*
 * A thread-safe publish/subscribe registry keyed by event name. on() and once() add handlers to a
 * per-name queue, emit() calls them in the order they were added, and off() removes them. A
 * handler added with once() is wrapped so that it removes itself and runs only one time. Every
 * mutating method returns this so calls can be chained.
 */
package app.events;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 事件监听类
 */
public class EventBus {

    /**
     * Each event name maps to a lock-free queue of handlers in insertion order. Adding the same
     * handler twice stores two entries, so emit calls it twice.
     */
    private ConcurrentMap<String, ConcurrentLinkedQueue<EventHandler>> handlers = new ConcurrentHashMap<String, ConcurrentLinkedQueue<EventHandler>>();

    /**
     * Handler for a type of events
     */
    public interface EventHandler {
        void call(Object... params);
    }

    /**
     * h1 is the handler given by the caller and h2 is a stored entry. Matching the delegate lets
     * off(type, h) also remove a once() wrapper around h.
     */
    private static boolean isSameHandler(EventHandler h1, EventHandler h2) {
        if (h1.equals(h2)) {
            return true;
        }
        return (h2 instanceof OnceHandler) && h1.equals(((OnceHandler) h2).delegate);
    }

    /**
     * Emit an event.
     *
     * @param type   事件名
     * @param params 发送的消息
     * @return 当前类
     */
    public EventBus emit(String type, Object... params) {
        // The queue's iterator does not throw when handlers are added or removed during the loop,
        // so a OnceHandler can remove itself while emit is still iterating. An unknown type does
        // nothing.
        ConcurrentLinkedQueue<EventHandler> list = handlers.get(type);

        if (list != null) {
            for (EventHandler h : list) {
                h.call(params);
            }
        }

        return this;
    }

    /**
     * Clear all events
     */
    public EventBus clearAll() {
        handlers.clear();

        return this;
    }

    /**
     * Remove all listeners for a type
     */
    public EventBus removeEvent(String type) {
        handlers.remove(type);

        return this;
    }

    /**
     * Remove a listener,(再也无法受到该事件的订阅)
     *
     * @param type    事件名
     * @param handler 对象
     */
    public EventBus off(String type, EventHandler handler) {
        // Only the first matching entry is removed. If a handler was registered twice, one
        // registration stays.
        ConcurrentLinkedQueue<EventHandler> list = handlers.get(type);
        if (list != null) {
            Iterator<EventHandler> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (isSameHandler(handler, iterator.next())) {
                    iterator.remove();
                    break;
                }
            }
        }

        return this;
    }

    /**
     * Add an event handler
     *
     * @param type    事件名
     * @param handler 对象
     */
    public EventBus on(String type, EventHandler handler) {
        ConcurrentLinkedQueue list = handlers.get(type);
        if (list == null) {
            list = new ConcurrentLinkedQueue<EventHandler>();

            // If two threads register the first handler for a type at once, putIfAbsent makes both
            // use the same queue, so neither handler is lost.
            ConcurrentLinkedQueue<EventHandler> originalList = handlers.putIfAbsent(type, list);

            if (originalList != null) {
                list = originalList;
            }
        }

        list.add(handler);

        return this;
    }

    /**
     * Add an event handler that is removed after its first call (消耗类型的订阅，使用一次)
     */
    public EventBus once(String type, EventHandler handler) {
        on(type, new OnceHandler(type, handler));
        return this;
    }

    private class OnceHandler implements EventHandler {
        public final String eventName;
        public final EventHandler delegate;
        private final AtomicBoolean called = new AtomicBoolean(false);

        public OnceHandler(String type, EventHandler h) {
            this.eventName = type;
            this.delegate = h;
        }

        @Override
        public void call(Object... params) {
            // The wrapper removes itself before it delegates. If concurrent emits both reach this
            // point, compareAndSet lets only one of them run the delegate.
            off(eventName, this);
            if (called.compareAndSet(false, true)) {
                delegate.call(params);
            }
        }
    }


}
