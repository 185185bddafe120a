/*
 * Runnable posted to the main-thread handler when the licensing service reports an error; when
 * run, it disables folder sync through the service and then broadcasts the error code.
 */
package com.dorrezo.hermes.key.licensing;

/**
 * エラー受信時の処理をメインスレッドで実行する。
 * 
 * <pre>
 * 同期設定を無効にし、受け取ったコードをブロードキャストで通知する。
 * </pre>
 * 
 */
class ErrorResultRunnable implements Runnable {

    /**
     * 受け取ったエラーコード。
     * 
     * @see LicenseResultCallback
     */
    final int resultCode;

    final LicenseChecker checker;

    /**
     * @param checker
     *            LicenseChecker
     * @param resultCode
     *            エラーコード
     */
    ErrorResultRunnable(LicenseChecker checker, int resultCode) {
        this.checker = checker;
        this.resultCode = resultCode;
    }

    public void run() {
        // Sync is disabled before the broadcast, so receivers of the code find the settings
        // already cleared.
        checker.service.clearLicenseSettings();
        checker.service.broadcastLicenseResult(resultCode);
    }

}
