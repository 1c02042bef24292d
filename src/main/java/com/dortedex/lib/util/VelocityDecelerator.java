package com.dortedex.lib.util;

/**
 * Lets a fling velocity (pixels per second) die out with exponential friction. Each call of
 * {@link #calculateFreezeFrameData()} works out how far to move since the previous frame.
 */
public class VelocityDecelerator {

    /** Fraction of the speed left after one second. */
    private static final double SPEED_LEFT_AFTER_ONE_SECOND = 0.05;
    /** Below this speed (pixels per second) on both axes the movement stops. */
    private static final float MIN_SPEED = 20f;

    private float speedX;
    private float speedY;
    private int directionX;
    private int directionY;
    private float deltaDistanceX;
    private float deltaDistanceY;
    private long lastFrameNanos;
    private boolean moving;

    public VelocityDecelerator(float xVelocity, float yVelocity) {
        start(xVelocity, yVelocity);
    }

    public void start(float xVelocity, float yVelocity) {
        directionX = xVelocity < 0 ? -1 : 1;
        directionY = yVelocity < 0 ? -1 : 1;
        speedX = Math.abs(xVelocity);
        speedY = Math.abs(yVelocity);
        deltaDistanceX = 0;
        deltaDistanceY = 0;
        lastFrameNanos = System.nanoTime();
        moving = Math.max(speedX, speedY) > MIN_SPEED;
    }

    public void stop() {
        moving = false;
        speedX = 0;
        speedY = 0;
    }

    public boolean isMoving() {
        return moving;
    }

    /**
     * Integrates the decaying speed over the time since the last frame: with v(t) = v0 * f^t the
     * distance is v0 * (1 - f^dt) / -ln(f).
     */
    public void calculateFreezeFrameData() {
        long now = System.nanoTime();
        double dt = (now - lastFrameNanos) / 1e9;
        lastFrameNanos = now;
        double factor = Math.pow(SPEED_LEFT_AFTER_ONE_SECOND, dt);
        double distancePerSpeed = (1 - factor) / -Math.log(SPEED_LEFT_AFTER_ONE_SECOND);
        deltaDistanceX = (float) (speedX * distancePerSpeed);
        deltaDistanceY = (float) (speedY * distancePerSpeed);
        speedX *= factor;
        speedY *= factor;
        moving = Math.max(speedX, speedY) > MIN_SPEED;
    }

    public int getDirectionX() {
        return directionX;
    }

    public int getDirectionY() {
        return directionY;
    }

    public float getDeltaDistanceX() {
        return deltaDistanceX;
    }

    public float getDeltaDistanceY() {
        return deltaDistanceY;
    }
}
