/*
 * Dedicated render thread that owns an EGL context and drives a GLRenderer. Caller threads change
 * shared flags (paused, hasSurface, size, exitRequested) under the lock object and notify it.
 * glLoop waits on that lock and decides whether to release EGL, acquire it, run queued events or
 * draw, then does the GL work after leaving the lock. surfaceDestroyed blocks its caller until the
 * loop confirms the surface is released, and requestExitAndWait joins the thread.
 */
package com.dradanex;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

class GLThread extends Thread {
    private GLRenderer renderer;
    private EGLConfigChooser configChooser;
    private EGLContextFactory contextFactory;
    private EGLWindowSurfaceFactory surfaceFactory;
    private EglHelper eglHelper;
    /**
     * Serves both as the monitor for every shared flag and as the holder of EGL ownership through
     * the owner field.
     */
    private ThreadOwner lock = new ThreadOwner();
    /**
     * Set by setSize; the next draw pass then recreates the window surface and reports the new
     * size.
     */
    private boolean surfaceDirty = true;
    private GLThread owner;
    private boolean hasEgl;
    private boolean paused;
    public SurfaceHolder holder;
    /**
     * Handshake with surfaceDestroyed: set once EGL is dropped after the surface goes away, and
     * cleared when drawing resumes on a new surface.
     */
    private boolean surfaceReleased;
    private boolean hasSurface;
    /**
     * Guarded by this rather than by lock, so takeEvent can run after the lock is released.
     */
    private ArrayList<Runnable> eventQueue = new ArrayList<>();
    private boolean eventPending;
    public boolean exitRequested = false;
    private int width = 0;
    private int height = 0;
    private int clientVersion;
    private boolean firstFrame = true;
    /**
     * RENDERMODE_CONTINUOUSLY draws continuously; any other value draws only when firstFrame is set.
     */
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

    GLThread(GLRenderer renderer, EGLConfigChooser configChooser, EGLContextFactory contextFactory, EGLWindowSurfaceFactory surfaceFactory, RenderMarker renderMarker, int clientVersion) {
        this.renderer = renderer;
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
        this.clientVersion = clientVersion;
    }

    /**
     * Removes the oldest queued event, or returns null when the queue is empty.
     */
    private Runnable takeEvent() {
        Runnable event;
        synchronized (this) {
            if (this.eventQueue.size() <= 0) {
                return null;
            }
            event = this.eventQueue.remove(0);
        }
        return event;
    }

