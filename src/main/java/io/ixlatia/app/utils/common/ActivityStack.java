/*
 * Keeps one process-wide list of open activities so other code can ask whether an activity class
 * is present and can finish one or all of them. Activities enter only through push. They leave
 * only through the finish methods, which remove each one from the list before calling finish.
 */
package io.ixlatia.app.utils.common;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedList;

public class ActivityStack {

    private static ActivityStack instance;

    private LinkedList<Activity> activities;

    private ActivityStack() {
        if (activities == null) {
            activities = new LinkedList<>();
        }
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * LinkedList.push adds at the front, so the newest activity sits at index 0.
     */
    public void push(Activity act) {
        activities.push(act);
    }

    public void finishAllSafely(Context ctx) {
        try {
            finishAll();
        } catch (Exception e) {
        }
    }

    public boolean hasActivity(Class<?> cls) {
        if (activities != null) {
            for (Activity act : activities) {
                // Only an exact class match counts, so a subclass of cls is not found.
                if (act.getClass().equals(cls)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void finishAll() {
        if (activities != null) {
            while (!activities.isEmpty()) {
                // Removing from the end finishes the oldest pushed activity first.
                Activity activity = activities.remove(activities.size() - 1);
                activity.finish();
            }
        }
    }

    public void finishActivity(Activity act) {
        int actPos = activities.indexOf(act);
        if (actPos != -1) {
            act = activities.remove(actPos);
            act.finish();
        }
    }

}
