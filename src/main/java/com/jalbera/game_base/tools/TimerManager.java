package com.jalbera.game_base.tools;

import com.jalbera.game_base.interfaces.TimerInterface;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Timer Manager Class, allows for callback functions to be executed periodically
 *
 */
public class TimerManager {
	/**
	 * Static, so all instances share one table. Creating a TimerManager replaces it and drops
	 * every pending timer.
	 */
	private static Hashtable timers = new Hashtable();

	/**
	 * Constructor for the TimerManager object
	 *
	 */
	public TimerManager() {
		timers = new Hashtable();
	}

	/**
	 * for an object to use the timer feature of the TimerManager they must implement the
	 * TimerInterface
	 *
	 * @param  timer  class implementing the TimerInterface
	 * @param  ms     how many milliseconds in the future to call timerCallBack method
	 * @param  obj    object to be sent to the timerCallBack method
	 * @param  loop   should the timer loop?
	 */
	public static final synchronized void addTimer(TimerInterface timer,long ms,Object obj,boolean loop) {
		long current_time = System.currentTimeMillis();
		// The key is the timer's string form plus obj. Adding the same pair again replaces the
		// earlier timer, and removeTimer must build the same key. ms is the interval, and the
		// first due time is now+ms.
		timers.put(String.valueOf(timer)+" "+obj,new TimerObject(timer,ms,current_time+ms,obj,loop));
	}

	/**
	 * checks the list of timers to be executed.  If a timers milliseconds are less than the
	 * current time executes the TimerInterface timerCallBack method
	 *
	 */
	public static final synchronized void checkTimers() {
		// Read once, so every timer in this pass is compared against the same instant.
		long current_time = System.currentTimeMillis();
		Hashtable table = new Hashtable();
		Enumeration e = timers.keys();
		while(e.hasMoreElements()) {
			TimerObject timer = null;
			try {
				timer = (TimerObject)timers.get(e.nextElement());
			} catch(Exception ee) {
				break;
			}
			if (timer==null) break;

			if (timer.ms<=current_time) {
				// Looping timers advance from their previous due time, not from now. Due at 1000
				// with offset 100 and checked at 1250, the next due time is 1100, so it fires
				// again on the next check.
				if (timer.loop) timer.ms += timer.offset;
				else timers.remove(String.valueOf(timer.timer)+" "+timer.obj);
				timer.timer.timerCallBack(timer.obj);
				// Collects each callback object once, so timersComplete runs once per pass even if
				// several of its timers fired.
				if (table.get(timer.timer)==null) table.put(timer.timer,timer.timer);
			}
		}
		// - call the timers completed routine for all objects that started a timer
		// - only once per cycle
		e = table.keys();
		while(e.hasMoreElements()) {
			((TimerInterface)table.get(e.nextElement())).timersComplete();
		}
	}

	public static final synchronized boolean removeTimer(TimerInterface in_timer,Object obj) {
		return(timers.remove(String.valueOf(in_timer) +" "+obj) != null);
	}
}
