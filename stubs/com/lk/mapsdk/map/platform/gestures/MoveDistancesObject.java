// Stand-in for the LK map SDK's MoveDistancesObject: where one pointer is and how far it moved
// since the last event.
package com.lk.mapsdk.map.platform.gestures;

public class MoveDistancesObject {
    public float previousX;
    public float previousY;
    public float currentX;
    public float currentY;

    public MoveDistancesObject(float x, float y) {
        previousX = currentX = x;
        previousY = currentY = y;
    }

    public void addNewPosition(float x, float y) {
        previousX = currentX;
        previousY = currentY;
        currentX = x;
        currentY = y;
    }

    public float getCurrentX() {
        return currentX;
    }

    public float getCurrentY() {
        return currentY;
    }

    public float getDistanceXSinceLast() {
        return previousX - currentX;
    }

    public float getDistanceYSinceLast() {
        return previousY - currentY;
    }
}
