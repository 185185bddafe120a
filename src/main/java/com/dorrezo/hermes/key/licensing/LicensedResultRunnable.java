/*
 * Main-thread handling of a check result. For code 0 it does nothing. For any other code it
 * disables folder sync and broadcasts the code under the LICENSED action.
 */
package com.dorrezo.hermes.key.licensing;

/**
 * ライセンス認証チェック結果に基づいた処理を実行する。
 * <pre>
 * 結果コードが 0（ライセンス済み）以外の場合、同期設定を無効にし、結果コードをブロードキャストで通知する。
 * </pre>
 * 
 * 
 */
class LicensedResultRunnable implements Runnable {

    /**
     * ライセンス結果コード
     * @see LicenseResultCallback
     */
    final int resultCode;
    final LicenseChecker checker;

    /**
     * @param checker
     *            LicenseChecker
     * @param resultCode
     *            ライセンス結果コード
     */
    LicensedResultRunnable(LicenseChecker checker, int resultCode) {
        this.checker = checker;
        this.resultCode = resultCode;
    }

    public void run() {
        if (resultCode != 0) {

            checker.service.clearLicenseSettings();
            checker.service.broadcastLicenseResult(resultCode);
        }
    }
}
