/*
 * Collects elapsed-millisecond statistics for one named event from alternating START and STOP
 * calls, and formats them as a text report.
 */
package com.jalbera.game_base.tools;

/**
 * Holds the timing statistics of a single watched event
 *
 */
class TimeWatcherItem {
	public String id = null;
	public long longest_time = 0;
	/**
	 * Starts at Long.MAX_VALUE so the delta from the first STOP always becomes the shortest time.
	 */
	public long shortest_time = Long.MAX_VALUE;
	public long interval_count = 0;
	public long start_time = 0;
	public long total_time = 0;
	/**
	 * -1 matches neither START (0) nor STOP (1), so the first call of either kind is accepted.
	 */
	private int last_function = -1;

	public TimeWatcherItem(String id) {
		this.id = id;
	}

	public void time(int function) {
		// Two STARTs or two STOPs in a row are rejected. The label assumes only START or STOP is passed.
		if (function == last_function) System.out.println("TimeWatcherItem :: Invalid Time Function For ["+id+"] "+(function==TimeWatcher.START?"START":"STOP"));
		else {
			long end_time = 0;
			long delta_time = 0;
			switch(function) {
				case TimeWatcher.START:
					start_time = System.currentTimeMillis();
					break;
				case TimeWatcher.STOP:
					end_time = System.currentTimeMillis();
					// For example, a START at 1000 and a STOP at 1250 give a delta of 250 ms.
					delta_time = end_time-start_time;
					this.longest_time = Math.max(this.longest_time,delta_time);
					this.shortest_time = Math.min(this.shortest_time,delta_time);
					this.total_time += delta_time;
					this.interval_count ++;
					break;
			}
		}
		last_function = function;
	}

	public String toString() {
		// This check also keeps the average below from dividing by zero.
		if (interval_count == 0) return(id+" Never Timed\n");
		else return(id+"\n"+
					"\tLongest Time Required  : "+longest_time+"\n"+
					"\tShortest Time Required : "+shortest_time+"\n"+
					"\tTotal Time Required    : "+total_time+"\n"+
					"\tNumber of Intervals    : "+interval_count+"\n"+
					"\tAverage Time Required  : "+(total_time/interval_count)+"\n");
	}
}
