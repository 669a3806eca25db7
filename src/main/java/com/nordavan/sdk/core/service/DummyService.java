/*
 * Sample service that waits for the account info service to become ready and then announces
 * itself, plus a helper that posts a fixed log message.
 */
package com.nordavan.sdk.core.service;

import com.nordavan.sdk.core.common.RumbleEventBus;
import com.nordavan.sdk.core.messages.AccountInfoServiceInitMessage;
import com.nordavan.sdk.core.messages.LogMessage;
import com.nordavan.sdk.core.messages.ServiceInitMessage;

/**
 * This class demonstrates inheritance from BaseService.
 */

public final class DummyService extends BaseService {
    //Singleton Access
    private static DummyService mInstance = createInstance();
    private String mDummyMessage = "dummy message";

    //Privates Start
    private DummyService() {

    }
    //end Privates

    public static synchronized DummyService getInstance() {
        return mInstance;
    }

    private static DummyService createInstance() {
        return new DummyService();
    }

    @Override
    public void init() {
        super.init();

        // Registers for events only before readiness, which onEvent sets.
        if (!mIsInit) {
            //register event audiences
            RumbleEventBus.registerStickyEventBus(this);
        }
    }

    @Override
    public void postInit() {

    }

    @Override
    public void saveInstanceState() {

    }

    @Override
    protected void restoreInstanceState() {

    }

    //EVENT AUDIENCE
    public void onEvent(AccountInfoServiceInitMessage msg) {
        // Runs when an AccountInfoServiceInitMessage is delivered after registration in init. It
        // marks this service ready and posts a ServiceInitMessage through the sticky path of
        // postServiceMessage.
        this.mIsInit = true;
        postServiceMessage(new ServiceInitMessage(this));
    }

    public void sendLogMessage() {
        RumbleEventBus.postEvent(new LogMessage(mDummyMessage));
    }
}
