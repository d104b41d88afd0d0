package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Context-binding subclass; getInstance_ never reuses an instance.
 */
public final class OfferDataControllerImpl_ extends OfferDataControllerImpl {
  private Context context_;

  private OfferDataControllerImpl_(Context context) {
    context_ = context;
    init_();
  }

  private void init_() {
    if (context_ instanceof Activity) {
    }
  }

  /**
   * Creates a new instance bound to the given context on every call.
   *
   * @param context The context you want to use.
   */
  public static OfferDataControllerImpl_ getInstance_(Context context) {
    return new OfferDataControllerImpl_(context);
  }

  public void afterSetContentView_() {
  }

  /**
   * Throws ClassCastException when bound to a non-Activity context.
   */
  public View findViewById(int id) {
    return ((Activity) context_).findViewById(id);
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}
