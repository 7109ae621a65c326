// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: the phone verification calls. The sign-in
// service is not rebuilt: codes are made and checked here, and the "SMS" or "call" that would carry
// the code goes to the device log.
package unnamed;

import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.digits.sdk.android.AuthConfig;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class VerificationApi {
    static final int ERROR_INVALID_NUMBER = 44;
    static final int ERROR_WRONG_CODE = 236;

    private static final Map<String, Long> userIds = new HashMap<String, Long>();
    private static final Map<String, PendingCode> pendingCodes = new HashMap<String, PendingCode>();
    private static final SecureRandom random = new SecureRandom();

    private static final class PendingCode {
        final String phoneNumber;
        final long userId;
        final String code;

        PendingCode(String phoneNumber, long userId, String code) {
            this.phoneNumber = phoneNumber;
            this.userId = userId;
            this.code = code;
        }
    }

    abstract String getMessage(int errorCode);

    private static synchronized PendingCode newCode(String requestId, String phoneNumber, String channel) {
        Long userId = userIds.get(phoneNumber);
        if (userId == null) {
            userId = (long) userIds.size() + 1;
            userIds.put(phoneNumber, userId);
        }
        PendingCode pending = new PendingCode(phoneNumber, userId, String.format("%06d", random.nextInt(1000000)));
        pendingCodes.put(requestId, pending);
        Log.i("VerificationApi", channel + " to " + phoneNumber + ": " + pending.code);
        return pending;
    }

    void sendCode(String phoneNumber, VerificationType type, ResultCallback<SendCodeResult> callback) {
        if (!PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
            callback.failure(new VerificationResult(getMessage(ERROR_INVALID_NUMBER), ERROR_INVALID_NUMBER, null));
            return;
        }
        SendCodeResult result = new SendCodeResult();
        result.requestId = UUID.randomUUID().toString();
        PendingCode pending = newCode(result.requestId, phoneNumber, type.name());
        result.phoneNumber = pending.phoneNumber;
        result.userId = pending.userId;
        result.authConfig = new AuthConfig(true, false);
        callback.success(new ApiResult<SendCodeResult>(result));
    }

    void requestCall(String phoneNumber, VerificationType type, ResultCallback<VerifyResult> callback) {
        if (!PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
            callback.failure(new VerificationResult(getMessage(ERROR_INVALID_NUMBER), ERROR_INVALID_NUMBER, null));
            return;
        }
        newCode(UUID.randomUUID().toString(), phoneNumber, VerificationType.voicecall.name());
        VerifyResult result = new VerifyResult();
        result.phoneNumber = phoneNumber;
        result.authConfig = new AuthConfig(true, false);
        callback.success(new ApiResult<VerifyResult>(result));
    }

    void verifyCode(String requestId, long userId, String code, ResultCallback<VerifyAccountResponse> callback) {
        PendingCode pending;
        synchronized (VerificationApi.class) {
            pending = pendingCodes.get(requestId);
            if (pending != null && pending.userId == userId && pending.code.equals(code)) {
                pendingCodes.remove(requestId);
            } else {
                pending = null;
            }
        }
        if (pending == null) {
            callback.failure(new VerificationResult(getMessage(ERROR_WRONG_CODE), ERROR_WRONG_CODE, null));
            return;
        }
        VerifyAccountResponse response = new VerifyAccountResponse();
        response.userId = pending.userId;
        response.phoneNumber = pending.phoneNumber;
        callback.success(new ApiResult<VerifyAccountResponse>(response));
    }
}
