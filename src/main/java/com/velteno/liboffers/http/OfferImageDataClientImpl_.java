/*
 * Subclass bound to an Android `Context`. It copies that context into the parent's `context` field
 * and runs `downloadImageDataForOffer` on `BackgroundExecutor` instead of the caller's thread.
 */
package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.model.Offer;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class OfferImageDataClientImpl_ extends OfferImageDataClientImpl {
  private Context context_;

  private OfferImageDataClientImpl_(Context context) {
    context_ = context;
    init_();
  }

  private void init_() {
    if (context_ instanceof Activity) {
    }
    // This copy gives the parent the context it uses to find the main looper.
    context = context_;
  }

  /**
   * Creates a new instance bound to the given context on every call.
   *
   * @param context The context you want to use.
   */
  public static OfferImageDataClientImpl_ getInstance_(Context context) {
    // No instance is shared: each call builds a new one.
    return new OfferImageDataClientImpl_(context);
  }

  public void afterSetContentView_() {
  }

  @Override
  public void downloadImageDataForOffer(final Offer offer, final OfferImageDataClientResultHandler resultHandler) {
    // The call returns immediately. The parent's download already catches throwables internally,
    // so this catch only logs runtime exceptions that escape it.
    BackgroundExecutor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          OfferImageDataClientImpl_.super.downloadImageDataForOffer(offer, resultHandler);
        } catch (RuntimeException e) {
          Log.e("OfferImageDataClientImpl_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }
    }
    );
  }

  public View findViewById(int id) {
    // This cast requires the bound context to be an `Activity`; any other context throws
    // `ClassCastException`.
    return ((Activity) context_).findViewById(id);
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}
