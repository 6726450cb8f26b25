/*
 * Declares sign-in entry points for VK, Google and local name/password authentication, each
 * reporting through a UIObjectErrCallback parameterised with String and UserProfile, one local
 * variant also uploading a photo, plus String error-code constants for Google auth and IO
 * failures, a missing activity, cancellation and fatal errors.
 */
package com.mirator.gdx_core.net;

import com.mirator.gdx_core.util.beans.user.UserProfile;
import com.mirator.gdx_core.util.handler.UIObjectErrCallback;

public interface SigninInterface {
    String ERR_GOOGLE_AUTH_EXCEPTION = "ERR_GOOGLE_AUTH_EXCEPTION";
    String ERR_GOOGLE_IOEXCEPTION_ID = "ERR_GOOGLE_IOEXCEPTION_ID";
    String ERR_GOOGLE_IOEXCEPTION_TOKEN = "ERR_GOOGLE_IOEXCEPTION_TOKEN";
    String ERR_NO_ACTIVITY = "NO ACTIVITY";
    String ERR_CANCELLED = "CANCELLED";

    void runVkAuth(UIObjectErrCallback<String, UserProfile> callback);

    void runGoogleAuth(UIObjectErrCallback<String, UserProfile> callback);

    void runLocalAuthWithPhotoUpload(String name, String pass, UIObjectErrCallback<String, UserProfile> callback);

    void runLocalAuth(String name, String pass, UIObjectErrCallback<String, UserProfile> callback);

    String ERR_FATAL = "ERR_FATAL";
}
