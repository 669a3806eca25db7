/*
 * Init message for the account-info service that also carries the service's account info object.
 * The object is read once, when the message is built, and receivers get it back through the
 * getter.
 */
package com.nordavan.sdk.core.messages;

import android.support.annotation.NonNull;

import com.nordavan.sdk.core.pojo.AccountInfoManagement;
import com.nordavan.sdk.core.service.AccountInfoService;

public class AccountInfoServiceInitMessage extends ServiceInitMessage {
    AccountInfoManagement mAccountInfo;

    public AccountInfoServiceInitMessage(@NonNull AccountInfoService service) {
        super(service);
        mAccountInfo = service.getAccountInfo();
    }

    public AccountInfoManagement getAccountInfo() {
        return mAccountInfo;
    }
}
