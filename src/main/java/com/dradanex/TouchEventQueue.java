/*
 * Turns Android MotionEvents into one MotionEventWrapper record per pointer, using two bounded
 * queues of 1024. freeWrappers holds spare wrappers and pendingWrappers holds filled ones.
 * enqueueEvent takes a free wrapper for each reported pointer, and drainTo copies the pending
 * records into a MotionEventPool and returns them to the free queue, so the same 1024 objects
 * circulate. mainInstance and altInstance are two independent queues.
 */
package com.dradanex;

import android.view.MotionEvent;

import java.util.concurrent.ArrayBlockingQueue;

public class TouchEventQueue {
	static TouchEventQueue mainInstance = new TouchEventQueue();
	static TouchEventQueue altInstance = new TouchEventQueue();

	TouchEventQueue() {
		initQueues();
	}

	private ArrayBlockingQueue<MotionEventWrapper> freeWrappers;
	private ArrayBlockingQueue<MotionEventWrapper> pendingWrappers;

	void enqueueEvent(MotionEvent motionEvent) {
		int action = motionEvent.getActionMasked();

		if (action == MotionEvent.ACTION_DOWN) {
			for (int index = 0; index < motionEvent.getPointerCount(); index++) {
				if (!addPointer(MotionEvent.ACTION_DOWN,
						motionEvent.getPointerId(index),
						motionEvent.getX(index),
						motionEvent.getY(index))) {
					// Once free wrappers run out, the remaining pointers of this event are
					// dropped.
					break;
				}
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			for (int index = 0; index < motionEvent.getPointerCount(); index++) {
				if (!addPointer(MotionEvent.ACTION_UP,
						motionEvent.getPointerId(index),
						motionEvent.getX(index),
						motionEvent.getY(index))) {
					break;
				}
			}
		} else {
			// Pointer down and up record only the pointer at getActionIndex(); for example, a
			// second finger touching adds a single POINTER_DOWN record.
			if (action == MotionEvent.ACTION_POINTER_DOWN) {
				int pointerIndex = motionEvent.getActionIndex();
				addPointer(MotionEvent.ACTION_POINTER_DOWN,
						motionEvent.getPointerId(pointerIndex),
						motionEvent.getX(pointerIndex),
						motionEvent.getY(pointerIndex));
			}
			if (action == MotionEvent.ACTION_POINTER_UP) {
				int pointerIndex = motionEvent.getActionIndex();
				addPointer(MotionEvent.ACTION_POINTER_UP,
						motionEvent.getPointerId(pointerIndex),
						motionEvent.getX(pointerIndex),
						motionEvent.getY(pointerIndex));
			}
			if (action == MotionEvent.ACTION_MOVE) {
				for (int index = 0; index < motionEvent.getPointerCount(); index++) {
					if (!addPointer(MotionEvent.ACTION_MOVE,
							motionEvent.getPointerId(index),
							motionEvent.getX(index),
							motionEvent.getY(index))) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns false when no free wrapper is left. Both queues share the same 1024 wrappers, so
	 * add() on pending cannot exceed its capacity.
	 */
	boolean addPointer(int type, int ID, float x, float y) {
		MotionEventWrapper wrapper = freeWrappers.poll();
		if (wrapper == null) {
			return false;
		}
		wrapper.Type = type;
		wrapper.PosX = x;
		wrapper.PosY = y;
		wrapper.ID = ID;
		pendingWrappers.add(wrapper);
		return true;
	}

	void drainTo(MotionEventPool pool) {
		pool.size = 0;
		// The count is read once, so wrappers queued during the drain wait for the next call; at
		// most 1024 can be pending, matching the pool's slot count.
		int numEvents = pendingWrappers.size();
		while (pool.size < numEvents) {
			MotionEventWrapper wrapper = pendingWrappers.poll();
			if (wrapper != null) {
				pool.wrappers[pool.size++].set(wrapper);
				// The wrapper goes back to the free queue only after set() has been applied to the
				// pool's own slot.
				freeWrappers.add(wrapper);
			}
		}
	}

	void initQueues() {
		freeWrappers = new ArrayBlockingQueue<>(1024);
		pendingWrappers = new ArrayBlockingQueue<>(1024);
		for (int wrapperIndex = 0; wrapperIndex < 1024; wrapperIndex++) {
			freeWrappers.add(new MotionEventWrapper());
		}
	}
}
