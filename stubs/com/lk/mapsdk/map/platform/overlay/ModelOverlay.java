// Stand-in for the LK map SDK's ModelOverlay: a 3D model overlay keeping the model bytes and the
// placement ModelOption gives it.
package com.lk.mapsdk.map.platform.overlay;

public class ModelOverlay extends Overlay3d {
    public final String overlayId;
    public byte[] data;
    public double[] position = new double[3];
    public float alpha;
    public float[] scale = new float[3];
    public float[] rotation = new float[3];
    public float[] anchorPoint = new float[3];

    public ModelOverlay(String overlayId) {
        this.overlayId = overlayId;
    }

    public void setData(byte[] data, int size) {
        this.data = java.util.Arrays.copyOf(data, size);
    }

    public void setPosition(double x, double y, double z) {
        position = new double[]{x, y, z};
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setScale(float x, float y, float z) {
        scale = new float[]{x, y, z};
    }

    public void setRotation(float x, float y, float z) {
        rotation = new float[]{x, y, z};
    }

    public void setAnchorPoint(float x, float y, float z) {
        anchorPoint = new float[]{x, y, z};
    }
}
