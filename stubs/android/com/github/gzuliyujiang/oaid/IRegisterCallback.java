// Stand-in for the OAID device-id SDK (com.github.gzuliyujiang:oaid, served on JitPack only):
// only the member the app calls.
package com.github.gzuliyujiang.oaid;

public interface IRegisterCallback {
    void onComplete(String clientId, Exception error);
}
