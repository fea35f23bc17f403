package com.dradanex;

/**
 * One queued touch pointer: the action type, its position and the pointer id.
 */
class MotionEventWrapper {
    int Type;
    float PosX;
    float PosY;
    int ID;

    /**
     * Copies every field, so one instance takes another's values without allocating.
     */
    void set(MotionEventWrapper other) {
        Type = other.Type;
        PosX = other.PosX;
        PosY = other.PosY;
        ID = other.ID;
    }
}
