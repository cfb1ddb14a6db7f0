/*
 * Holds one scheduled callback: its target, argument, absolute due time ms, repeat interval offset
 * and loop flag.
 */
package com.jalbera.game_base.tools;

import com.jalbera.game_base.interfaces.TimerInterface;

/**
 * Holds information about a callback function
 *
 */
class TimerObject {
	public TimerInterface timer = null;
	public long ms = 0;
	public long offset = 0;
	public Object obj = null;
	public boolean loop = false;

	/**
	 * The interval comes before the absolute due time in the argument order.
	 */
	public TimerObject(TimerInterface timer,long offset,long ms,Object obj,boolean loop) {
		this.timer = timer;
		this.ms = ms;
		this.offset = offset;
		this.obj = obj;
		this.loop = loop;
	}
}
