/*
 * Passes a click to onSingleClick only when at least debounceMillis (500 by default) have passed
 * since the last accepted click. With the default, a tap on one button 300 ms after an accepted
 * tap on another button is dropped, while a tap 600 ms later goes through and becomes the new
 * reference time.
 */
package via.rider.components;

import android.view.View;

import androidx.annotation.Nullable;

import via.rider.infra.logging.ViaLogger;

public abstract class SingleClickListener implements View.OnClickListener {

  private static final ViaLogger logger = ViaLogger.getLogger(SingleClickListener.class);

  private final long debounceMillis;
  // Shared by all instances, so clicks are debounced across every listener
  private static long lastClickTime;

  public SingleClickListener() {
    this(500);
  }

  /**
   * @param debounceMillis minimum time between two accepted clicks
   */
  public SingleClickListener(long debounceMillis) {
    this.debounceMillis = debounceMillis;
  }

  @Override
  final public void onClick(@Nullable View v) {
    long localLastClickTime = lastClickTime;
    long now = System.currentTimeMillis();

    // A clock that moves backwards makes the difference negative, which also drops the click.
    if (now - localLastClickTime < debounceMillis) {
      logger.info("SingleClickListener: onClick Clicked too quickly, ignored");
    } else {
      lastClickTime = now;
      logger.info("SingleClickListener: onSingleClick");
      onSingleClick(v);
    }
  }

  public abstract void onSingleClick(@Nullable View v);
}
