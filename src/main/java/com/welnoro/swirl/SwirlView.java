/*
 * Draws one of three states, OFF, ON and ERROR, in an ImageView and can animate between them.
 * updateState asks getDrawableRes for the resource that matches the move from the current state to
 * the new one. It loads that resource as an animated vector when animating, and as a static vector
 * otherwise or when that load returns null. It starts the drawable if it can animate, then records
 * the new state. The initial state may come from the swirl_state layout attribute and is applied
 * without animation.
 */
package com.welnoro.swirl;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import android.graphics.drawable.Drawable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

/**
 * ImageView that shows an empty, fingerprint or error state and can animate between them.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP) public final class SwirlView extends ImageView {
  private State state = State.OFF;

  public enum State {
    OFF,

    ON,

    ERROR,
  }

  public SwirlView(Context context) {
    this(context, null);
  }

  public SwirlView(Context context, AttributeSet attrs) {
    super(context, attrs);

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      // Construction fails outright below API 21 rather than drawing nothing.
      throw new AssertionError("API 21 required.");
    }

    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.swirl_Swirl);
    // -1 means the attribute was not set; otherwise the integer indexes State.values(), so the
    // attribute's values must follow the enum's declaration order.
    int stateIndex = typedArray.getInteger(R.styleable.swirl_Swirl_swirl_state, -1);

    if (stateIndex != -1) {
      updateState(State.values()[stateIndex], false);
    }

    typedArray.recycle();
  }

  public void setState(State state) {
    updateState(state, true);
  }


  public void updateState(State newState, boolean animate) {
    // Setting the current state again does nothing, so an attribute of OFF on a new view changes
    // no drawable.
    if (newState == state) return;

    final int nextDrawableRes = getDrawableRes(state, newState, animate);
    Drawable nextDrawable;

    // 0 comes only from a move to OFF without animation, which clears the image.
    if (nextDrawableRes == 0) {
      setImageDrawable(null);
    } else {
      nextDrawable = animate ? AnimatedVectorDrawableCompat.create(getContext(), nextDrawableRes) : null;
      if (nextDrawable == null) {
        nextDrawable = VectorDrawableCompat.create(getResources(), nextDrawableRes, getContext().getTheme());
      }

      setImageDrawable(nextDrawable);
      // Only an animated drawable implements Animatable here, so a static vector is shown without
      // being started.
      if (nextDrawable instanceof Animatable) {
        ((Animatable) nextDrawable).start();
      }
    }

    state = newState;
  }

  /**
   * Gets the drawable resource for the transition between states, or 0 for no drawable.
   */
  private static int getDrawableRes(State startState, State endState, boolean animate) {
    // With animate true, every reachable pair maps to an animation because equal states return
    // earlier. For example, ERROR to ON animated gives swirl_error_state_to_fp_animation, while
    // the same move without animation gives the static swirl_fingerprint.
    switch (endState) {
      case ON:
        if (animate) {
          if (startState == State.OFF) {
            return R.drawable.swirl_draw_on_animation;
          }
          if (startState == State.ERROR) {
            return R.drawable.swirl_error_state_to_fp_animation;
          }
        }
        return R.drawable.swirl_fingerprint;
      case ERROR:
        if (animate) {
          if (startState == State.ON) {
            return R.drawable.swirl_fp_to_error_state_animation;
          }
          if (startState == State.OFF) {
            return R.drawable.swirl_error_on_animation;
          }
        }
        return R.drawable.swirl_error;
      case OFF:
        if (animate) {
          if (startState == State.ON) {
            return R.drawable.swirl_draw_off_animation;
          }
          if (startState == State.ERROR) {
            return R.drawable.swirl_error_off_animation;
          }
        }

        return 0;
      default:
        throw new IllegalArgumentException("Unknown state: " + endState);
    }
  }
}
