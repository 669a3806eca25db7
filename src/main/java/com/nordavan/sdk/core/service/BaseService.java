/*
 * Base for the singleton services: init runs restoreInstanceState, subclasses set mIsInit
 * themselves, and postServiceMessage posts messages as sticky events on RumbleEventBus.
 */
package com.nordavan.sdk.core.service;

import com.nordavan.sdk.core.common.RumbleEventBus;
import com.nordavan.sdk.core.messages.BaseMessage;

public abstract class BaseService {

  protected boolean mIsInit = false;

  public void init() {
    restoreInstanceState();
  }

  public abstract void postInit();

  public abstract void saveInstanceState();

  protected abstract void restoreInstanceState();

  protected void postServiceMessage(BaseMessage message) {
    RumbleEventBus.postStickyEvent(message);
  }

  public boolean isInitInternal() {
    return mIsInit;
  }
}
