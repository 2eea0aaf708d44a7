// Stand-in for the outside library com.sobot.widget (not served by any registry): a keyed event bus
// written from its callers in this tree.
package com.sobot.widget.livedatabus;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * Named channels over LiveData. {@code post} may be called from any thread and delivers every value, in
 * the order posted by that thread (no coalescing); {@code observeForever} and {@code observe} see only
 * values posted after they subscribe, {@code observeSticky} also gets the last value. Observers run on
 * the main thread.
 */
public final class SobotLiveEventBus {

    private static final Map<String, Observable<?>> BUS = new HashMap<>();

    private SobotLiveEventBus() {
    }

    public static <T> Observable<T> get(String key) {
        return get(key, null);
    }

    @SuppressWarnings("unchecked")
    public static <T> Observable<T> get(String key, Class<T> type) {
        synchronized (BUS) {
            Observable<?> o = BUS.get(key);
            if (o == null) {
                o = new Observable<>();
                BUS.put(key, o);
            }
            return (Observable<T>) o;
        }
    }

    private static boolean isMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static void onMain(Runnable r) {
        if (isMain()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public static final class Observable<T> {
        private final MutableLiveData<T> liveData = new MutableLiveData<>();
        /** Number of values set so far (main thread only). */
        private int version;
        private final Map<Observer<? super T>, Observer<T>> wrappers = new HashMap<>();

        public void post(final T value) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    version++;
                    liveData.setValue(value);
                }
            });
        }

        public void observeForever(@NonNull final Observer<T> observer) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (wrappers.containsKey(observer)) {
                        return;
                    }
                    Observer<T> w = new SkipOld(observer);
                    wrappers.put(observer, w);
                    liveData.observeForever(w);
                }
            });
        }

        public void observe(@NonNull final LifecycleOwner owner, @NonNull final Observer<T> observer) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    bind(owner, observer, new SkipOld(observer));
                }
            });
        }

        public void observeSticky(@NonNull final LifecycleOwner owner, @NonNull final Observer<T> observer) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    bind(owner, observer, new Observer<T>() {
                        @Override
                        public void onChanged(T t) {
                            observer.onChanged(t);
                        }
                    });
                }
            });
        }

        public void removeObserver(final Observer<T> observer) {
            if (observer == null) {
                return;
            }
            onMain(new Runnable() {
                @Override
                public void run() {
                    Observer<T> w = wrappers.remove(observer);
                    if (w != null) {
                        liveData.removeObserver(w);
                    }
                }
            });
        }

        private void bind(LifecycleOwner owner, final Observer<T> observer, Observer<T> w) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || wrappers.containsKey(observer)) {
                return;
            }
            wrappers.put(observer, w);
            owner.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        wrappers.remove(observer);
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
            liveData.observe(owner, w);
        }

        /** Passes on only values set after it subscribed. */
        private final class SkipOld implements Observer<T> {
            private final Observer<T> target;
            private final int since = version;

            SkipOld(Observer<T> target) {
                this.target = target;
            }

            @Override
            public void onChanged(T t) {
                if (version > since) {
                    target.onChanged(t);
                }
            }
        }
    }
}
