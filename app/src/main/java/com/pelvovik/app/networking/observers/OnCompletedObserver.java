package com.pelvovik.app.networking.observers;

import rx.Observer;

/** Observer whose onNext does nothing. */
public abstract class OnCompletedObserver<T> implements Observer<T> {

  /**
   * Subclasses only need onCompleted and onError; emitted items are ignored.
   */
  @Override
  public void onNext(T data) {

  }
}
