/*
 * Stateless helpers for Base64 text decoding, SHA-256 hex hashing, hex parsing and PBKDF2 password
 * checks against a stored iteration, salt and hash triple.
 */
package security

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

object CryptoUtils {

    /**
     * Null or empty input yields "", otherwise the Base64 bytes are read as UTF-8 text.
     */
    fun decodeBase64(input: String?): String = input?.takeIf { it.isNotEmpty() }?.let {
        String(Base64.decode(it, Base64.DEFAULT), Charsets.UTF_8)
    } ?: ""

    /**
     * A null input is hashed as the text "null", since toString() is called on the nullable value.
     */
    fun sha256Hex(input: String?): String {
        return MessageDigest.getInstance("SHA-256")
            .digest(input.toString().toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }

    /**
     * Each pair of hex digits becomes one byte: "0aff" gives [10, -1]. An odd length drops the
     * last digit because the size is floored.
     */
    fun hexToBytes(hex: String): ByteArray = ByteArray(hex.length / 2) { index ->
        hex.substring(index * 2, index * 2 + 2).toInt(16).toByte()
    }

    fun verifyPassword(originalPassword: String, storedPassword: String): Boolean {
        // storedPassword is "iterations:saltHex:hashHex"
        val parts = storedPassword.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val iterations = parts[0].toInt()
        val salt = hexToBytes(parts[1])
        val hash = hexToBytes(parts[2])

        val skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        // The requested key length is the stored hash size in bits, so a 20-byte hash asks for 160
        // bits and both arrays match in length.
        val pbeKeySpec = PBEKeySpec(originalPassword.toCharArray(), salt, iterations, hash.size * 8)
        val generatedHash = skf.generateSecret(pbeKeySpec).encoded

        // Compare without returning early so the time taken does not depend on the contents
        var diff = hash.size xor generatedHash.size
        for (index in hash.indices) {
            if (index >= generatedHash.size) break
            diff = diff or (hash[index].toInt() xor generatedHash[index].toInt())
        }

        return diff == 0
    }
}
