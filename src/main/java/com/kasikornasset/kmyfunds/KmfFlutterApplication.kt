/*
 * Keeps the running Application in a static field during onCreate and logs the result of the
 * signing certificate check once at startup.
 */
package com.kasikornasset.kmyfunds

import android.app.Application
import android.util.Log
import security.SignatureValidator

class KmfFlutterApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Recorded first: SignatureValidator reads this application's context when it is created.
        current = this
        Log.i(TAG, "Signing certificate valid: ${SignatureValidator.isSigningCertificateValid()}")
    }

    companion object {
        const val TAG = "KmfFlutterApplication"

        private lateinit var current: KmfFlutterApplication

        /**
         * Throws if called before onCreate has run, because current is lateinit.
         */
        fun instance(): KmfFlutterApplication = current
    }
}