    /**
     * Each outer pass chooses its work under the lock and performs GL calls after leaving it, so
     * callers waiting on the lock are not held up by a frame.
     */
    private void glLoop() throws InterruptedException {
        this.eglHelper = new EglHelper(this.configChooser, this.contextFactory, this.surfaceFactory, null, this.clientVersion);
        GL10 gl = null;
        boolean createSurface = true;
        boolean sizeChanged = true;
        try {
            loop:
            while (!shouldExit()) {
                boolean newContext;
                boolean contextRecreated;
                int w;
                int h;
                boolean createGlInterface;
                boolean runEvents;
                synchronized (this.lock) {
                    newContext = false;
                    contextRecreated = false;
                    while (true) {
                        if (this.paused) {
                            // Pausing drops the surface and ownership on each pass; releaseEgl
                            // does nothing if EGL is already released.
                            releaseEgl();
                        }
                        if (!this.hasSurface) {
                            // Releases only once per surface loss and wakes surfaceDestroyed,
                            // which waits for surfaceReleased.
                            if (!this.surfaceReleased) {
                                releaseEgl();
                                this.surfaceReleased = true;
                                this.lock.notifyAll();
                            }
                        } else if (!this.hasEgl && this.lock.acquire(this)) {
                            // Takes ownership, starts EGL and records whether start reported a
                            // recreated context.
                            this.hasEgl = true;
                            contextRecreated = this.eglHelper.start();
                            // A fresh context forces at least one draw even when renderMode is not
                            // RENDERMODE_CONTINUOUSLY.
                            this.firstFrame = true;
                            newContext = true;
                        }
                        if (this.exitRequested) {
                            return;
                        }
                        if (!this.eventPending) {
                            // Ready to draw: surface present, context owned and a valid size set
                            if (!this.paused && this.hasSurface && this.hasEgl && this.width > 0 && this.height > 0 && (this.firstFrame || this.renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
                                w = this.width;
                                h = this.height;
                                createGlInterface = this.surfaceDirty;
                                this.surfaceDirty = false;
                                this.firstFrame = false;
                                // The surface came back after a release, so this wakes any waiter
                                // and forces a new window surface.
                                if (this.hasSurface && this.surfaceReleased) {
                                    this.surfaceReleased = false;
                                    this.lock.notifyAll();
                                    createGlInterface = true;
                                }
                                runEvents = false;
                                break;
                            }
                            // Nothing to do yet: waits for a notifyAll from onPause, onResume,
                            // setSize, the surface callbacks or an exit request.
                            this.lock.wait();
                            continue;
                        }
                        this.eventPending = false;
                        runEvents = true;
                        w = 0;
                        h = 0;
                        createGlInterface = false;
                        break;
                    }
                }
                if (runEvents) {
                    // Drain queued events until the queue is empty or exit is requested
                    do {
                        Runnable event = takeEvent();
                        if (event == null) {
                            // An empty queue returns to the outer loop, which checks for exit
                            // again before re-entering the state check.
                            continue loop;
                        }
                        event.run();
                    } while (!shouldExit());
                    return;
                }
                // A new context invalidates the old surface, so the surface is rebuilt and
                // onSurfaceCreated runs again.
                if (newContext) {
                    createSurface = true;
                    createGlInterface = true;
                }
                if (createGlInterface) {
                    // The window surface is created outside the lock, and sizeChanged then sends
                    // its size through onSurfaceChanged.
                    gl = (GL10) this.eglHelper.createSurface(this.holder);
                    sizeChanged = true;
                }
                if (createSurface) {
                    this.renderer.onSurfaceCreated(gl, this.eglHelper.eglConfig);
                    if (contextRecreated) {
                        this.renderer.onContextRecreated();
                    }
                    createSurface = false;
                }
                if (sizeChanged) {
                    this.renderer.onSurfaceChanged(gl, w, h);
                    sizeChanged = false;
                }
                // w and h are positive on every draw pass; paused is read again because onPause
                // may have run since the lock was released.
                if (w > 0 && h > 0 && !this.paused) {
                    this.renderer.onDrawFrame(gl);
                    this.eglHelper.swap();
                    continue;
                }
                // Reached when a pause arrived after the lock was released; the 100 ms sleep
                // throttles the next pass.
                Thread.sleep(100L);
            }
        } finally {
            // EGL is torn down on every exit path, including interruption, and under the lock so
            // the flags stay consistent.
            synchronized (this.lock) {
                releaseEgl();
                this.eglHelper.finish();
            }
        }
    }

    private boolean shouldExit() {
        synchronized (this.lock) {
            return this.exitRequested;
        }
    }

    /**
     * hasEgl makes this idempotent, guarding both the surface destroy and the ownership release.
     */
    private void releaseEgl() {
        if (this.hasEgl) {
            this.hasEgl = false;
            this.eglHelper.destroySurface();
            this.lock.release(this);
        }
    }

    public void onPause() {
        synchronized (this.lock) {
            this.paused = true;
            this.lock.notifyAll();
        }
    }

    public void onResume() {
        synchronized (this.lock) {
            // Setting firstFrame guarantees a redraw after resuming, even outside continuous mode.
            this.paused = false;
            this.firstFrame = true;
            this.lock.notifyAll();
        }
    }

    public void setSize(int width, int height) {
        synchronized (this.lock) {
            this.width = width;
            this.height = height;
            this.surfaceDirty = true;
            this.lock.notifyAll();
        }
    }

    public void requestExitAndWait() {
        synchronized (this.lock) {
            this.exitRequested = true;
            this.lock.notifyAll();
        }
        try {
            // Must not be called from the GL thread itself, since join would then wait for its own
            // end.
            join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of retrying the join, so this can return before
            // the thread ends.
            Thread.currentThread().interrupt();
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // holder is written before the lock is taken; glLoop reads it the next time it creates a
        // window surface.
        this.holder = holder;
        synchronized (this.lock) {
            this.hasSurface = true;
            this.lock.notifyAll();
        }
    }

    public void surfaceDestroyed() {
        synchronized (this.lock) {
            this.hasSurface = false;
            this.lock.notifyAll();
            // Stops waiting once the loop has released the surface, the thread is no longer alive,
            // or exit was requested.
            while (!this.surfaceReleased && isAlive() && !this.exitRequested) {
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Override
    public void run() {
        setName("GLThread " + getId());
        try {
            glLoop();
        } catch (InterruptedException e) {
        } finally {
            // Marks exit and drops ownership even when glLoop ended by interruption, waking
            // waiters such as surfaceDestroyed.
            this.lock.exitAndRelease(this);
        }
    }

    /**
     * Monitor and ownership record in one: every method is synchronized on this instance, the same
     * monitor glLoop waits on.
     */
    private class ThreadOwner {
        public synchronized void release(GLThread thread) {
            if (GLThread.this.owner == thread) {
                GLThread.this.owner = null;
            }
            notifyAll();
        }

        public synchronized void exitAndRelease(GLThread thread) {
            thread.exitRequested = true;
            if (GLThread.this.owner == thread) {
                GLThread.this.owner = null;
            }
            notifyAll();
        }

        /**
         * Succeeds when this thread already owns EGL or when nobody does. For example, with owner
         * null the owner is set and the call returns true.
         */
        public synchronized boolean acquire(GLThread thread) {
            if (GLThread.this.owner == thread || GLThread.this.owner == null) {
                GLThread.this.owner = thread;
                notifyAll();
            } else {
                return false;
            }
            return true;
        }
    }
}
