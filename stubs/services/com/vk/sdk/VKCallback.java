// Stand-in for the VK SDK's com.vk.sdk.VKCallback: the answer to a VK request.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<T> {
    void onResult(T result);

    void onError(VKError error);
}
