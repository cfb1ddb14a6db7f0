package com.jalbera.game_base.tools;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * class to report on the amount of time each section code takes to execute.  This class only
 * works if the boolean "debug" set to true.
 *
 * example usage
 * <pre>
 * TimeWatcher.registerWatcher("Event");
 * TimeWatcher.time("Event",TimeWatcher.START);
 *
 * TimeWatcher.time("Event",TimeWatcher.STOP);
 * TimeWatcher.printStats();
 * </pre>
 */
public class TimeWatcher {
	private static Hashtable watchers = new Hashtable();
	/**
	 * While false every method returns at once. Ids registered while false are not stored, so
	 * timing them later prints "Item Not Found".
	 */
	public static boolean debug = false;
	public static final int START = 0;
	public static final int STOP = 1;


    /**
     * prints the statistics of all registered watchers
     *
     */
	public static void printStats() {
		if (!debug) return;
		System.out.println("Statistics for Timed Events in Milliseconds");
		// Hashtable gives no fixed order, so the report order can vary.
		Enumeration e = watchers.keys();
		while(e.hasMoreElements()) {
			System.out.println(watchers.get(e.nextElement()));
		}
	}

	public static void registerWatcher(String id) {
		if (!debug) return;
		// Registering an id again replaces it and drops its earlier statistics.
		watchers.put(id,new TimeWatcherItem(id));
	}

	public static void time(String id,int function) {
		if (!debug) return;
		TimeWatcherItem item = (TimeWatcherItem)watchers.get(id);
		if (item == null) System.out.println("TimeWatcher :: Item Not Found "+id);
		else item.time(function);
	}
}
