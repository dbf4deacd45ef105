/*
 * Base activity that passes its lifecycle, key and generic-motion callbacks on to listeners
 * registered at run time. Each callback first calls the superclass and then notifies a snapshot of
 * the matching listener list. That snapshot is copied while holding the lock on this object, the
 * same lock used by the add and remove methods. Key and motion events work the other way round:
 * listeners are asked first, and the superclass only handles the event if no listener consumed it.
 * Listener lists ignore duplicates and reject null.
 */
package com.elredor.core.util;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Abstract class that provides notifications mechanism for child classes to
 * behave as activities and as notifiers.
 */
public abstract class AbstractFragmentActivity extends FragmentActivity
        implements ActivityNotifier, KeyNotifier, GenericMotionNotifier {

    /**
     * The list of registered activity listeners.
     */
    private ArrayList<ActivityListener> activityListeners = new ArrayList<ActivityListener>();
    
    /**
     * The list of registered generic motion listeners.
     */
    private ArrayList<View.OnGenericMotionListener> onGenericMotionListeners = new ArrayList<View.OnGenericMotionListener>();

    /**
     * The list of registered key listeners.
     */
    private ArrayList<View.OnKeyListener> onKeyListeners = new ArrayList<View.OnKeyListener>();

    /**
     * Notifies all the registered activity listeners of an activity result
     * event.
     * 
     * @param requestCode
     *            The original request code as given to startActivity().
     * 
     * @param resultCode
     *            The integer result code returned by the child activity through
     *            its setResult().
     * 
     * @param data
     *            An Intent, which can return result data to the caller (various
     *            data can be attached to Intent "extras").
     */
    private void notifyOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Retrieve an array with all the registered activity listeners.
        ActivityListener[] listeners = toActivityListenerArray();

        // Notify the activity listeners of this event.
        for (ActivityListener listener : listeners) {
            // The loop walks a copied array rather than the live list. A listener can therefore
            // add or remove listeners while being notified without breaking the iteration. Such
            // changes take effect at the next event.
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Notifies all the registered activity listeners of an configuration change
     * event.
     * 
     * @param newConfig
     *            The new device configuration.
     */
    private void notifyOnConfigurationChanged(Configuration newConfig) {
        // Retrieve an array with all the registered activity listeners.
        ActivityListener[] listeners = toActivityListenerArray();

        // Notify the activity listeners of this event.
        for (ActivityListener listener : listeners) {
            listener.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Notifies all the registered activity listeners of an activity creation
     * event.
     * 
     * @param savedInstanceState
     *            If the activity is being re-initialized after previously being
     *            shut down then this Bundle contains the data it most recently
     *            supplied in onSaveInstanceState(Bundle). Note: Otherwise it is
     *            null.
     */
    private void notifyOnCreate(Bundle savedInstanceState) {
        // Retrieve an array with all the registered activity listeners.
        ActivityListener[] listeners = toActivityListenerArray();

        // Notify the activity listeners of this event.
        for (ActivityListener listener : listeners) {
            // Listeners added before the activity is created receive this right after
            // super.onCreate, with the same Bundle, which is null on a fresh start.
            listener.onCreate(savedInstanceState);
        }
    }

    /**
     * Notifies all the registered generic motion listeners of a motion event.
     * 
     * @param event
     *            The event object describing the motion action.
     * 
     * @return true if the event has been consumed, false otherwise.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private boolean notifyOnGenericMotionListeners(MotionEvent event) {
        // Retrieve an array with all the registered generic motion listeners.
        View.OnGenericMotionListener[] listeners = toOnGenericMotionListenerArray();

        // Consumption is combined with |= rather than ||, so every listener gets the event even
        // after one has consumed it. For example, listeners that return false, true, false are all
        // called and the result is true.
        boolean consumed = false;
        // Notify the generic motion listeners of this action.
        for (View.OnGenericMotionListener listener : listeners) {
            // The View argument is always null here, so listeners must not depend on it.
            consumed |= listener.onGenericMotion(null, event);
        }

        return consumed;
    }

    /**
     * Notifies all the registered key listeners of an key event.
     * 
     * @param keyCode
     *            The code of the key that was pressed.
     * 
     * @param event
     *            The event object containing full information about the event.
     * 
     * @return true if the event has been consumed, false otherwise.
     */
    private boolean notifyOnKeyListeners(int keyCode, KeyEvent event) {
        // Retrieve an array with all the registered key listeners.
        View.OnKeyListener[] listeners = toOnKeyListenerArray();

        boolean consumed = false;
        // Notify the key listeners of this key action.
        for (View.OnKeyListener listener : listeners) {
            // The View argument is always null. Key-down and key-up both arrive through onKey, so
            // listeners tell them apart with event.getAction(). As with motion events, every
            // listener is called even once one returns true.
            consumed |= listener.onKey(null, keyCode, event);
        }

        return consumed;
    }

    /**
     * Notifies all the registered activity listeners of a low memory event.
     */
    private void notifyOnLowMemory() {
        // Retrieve an array with all the registered activity listeners.
        ActivityListener[] listeners = toActivityListenerArray();

        // Notify the activity listeners of this event.
        for (ActivityListener listener : listeners) {
            listener.onLowMemory();
        }
    }

    /**
     * Notifies all the registered activity listeners of an new intent event.
     */
    private void notifyOnNewIntent(Intent intent) {
        // Retrieve an array with all the registered activity listeners.
        ActivityListener[] listeners = toActivityListenerArray();

        // Notify the activity listeners of this event.
        for (ActivityListener listener : listeners) {
            listener.onNewIntent(intent);
        }
    }

    /**
     * Notifies all the registered activity listeners of a pause event.
     */
    private void notifyOnPause() {
        // Retrieve an array with all the registered activity listeners.
        ActivityListener[] listeners = toActivityListenerArray();

        // Notify the activity listeners of this event.
        for (ActivityListener listener : listeners) {
            listener.onPause();
        }
    }

    /**
     * Notifies all the registered activity listeners of a restart event.
     */
    private void notifyOnRestart() {
        // Retrieve an array with all the registered activity listeners.
        ActivityListener[] listeners = toActivityListenerArray();

        // Notify the activity listeners of this event.
        for (ActivityListener listener : listeners) {
            listener.onRestart();
        }
    }

    /**
     * Notifies all the registered activity listeners of a resume event.
     */
    private void notifyOnResume() {
        // Retrieve an array with all the registered activity listeners.
        ActivityListener[] listeners = toActivityListenerArray();

        // Notify the activity listeners of this event.
        for (ActivityListener listener : listeners) {
            listener.onResume();
        }
    }

    /**
     * Notifies all the registered activity listeners of a start event.
     */
    private void notifyOnStart() {
        // Retrieve an array with all the registered activity listeners.
        ActivityListener[] listeners = toActivityListenerArray();

        // Notify the activity listeners of this event.
        for (ActivityListener listener : listeners) {
            listener.onStart();
        }
    }

    /**
     * Notifies all the registered activity listeners of a stop event.
     */
    private void notifyOnStop() {
        // Retrieve an array with all the registered activity listeners.
        ActivityListener[] listeners = toActivityListenerArray();

        // Notify the activity listeners of this event.
        for (ActivityListener listener : listeners) {
            listener.onStop();
        }
    }

    /**
     * Notifies all the registered activity listeners of a window focus changed
     * event.
     * 
     * @param hasFocus
     *            Whether the window of this activity has focus. Note: This
     *            method will be called with this true when the activity main
     *            window is first constructed and ready to be used: prior to
     *            this, focus changed events won't be sent to the activity.
     */
    private void notifyOnWindowFocusChanged(boolean hasFocus) {
        // Retrieve an array with all the registered activity listeners.
        ActivityListener[] listeners = toActivityListenerArray();

        // Notify the activity listeners of this event.
        for (ActivityListener listener : listeners) {
            listener.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Returns a fail proof shallow copy of the registered activity listeners.
     * 
     * @return an array with all the registered activity listeners.
     */
    private ActivityListener[] toActivityListenerArray() {
        ActivityListener[] listeners;

        // Synchronize its use.
        synchronized (this) {
            // Enlists the activity listeners from this notifier.
            listeners = new ActivityListener[activityListeners.size()];
            // The array is sized to the list and filled while holding the lock on this, the same
            // lock taken by add and remove. The copy is therefore consistent, and the notification
            // loop runs without holding the lock.
            listeners = activityListeners.toArray(listeners);
        }

        return listeners;
    }

    /**
     * Returns a fail proof shallow copy of the registered generic motion
     * listeners.
     * 
     * @return an array with all the registered generic motion listeners.
     */
    private View.OnGenericMotionListener[] toOnGenericMotionListenerArray() {
        View.OnGenericMotionListener[] listeners;

        // Synchronize its use.
        synchronized (this) {
            // Enlists the generic motion listeners from this notifier.
            listeners = new View.OnGenericMotionListener[onGenericMotionListeners.size()];
            // Same snapshot approach as for activity listeners, and it uses the same lock.
            listeners = onGenericMotionListeners.toArray(listeners);
        }

        return listeners;
    }

    /**
     * Returns a fail proof shallow copy of the registered key listeners.
     * 
     * @return an array with all the registered key listeners.
     */
    private View.OnKeyListener[] toOnKeyListenerArray() {
        View.OnKeyListener[] listeners;

        // Synchronize its use.
        synchronized (this) {
            // Enlists the key listeners from this notifier.
            listeners = new View.OnKeyListener[onKeyListeners.size()];
            // Same snapshot approach. The key listener array is shared by both onKeyDown and
            // onKeyUp.
            listeners = onKeyListeners.toArray(listeners);
        }

        return listeners;
    }

    @Override
    public void addActivityListener(ActivityListener listener) {
        // Synchronize its use.
        synchronized (this) {
            // A null listener is rejected with a NullPointerException before the list is touched,
            // so the lists never contain null.
            if (listener == null) {
                throw new NullPointerException("The given listener cannot be null.");
            }

            // Add the activity listener to this notifier if its not present.
            if (!activityListeners.contains(listener)) {
                // Duplicates, judged by equals through contains, are ignored. A listener therefore
                // receives each event once however often it is added. One remove call is enough to
                // detach it.
                activityListeners.add(listener);
            }
        }
    }
    
    @Override
    public void addOnGenericMotionListener(View.OnGenericMotionListener listener) {
        // Synchronize its use.
        synchronized (this) {
            if (listener == null) {
                throw new NullPointerException("The given on generic motion listener cannot be null.");
            }

            // Add the generic motion listener to this notifier.
            if (!onGenericMotionListeners.contains(listener)) {
                // Same rule as for activity listeners: null is rejected and a duplicate is
                // ignored.
                onGenericMotionListeners.add(listener);
            }
        }
    }

    @Override
    public void addOnKeyListener(View.OnKeyListener listener) {
        // Synchronize its use.
        synchronized (this) {
            if (listener == null) {
                throw new NullPointerException("The given key listener cannot be null.");
            }

            // Add the key listener to this notifier.
            if (!onKeyListeners.contains(listener)) {
                // Same rule: null is rejected and a duplicate is ignored.
                onKeyListeners.add(listener);
            }
        }
    }

    /**
     * Notifies all the registered activity listeners of an destroy event.
     */
    protected void notifyOnDestroy() {
        // Retrieve an array with all the registered activity listeners.
        ActivityListener[] listeners = toActivityListenerArray();

        // Notify the activity listeners of this event.
        for (ActivityListener listener : listeners) {
            // Unlike the other notify methods this one is protected, so subclasses can trigger it.
            // onDestroy also calls it after super.onDestroy.
            listener.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The lifecycle methods log their name and then flush standard output before doing any
        // work.
        Log.log(Log.LogLevel.IDTK_LOG_DEBUG, "AbstractActivity.onActivityResult");
        System.out.flush();

        // The superclass runs first, so listeners see the result after the activity and its
        // fragments have already handled it.
        super.onActivityResult(requestCode, resultCode, data);

        notifyOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.log(Log.LogLevel.IDTK_LOG_DEBUG, "AbstractActivity.onConfigurationChanged");
        System.out.flush();

        super.onConfigurationChanged(newConfig);

        // Listeners are told about a configuration change only if the activity handles it itself
        // instead of being recreated.
        notifyOnConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.log(Log.LogLevel.IDTK_LOG_DEBUG, "AbstractActivity.onCreate");
        System.out.flush();

        super.onCreate(savedInstanceState);

        // Listeners registered inside a subclass's onCreate after this super call do not receive
        // this event.
        notifyOnCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Log.log(Log.LogLevel.IDTK_LOG_DEBUG, "AbstractActivity.onDestroy");
        System.out.flush();

        super.onDestroy();

        // Listeners are notified after the superclass has finished destroying the activity.
        notifyOnDestroy();
    }

    /**
     * Generic motion events exist only from API 12, hence the Honeycomb MR1 target API.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public boolean onGenericMotionEvent(MotionEvent event) {
        // First notify the registered generic motion listeners of generic motion event;
        // the super class only handles it if no listener consumed it.
        boolean consumed = notifyOnGenericMotionListeners(event) || super.onGenericMotionEvent(event);
        
        // Return true to avoid further processing, otherwise false.
        return consumed;
    }

	/**
	 * If any key listener returns true, the framework's default key handling, such as the back
	 * key, is skipped.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // First notify the registered key listeners of key action;
        // the super class only handles it if no listener consumed it.
        boolean consumed = notifyOnKeyListeners(keyCode, event) || super.onKeyDown(keyCode, event);

        // Return true to avoid further processing, false otherwise.
        return consumed;
    }

    /**
     * A listener that consumed only the key-down still lets the key-up reach the superclass unless
     * it also returns true here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // First notify the registered key listeners of key action;
        // the super class only handles it if no listener consumed it.
        boolean consumed = notifyOnKeyListeners(keyCode, event) || super.onKeyUp(keyCode, event);

        // Return true to avoid further processing, false otherwise.
        return consumed;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Unlike most other callbacks, this one does not log before notifying.
        notifyOnLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Neither setIntent nor any other step is done here. Listeners get the new intent right
        // after the superclass.
        super.onNewIntent(intent);
        notifyOnNewIntent(intent);
    }

    @Override
    public void onPause() {
        Log.log(Log.LogLevel.IDTK_LOG_DEBUG, "AbstractActivity.onPause");
        System.out.flush();

        super.onPause();

        // Notified after super.onPause. The same order holds for onRestart, onResume, onStart and
        // onStop below.
        notifyOnPause();
    }

    @Override
    public void onRestart() {
        Log.log(Log.LogLevel.IDTK_LOG_DEBUG, "AbstractActivity.onRestart");
        System.out.flush();

        super.onRestart();

        notifyOnRestart();
    }

    @Override
    public void onResume() {
        Log.log(Log.LogLevel.IDTK_LOG_DEBUG, "AbstractActivity.onResume");
        System.out.flush();

        super.onResume();

        notifyOnResume();
    }

    @Override
    public void onStart() {
        Log.log(Log.LogLevel.IDTK_LOG_DEBUG, "AbstractActivity.onStart");
        System.out.flush();

        super.onStart();

        notifyOnStart();
    }

    @Override
    public void onStop() {
        Log.log(Log.LogLevel.IDTK_LOG_DEBUG, "AbstractActivity.onStop");
        System.out.flush();

        super.onStop();

        notifyOnStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The focus value is included in the log message.
        Log.log(Log.LogLevel.IDTK_LOG_DEBUG, "AbstractActivity.onWindowFocusChanged(" + hasFocus + ")");
        System.out.flush();

        super.onWindowFocusChanged(hasFocus);

        notifyOnWindowFocusChanged(hasFocus);
    }

    /**
     * Removing a listener that is not registered, or null, leaves the list as it was.
     */
    @Override
    public void removeActivityListener(ActivityListener listener) {
        // Synchronize its use.
        synchronized (this) {
            // Remove the activity listener from this notifier.
            activityListeners.remove(listener);
        }
    }

    /**
     * Clearing during a notification does not stop that notification, because it iterates its own
     * snapshot.
     */
    @Override
    public void removeAllActivityListeners() {
        // Synchronize its use.
        synchronized (this) {
            // Clear the activity listeners from this notifier.
            activityListeners.clear();
        }
    }
    
    /**
     * Uses the same lock as the other listener methods.
     */
    @Override
    public void removeAllOnGenericMotionListeners() {
        synchronized (this) {
            // Clear the generic motion listeners from this notifier.
            onGenericMotionListeners.clear();
        }
    }    

    @Override
    public void removeAllOnKeyListeners() {
        // Synchronize its use.
        synchronized (this) {
            // Clear the key listeners from this notifier.
            onKeyListeners.clear();
        }
    }

    /**
     * At most one entry can match, because adding ignores duplicates.
     */
    @Override
    public void removeOnGenericMotionListener(View.OnGenericMotionListener listener) {
        // Synchronize its use.
        synchronized (this) {
            // Remove the generic motion listener from this notifier.
            onGenericMotionListeners.remove(listener);
        }
    }

    @Override
    public void removeOnKeyListener(View.OnKeyListener listener) {
        // Synchronize its use.
        synchronized (this) {
            // Remove the key listener from this notifier.
            onKeyListeners.remove(listener);
        }
    }
}
