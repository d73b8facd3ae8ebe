/*
 * Checks, under Robolectric, that starting the application runs the signing check once and that
 * SignatureValidator hashes the package's signing certificates and finds no match.
 */
package security

import android.content.pm.Signature
import android.content.pm.SigningInfo
import com.kasikornasset.kmyfunds.KmfFlutterApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SignatureValidatorTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun appStartRunsTheCheck() {
        // Robolectric has already created the application and called onCreate, so instance()
        // returns it and exactly one check result has been logged.
        assertSame(app, KmfFlutterApplication.instance())
        assertEquals(
            listOf("Signing certificate valid: false"),
            ShadowLog.getLogsForTag(KmfFlutterApplication.TAG).map { it.msg }
        )
    }

    @Test
    fun certificateIsHashedAndMatchesNoRecord() {
        assertFalse(SignatureValidator.validateSigningCertificate())
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        // The installed signature's bytes are the text abc, so the expected hash is the upper-case
        // hex SHA-256 of abc, the same digest CryptoUtilsTest expects in lower case.
        info.signingInfo = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature("abc".toByteArray()))) }
        shadowOf(app.packageManager).installPackage(info)
        assertEquals(
            listOf("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD"),
            SignatureValidator.getSignatureHashes()
        )
        // An unknown package gives an empty list rather than an exception.
        assertEquals(emptyList<String>(), SignatureValidator.getSignatureHashes("no.such.package"))
        assertFalse(SignatureValidator.validateSigningCertificate())
    }
}
