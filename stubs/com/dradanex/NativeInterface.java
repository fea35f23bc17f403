package com.dradanex;

import android.content.Context;
import android.view.MotionEvent;

import java.util.Random;

/**
 * Stand-in for the Java face of the native fluid renderer, which is not part of this project. It
 * keeps its own plain state: the config the renderer draws with, the points painted and the wall
 * edits made by touches, the gravity and the hibernation level. It simulates no fluid.
 */
public class NativeInterface {
    private final Context context;
    private Config config;
    private int paintedPoints = 0;
    private int wallEdits = 0;
    private int hibernateLevel = 0;
    private float gravityX = 0f;
    private float gravityY = 0f;
    private int lastEvent = -1;

    public NativeInterface(Context context, Config config) {
        this.context = context;
        this.config = config;
    }

    public synchronized Config getConfig() {
        return config;
    }

    /** The stand-in applies every change at once; a changed user image is read again. */
    public synchronized void setConfig(Config config, boolean immediate) {
        this.config = config;
        if (config.takeImageChanged()) {
            config.UImage.updateImages(context);
        }
    }

    public synchronized void clearScreen() {
        paintedPoints = 0;
    }

    public synchronized void invalidateWallModifications() {
        wallEdits = 0;
    }

    public synchronized void hibernate(int level) {
        hibernateLevel = level;
    }

    public synchronized void wake() {
        hibernateLevel = 0;
    }

    public synchronized boolean isHibernating() {
        return hibernateLevel > 0;
    }

    /** A settings button's event; the stand-in only keeps the last one. */
    public synchronized void sendEvent(int event) {
        lastEvent = event;
    }

    public synchronized int getLastEvent() {
        return lastEvent;
    }

    public synchronized int getPaintedPoints() {
        return paintedPoints;
    }

    public synchronized float[] getGravity() {
        return new float[] {gravityX, gravityY};
    }

    /** Each pressed or moved pointer edits the walls while wall editing is on, else paints. */
    synchronized void onTouch(MotionEventPool pool) {
        for (int i = 0; i < pool.size; i++) {
            int type = pool.wrappers[i].Type;
            if (type == MotionEvent.ACTION_UP || type == MotionEvent.ACTION_POINTER_UP) continue;
            if (config.getBool(Setting.WALL_EDIT_ENABLED)) {
                wallEdits++;
            } else if (config.getBool(Setting.PAINT_ENABLED)) {
                paintedPoints++;
            }
        }
    }

    synchronized void setGravity(float x, float y) {
        gravityX = x;
        gravityY = y;
    }

    /**
     * Gives new random values to the settings behind each RAND_ switch that is on, or behind all
     * of them without useSwitches.
     */
    public void randomizeConfig(Config config, boolean immediate, boolean useSwitches) {
        Random random = new Random();
        if (!useSwitches || config.getBool(Setting.RAND_BACKGROUND_COLOR)) {
            config.setInt(Setting.BACKGROUND_COLOR, 0xFF000000 | random.nextInt(0x1000000));
        }
        if (!useSwitches || config.getBool(Setting.RAND_AUTO_INPUT)) {
            config.setInt(Setting.INPUT_SWIPE_MODE, random.nextInt(3));
            config.setInt(Setting.NUM_SOURCES, 1 + random.nextInt(5));
        }
        if (!useSwitches || config.getBool(Setting.RAND_PARTICLES)) {
            config.setBool(Setting.PARTICLES_ENABLED, random.nextBoolean());
            config.setInt(Setting.PARTICLES_SHAPE, random.nextInt(4));
        }
        if (!useSwitches || config.getBool(Setting.RAND_WALLS)) {
            config.setBool(Setting.WALL_ENABLED, random.nextBoolean());
            config.setInt(Setting.WALL_PATTERN, random.nextInt(3));
        }
        if (!useSwitches || config.getBool(Setting.RAND_BACKGROUND_IMAGE)) {
            config.setBool(Setting.USER_IMAGE_ENABLED, random.nextBoolean());
            config.setBool(Setting.USER_IMAGE_CUSTOM_SELECTED, false);
            config.setInt(Setting.USER_IMAGE_PREDEF_ID, random.nextInt(ImagePickerMode.PREDEFINED_IMAGES.length));
            config.markJustChangedUserImage();
        }
        setConfig(config, immediate);
    }
}
