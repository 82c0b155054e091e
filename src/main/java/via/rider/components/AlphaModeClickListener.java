/*
 * Counts clicks inside a three-second window that starts with the first click of a round. When the
 * count reaches requiredClicks, it turns on alpha mode through AlphaModeRepository and then calls
 * the subclass hook onUnlocked. A CountDownTimer sets the count back to zero when the window ends,
 * and resetClicks stops the timer and zeroes the count at once.
 */
package via.rider.components;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;

import via.rider.infra.logging.ViaLogger;
import via.rider.repository.AlphaModeRepository;

/**
 * Enables alpha mode after user clicks enough times
 */
public abstract class AlphaModeClickListener implements View.OnClickListener {

  private static final ViaLogger logger = ViaLogger.getLogger(AlphaModeClickListener.class);

  private final AlphaModeRepository alphaModeRepository;
  private int clickCount = 0;
  private int requiredClicks;
  private CountDownTimer resetTimer;

  public AlphaModeClickListener(Context context, int requiredClicks) {
    this.alphaModeRepository = new AlphaModeRepository(context);
    this.requiredClicks = requiredClicks;

    // Runs for 3000 ms and ticks once a second. Only onFinish does any work.
    resetTimer = new CountDownTimer(3000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {

      }

      @Override
      public void onFinish() {
        clickCount = 0;
      }
    };
  }

  public void resetClicks() {
    resetTimer.cancel();
    clickCount = 0;
  }

  @Override
  public void onClick(View v) {
    if (clickCount == 0) {
      resetTimer.start();
    }

    clickCount++;
    logger.debug("clicks = " + clickCount);

    // The check uses equality rather than >=, so the unlock fires once per window. Extra clicks in
    // the same window push the count past requiredClicks and trigger nothing.
    if (clickCount == requiredClicks) {
      alphaModeRepository.enable();
      onUnlocked();
    }
  }

  public abstract void onUnlocked();
}
