/*
 * Encrypts strings to raw AES/CBC bytes and decrypts hex strings back to raw bytes, with the key
 * and IV fixed in the constructor. Text is space-padded to a 16-byte multiple because the cipher
 * adds no padding of its own. Every failure is rethrown undeclared through sneakyThrow with an
 * operation prefix, and toHex turns encrypt's output into the form decrypt reads.
 */
package eu.evteza.busscoutny;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    private String ivHex;
    private int keySuffix;
    private int keyPrefix;
    private String keyString;
    private IvParameterSpec ivSpec;
    private SecretKeySpec keySpec;
    private Cipher cipher;

    public AesCipher() {
        ivHex = "IV_PLACEHOLDER16";
        keySuffix = 0;
        keyPrefix = 0;
        // The %08d and %04d formats plus the four-character suffix always give 16 characters, a
        // length AES accepts as a 128-bit key.
        keyString = String.format("%08d", Integer.valueOf(keyPrefix)) + String.format("%04d", Integer.valueOf(keySuffix)) +
                "_KEY";
        ivSpec = new IvParameterSpec(ivHex.getBytes());
        keySpec = new SecretKeySpec(keyString.getBytes(), "AES");
        try {
            // If no provider offers this transformation, the error is only printed and cipher
            // stays null. Later encrypt or decrypt calls then fail inside their try blocks and
            // surface as wrapped exceptions.
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            noSuchAlgorithmException.printStackTrace();
        } catch (NoSuchPaddingException noSuchPaddingException) {
            noSuchPaddingException.printStackTrace();
        }
    }

    public final byte[] encrypt(String text) {
        try {
            if (text != null && text.length() != 0) {
                try {
                    // Mode 1 is Cipher.ENCRYPT_MODE; init runs on every call, so the shared cipher
                    // starts from the fixed IV each time.
                    cipher.init(1, keySpec, ivSpec);
                    return cipher.doFinal(padText(text).getBytes());
                } catch (Exception ex) {
                    throw new Exception((new StringBuilder()).append("[encrypt] ").append(ex.getMessage()).toString());
                }
            } else {
                throw new Exception("Empty string");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final byte[] decrypt(String text) {
        try {
            if (text != null && text.length() != 0) {
                try {
                    // Mode 2 is Cipher.DECRYPT_MODE; the returned bytes still carry the trailing
                    // spaces added by padText.
                    cipher.init(2, keySpec, ivSpec);
                    return cipher.doFinal(fromHex(text));
                } catch (Exception ex) {
                    throw new Exception((new StringBuilder()).append("[decrypt] ").append(ex.getMessage()).toString());
                }
            } else {
                throw new Exception("Empty string");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static String toHex(byte buf[]) {
        String result;
        if (buf == null) {
            result = null;
        } else {
            result = "";
            byte bytes[] = buf;
            int i = bytes.length;
            for (int j = 0; j < i; j++) {
                int element = bytes[j];
                // Bytes below 16 get a leading zero so each byte yields exactly two lowercase
                // digits, e.g. 10 becomes 0a and -1 becomes ff.
                if ((element & 0xff) < 16) {
                    result = (new StringBuilder()).append(result).append("0").append(Integer.toHexString(element & 0xff)).
                            toString();
                } else {
                    result = (new StringBuilder()).append(result).append(Integer.toHexString(element & 0xff)).toString();
                }
            }
        }
        return result;
    }

    private static byte[] fromHex(String hex) {
        byte bytes[] = null;
        if (hex != null && hex.length() >= 2) {
            // An odd trailing character is ignored, so 0aff gives {10, -1}; a non-hex digit throws
            // NumberFormatException.
            bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, (i * 2)+2), 16);
            }
        }
        return bytes;
    }

    private static String padText(String text) {
        // Always adds 1 to 16 spaces: 20 bytes gets 12 spaces to reach 32, while 16 bytes gets a
        // full 16.
        int check = 16 - (text.getBytes().length % 16);
        for (int i=0; i<check; i++) {
            text += " ";
        }
        return text;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable propagates unchanged while the return type lets callers write throw.
        throw (T) thrown;
    }
}
