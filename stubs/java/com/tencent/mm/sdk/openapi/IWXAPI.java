/* Stand-in for the WeChat SDK's IWXAPI (not served by any registry): the app only declares a field of this type. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
