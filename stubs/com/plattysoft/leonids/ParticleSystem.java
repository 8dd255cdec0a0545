package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.Random;

/**
 * Stand-in for outside code not served here (a particle effect library, which the registry does
 * not serve). oneShot sends particles, image views of the given drawable, out of the centre of a
 * view over the activity's content: each flies off in a random direction at a random speed from
 * the speed range (dp per millisecond), with a random scale from the scale range, turning at a
 * random rate from the rotation speed range (degrees per second), and fades out over the last
 * fade-out milliseconds of its time to live, then is removed. At most maxParticles live at once.
 */
public class ParticleSystem {
    private static final Random RANDOM = new Random();

    private final Activity activity;
    private final int maxParticles;
    private final int drawableResId;
    private final long timeToLive;
    private float minScale = 1f;
    private float maxScale = 1f;
    private float minSpeed;
    private float maxSpeed;
    private float minRotationSpeed;
    private float maxRotationSpeed;
    private long fadeOutMillis;
    private Interpolator fadeOutInterpolator = new LinearInterpolator();
    private int liveParticles;

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableResId = drawableResId;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    public ParticleSystem setSpeedRange(float minSpeed, float maxSpeed) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        this.minRotationSpeed = minRotationSpeed;
        this.maxRotationSpeed = maxRotationSpeed;
        return this;
    }

    public ParticleSystem setFadeOut(long millisecondsBeforeEnd, Interpolator interpolator) {
        this.fadeOutMillis = Math.min(millisecondsBeforeEnd, timeToLive);
        this.fadeOutInterpolator = interpolator;
        return this;
    }

    /** Sends numParticles particles out of the centre of emitter, within maxParticles. */
    public void oneShot(View emitter, int numParticles) {
        ViewGroup parent = activity.findViewById(android.R.id.content);
        if (parent == null) {
            return;
        }
        int[] emitterAt = new int[2];
        int[] parentAt = new int[2];
        emitter.getLocationInWindow(emitterAt);
        parent.getLocationInWindow(parentAt);
        float centerX = emitterAt[0] - parentAt[0] + emitter.getWidth() / 2f;
        float centerY = emitterAt[1] - parentAt[1] + emitter.getHeight() / 2f;
        float density = activity.getResources().getDisplayMetrics().density;
        for (int i = 0; i < numParticles && liveParticles < maxParticles; i++) {
            launch(parent, centerX, centerY, density);
        }
    }

    private void launch(ViewGroup parent, float centerX, float centerY, float density) {
        ImageView particle = new ImageView(activity);
        particle.setImageResource(drawableResId);
        parent.addView(particle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        liveParticles++;

        float scale = between(minScale, maxScale);
        double angle = RANDOM.nextDouble() * 2 * Math.PI;
        float speed = between(minSpeed, maxSpeed) * density;
        float speedX = (float) (Math.cos(angle) * speed);
        float speedY = (float) (Math.sin(angle) * speed);
        float rotationSpeed = between(minRotationSpeed, maxRotationSpeed) / 1000f;
        float halfWidth = particle.getDrawable() == null ? 0 : particle.getDrawable().getIntrinsicWidth() / 2f;
        float halfHeight = particle.getDrawable() == null ? 0 : particle.getDrawable().getIntrinsicHeight() / 2f;
        particle.setScaleX(scale);
        particle.setScaleY(scale);

        ValueAnimator animator = ValueAnimator.ofFloat(0, timeToLive);
        animator.setDuration(timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            float t = (float) animation.getAnimatedValue();
            particle.setTranslationX(centerX - halfWidth + speedX * t);
            particle.setTranslationY(centerY - halfHeight + speedY * t);
            particle.setRotation(rotationSpeed * t);
            float fadeStart = timeToLive - fadeOutMillis;
            particle.setAlpha(t <= fadeStart || fadeOutMillis == 0 ? 1f
                    : 1f - fadeOutInterpolator.getInterpolation((t - fadeStart) / fadeOutMillis));
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parent.removeView(particle);
                liveParticles--;
            }
        });
        animator.start();
    }

    private static float between(float min, float max) {
        return min + RANDOM.nextFloat() * (max - min);
    }
}
