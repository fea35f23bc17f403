/*
 * Preallocates 1024 MotionEventWrapper slots; TouchEventQueue.drainTo fills them and sets size.
 */
package com.dradanex;

public class MotionEventPool {
	MotionEventPool() {
		wrappers = new MotionEventWrapper[1024];
		for (int index = 0; index < 1024; index++) {
			wrappers[index] = new MotionEventWrapper();
		}
		size = 0;
	}
	MotionEventWrapper[] wrappers;
	int size;
}
