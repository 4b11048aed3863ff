/*
 * Keeps one process-wide list of activities in the order they were added. BaseActivity adds itself
 * in onCreate and removes itself in onDestroy. Callers can read the newest entry, finish
 * activities by class name, or finish them all.
 */
package com.welvalix.work;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The live BaseActivity screens, oldest first.
 */
public class ActivityStack {

    private static final ActivityStack activityStack = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return activityStack;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /** The top screen, or null. */
    public Activity theLast() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Finishes the screens whose class name is one of classNames. */
    public void finish(String... classNames) {
        List<String> names = Arrays.asList(classNames);
        // Loops over a copy so that removals from the list during the loop cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            // Compares fully qualified class names, so a simple name never matches.
            if (names.contains(activity.getClass().getName())) {
                activity.finish();
            }
        }
    }

    /** Finishes all screens. */
    public void removeAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Empties the list at once; the later remove calls from each onDestroy then find nothing.
        activities.clear();
    }
}
