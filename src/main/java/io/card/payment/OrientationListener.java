/*
 * Forwards each orientation reading, sampled at the UI sensor rate, to CardIOActivity's static
 * handler along with the activity this listener was built for.
 */
package io.card.payment;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

final class OrientationListener extends OrientationEventListener {
  
  private CardIOActivity activity;

  OrientationListener(CardIOActivity activity, Context context) {
    super(context, SensorManager.SENSOR_DELAY_UI);
    this.activity = activity;
  }
  
  @Override
  public final void onOrientationChanged(int currentOrientation) {
    CardIOActivity.handleOrientationChange(activity, currentOrientation);
  }

}
