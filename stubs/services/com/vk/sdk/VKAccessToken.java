// Stand-in for the VK SDK's com.vk.sdk.VKAccessToken: the token of the last VK login in this process.
package com.vk.sdk;

public class VKAccessToken {
    private static volatile VKAccessToken current;

    public final String accessToken;
    public final String userId;
    /** Lifetime in seconds; 0 means the token never expires. */
    private final long expiresIn;
    private final long created = System.currentTimeMillis();

    VKAccessToken(String accessToken, String userId, long expiresIn) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.expiresIn = expiresIn;
    }

    public static VKAccessToken currentToken() {
        return current;
    }

    static void setCurrent(VKAccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return expiresIn > 0 && created + expiresIn * 1000L < System.currentTimeMillis();
    }
}
