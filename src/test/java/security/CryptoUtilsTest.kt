/*
 * Checks CryptoUtils on Base64 decoding, SHA-256 hex digests, hex parsing and PBKDF2 password
 * records, including how it handles null, empty and odd-length input.
 */
package security

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

@RunWith(RobolectricTestRunner::class)
class CryptoUtilsTest {
    @Test
    fun decodeBase64GivesTextAndEmptyForNullOrEmpty() {
        assertEquals("hello", CryptoUtils.decodeBase64("aGVsbG8="))
        assertEquals("", CryptoUtils.decodeBase64(null))
        assertEquals("", CryptoUtils.decodeBase64(""))
    }

    @Test
    fun sha256HexHashesTextAndNullAsTheWordNull() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", CryptoUtils.sha256Hex("abc"))
        // A null input is hashed as the four-character text null rather than rejected.
        assertEquals(CryptoUtils.sha256Hex("null"), CryptoUtils.sha256Hex(null))
    }

    @Test
    fun hexToBytesDropsAnOddTrailingDigit() {
        // Hex digits are read in pairs, so abc yields the single byte ab and the unpaired c is
        // dropped.
        assertArrayEquals(byteArrayOf(0xab.toByte()), CryptoUtils.hexToBytes("abc"))
    }

    @Test
    fun verifyPasswordChecksAPbkdf2Record() {
        val salt = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8)
        val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            .generateSecret(PBEKeySpec("secret".toCharArray(), salt, 10, 256)).encoded
        val hex = { bytes: ByteArray -> bytes.joinToString("") { "%02x".format(it) } }
        // The record is the iteration count, the salt hex and the hash hex joined by colons: here
        // 10, eight salt bytes and a 32-byte PBKDF2-HMAC-SHA1 hash from a 256-bit key length.
        val record = "10:${hex(salt)}:${hex(hash)}"
        assertTrue(CryptoUtils.verifyPassword("secret", record))
        assertFalse(CryptoUtils.verifyPassword("other", record))
    }
}
