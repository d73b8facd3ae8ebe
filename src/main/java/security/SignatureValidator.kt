/*
 * Checks the installed package's signing certificates against three expected values read from
 * string resources. Certificates are fetched through the API for the running platform level,
 * hashed with SHA-256 and rendered as uppercase hex. Each hex string is then checked as a password
 * against the stored PBKDF2 entries. The Context must be resolvable when the object first loads,
 * because the expected values are read during initialisation.
 */
package security

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.kasikornasset.KMyFunds.R
import com.kasikornasset.kmyfunds.KmfFlutterApplication
import java.security.MessageDigest

object SignatureValidator {
    /**
     * Prefers the context placed in AppContextHolder and otherwise falls back to the application
     * instance's context.
     */
    private val context: Context by lazy {
     AppContextHolder.instance.context ?: KmfFlutterApplication.instance().applicationContext
    }
    /**
     * Reading these at object initialisation forces the lazy context, so AppContextHolder must be
     * populated before the first access if it is to be used.
     */
    val expectedSignature: String = context.resources.getString(R.string.aabbccddee)
    val expectedSignatureAlt: String = context.resources.getString(R.string.aabbccddeeff)
    val expectedSignatureAlt2: String = context.resources.getString(R.string.aabbccddeeffgg)

    fun getSignatureHashes(packageName: String = context.packageName): List<String> {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val info = context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES
                )
                val signingInfo = info.signingInfo

                // With several signers the current APK signers are used; otherwise the signing
                // history, which includes rotated certificates.
                val signers = if (signingInfo!!.hasMultipleSigners()) {
                    signingInfo.apkContentsSigners
                } else {
                    signingInfo.signingCertificateHistory
                }

                signers.map { sig ->
                    val md = MessageDigest.getInstance("SHA-256")
                    md.update(sig.toByteArray())
                    toHex(md.digest())
                }
            } else {
                @Suppress("DEPRECATION")
                val info = context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES
                )
                @Suppress("DEPRECATION")
                info.signatures.map {
                    val md = MessageDigest.getInstance("SHA-256")
                    md.update(it.toByteArray())
                    toHex(md.digest())
                }
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun toHex(bytes: ByteArray): String {
        val hexArray = "0123456789ABCDEF".toCharArray()
        val hexChars = CharArray(bytes.size * 2)
        for (j in bytes.indices) {
            // Masking with 0xFF avoids sign extension: byte -1 becomes 255 and prints as "FF".
            val v = bytes[j].toInt() and 0xFF
            hexChars[j * 2] = hexArray[v ushr 4]
            hexChars[j * 2 + 1] = hexArray[v and 0x0F]
        }
        return String(hexChars)
    }

    fun isSigningCertificateValid(): Boolean {
        return validateSigningCertificate()
    }

    fun validateSigningCertificate(): Boolean {
        try {
            // Only the first certificate hash is checked, against all three expected values
            getSignatureHashes().forEach { signatureHash ->
                return CryptoUtils.verifyPassword(signatureHash, expectedSignature) or
                        CryptoUtils.verifyPassword(signatureHash, expectedSignatureAlt) or
                        CryptoUtils.verifyPassword(signatureHash, expectedSignatureAlt2)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        // Reached when no hashes were returned, for example after a package lookup failure.
        println("ValidateSigningCertificate : Signature Not match")
        return false
    }
}
