// Stand-in for the Digits kit's DigitsApiClient (com.digits.sdk.android is not served by the
// registry). The sign-in service is not rebuilt: the account service answers for the verified
// account this client was made with.
package com.digits.sdk.android;

import unnamed.AccountResponse;
import unnamed.AccountVerification;
import unnamed.ApiResult;
import unnamed.ResultCallback;

public class DigitsApiClient {
    private final AccountService accountService;

    public DigitsApiClient(AccountVerification verification) {
        accountService = new AccountService(verification);
    }

    public AccountService getAccountService() {
        return accountService;
    }

    public static class AccountService {
        private final AccountVerification verification;

        AccountService(AccountVerification verification) {
            this.verification = verification;
        }

        public void verifyAccount(ResultCallback<AccountResponse> callback) {
            AccountResponse account = new AccountResponse();
            account.userId = verification.id;
            account.phoneNumber = verification.phoneNumber;
            callback.success(new ApiResult<AccountResponse>(account));
        }
    }
}
