package brad.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The EncryptionDigest class contains two nested static classes: Encrypt and Decrypt.
 * Each of these classes takes a message (String) and performs its method. The returned
 * message (also a string except during encryption/decryption where it will be saved to
 * file), is either the original message or the encrypted message depending on which
 * class you chose (Encrypt or Decrypt).
 *
 * Simple encryption utility using AES-128. First 16 bytes of iv (Initialization
 * Vector) are written to the file in the clear which is normal behavior. The resulting
 * encrypted message is a combination of IV + encryptedData.
 *
 */

public abstract class EncryptionDigest {

    /**
     * Shared by Encrypt and Decrypt. Every start method calls setup(), which reassigns all three,
     * so each call gets a new cipher, a new key spec and a new random IV.
     */
    static IvParameterSpec ivSpec;
    static SecretKeySpec keySpec;
    static Cipher cipher;

    /**
     * Builds the cipher, the random IV and the key. It must run before encrypt() or decrypt(),
     * because both read these fields.
     */
    private static void setup() {
        try {
            // The password that will be hashed using SHA-256 (256-bit) then only the first
            // 128 bits will be used to create the key
            String keyString = "ENCRYPTION_KEY_PLACEHOLDER";

            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // Cipher.getBlockSize() will return how many bytes are needed for the cipher.  For
            // AES/CBC/PKCS5Padding this is 16 bytes.  If you use a different encryption
            // method, you may need more.  To find out how many you need, just use the known
            // Cipher.getBlockSize() method.

            byte[] iv = new byte[cipher.getBlockSize()];

            // fill the iv with secure random bytes
            new SecureRandom().nextBytes(iv);
            ivSpec = new IvParameterSpec(iv);

            // create a 256-bit SHA of the keyString ...
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(keyString.getBytes());

            // ... get the first 128 bits of hashed bytes ...
            byte[] key = new byte[16]; // 128 bit key
            System.arraycopy(digest.digest(), 0, key, 0, key.length);
            // ... create the secret key data ready for Cipher.init()
            keySpec = new SecretKeySpec(key, "AES");
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException ignored) {}
    }



    public static class Encrypt {

        public static void start(EncryptionHelper.Source source,
                                 String inData,
                                 EncryptionHelper.Source destination,
                                 String destFile) {

            byte[] dataToEncrypt;

            // Console input is encrypted as the bytes of the string. File input is encrypted as
            // the raw file bytes.
            dataToEncrypt = source == EncryptionHelper.Source.FILE ?
                    EncryptionHelper.readRawBytesFromFile(inData) :
                    inData.getBytes();

            // Only the file read can give null here, since getBytes() on the console string never
            // does. Either way the process exits with status 1.
            if (dataToEncrypt == null) {
                // We couldn't read the source file so bail
                System.exit(1);
            }
            else {
                setup();

                // Encrypt the incoming message/file bytes
                byte[] enByteMessage = encrypt(dataToEncrypt);

                // Combine the unencrypted IV vector and encrypted message bytes
                byte[] IVandData = EncryptionHelper.combineArrays(cipher.getIV(), enByteMessage);

                // The output is the IV (one 16-byte block) followed by the ciphertext. For
                // example, a 20-byte message pads to 32 bytes, which makes 48 bytes in total; the
                // console form is the 64-character Base64 of those 48 bytes.
                if (destination == EncryptionHelper.Source.FILE) {
                    // Write the IV/Data combination to the destination file
                    EncryptionHelper.writeRawBytesToFile(IVandData, destFile);
                }
                else if (destination == EncryptionHelper.Source.CONSOLE) {
                    // Write the IV/Data combination Base64 encoded to the System.Console
                    System.out.print(Base64.getEncoder().encodeToString(IVandData));
                }
            }
        }

        /**
         * Returns the Base64 of IV plus ciphertext, which Decrypt.start(String) reverses. Because
         * the IV is random, the same text gives different output on each call.
         */
        public static String start(String inData) {

            setup();

            // Encrypt the incoming message
            byte[] enByteMessage = encrypt(inData.getBytes());

            // Combine the unencrypted IV vector and encrypted message bytes
            byte[] IVandData = EncryptionHelper.combineArrays(cipher.getIV(),
                    enByteMessage);

            try {
                return Base64.getEncoder().encodeToString(IVandData);
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        private static byte[] encrypt(byte[] data) {

            try {
                // Initialising with the IV from setup() means that cipher.getIV() afterwards
                // returns this same IV, which the callers prefix to the output.
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

                return cipher.doFinal(data);
            }
            catch (Exception e) {
                // Any cipher failure gives null instead of an exception.
                return null;
            }
        }

    }


    public static class Decrypt {

        public static void start(EncryptionHelper.Source source,
                                 String inData,
                                 EncryptionHelper.Source destination,
                                 String destFile) {
            byte[] dataToDecrypt;

            // Console input must be the Base64 of IV plus ciphertext, matching what Encrypt writes
            // to the console.
            dataToDecrypt = source == EncryptionHelper.Source.FILE ?
                    EncryptionHelper.readRawBytesFromFile(inData) :
                    Base64.getDecoder().decode(inData);

            if (dataToDecrypt == null) {
                // We couldn't read the source file so bail
                System.exit(1);
            }
            else {

                setup();

                // Create initVec and message arrays
                byte[] initVec = new byte[cipher.getBlockSize()];
                // The input must hold at least one 16-byte block for the IV. For example, 48 bytes
                // split into a 16-byte IV and a 32-byte message.
                byte[] message = new byte[dataToDecrypt.length - initVec.length];

                parseData(dataToDecrypt, initVec, message);
                // The IV comes from the first block of the data, because decryption needs the IV
                // that was used to encrypt.
                IvParameterSpec decryptIvSpec = new IvParameterSpec(initVec);

                // Decrypt the message
                byte[] decryptedData = decrypt(message, decryptIvSpec);

                // Null covers any cipher failure, such as a padding check that fails under a
                // different key.
                if (decryptedData == null) {
                    // The data could not be decrypted with this key so bail
                    Logger.Log("Could not decrypt the data");
                    System.exit(1);
                }
                else if (destination == EncryptionHelper.Source.FILE) {
                    // Write the decrypted bytes to the destination file
                    EncryptionHelper.writeRawBytesToFile(decryptedData, destFile);
                }
                else if (destination == EncryptionHelper.Source.CONSOLE) {
                    // Write the decrypted bytes to System.Console
                    System.out.print(new String(decryptedData));
                }
            }
        }

        /**
         * Inverse of Encrypt.start(String). Malformed Base64 or a failed decryption, where new
         * String(null) throws, returns null after the stack trace is printed.
         */
        public static String start(String data) {

            setup();

            try {
                // Base64 decode the data
                byte[] dataBytes = Base64.getDecoder().decode(data);

                // Create initVec and message arrays
                byte[] initVec = new byte[cipher.getBlockSize()];
                byte[] message = new byte[dataBytes.length - initVec.length];

                parseData(dataBytes, initVec, message);
                IvParameterSpec decryptIvSpec = new IvParameterSpec(initVec);

                return new String(decrypt(message, decryptIvSpec));
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        /**
         * This parameter hides the static ivSpec, so decryption always uses the IV read from the
         * data.
         */
        private static byte[] decrypt(byte[] message,
                                      IvParameterSpec ivSpec) {

            try {

                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

                return cipher.doFinal(message);
            }
            catch (Exception e) {
                return null;
            }
        }

        /**
         * Copies the first block into iv and the rest into msg. The msg array must be exactly
         * data.length minus the block size.
         */
        private static void parseData(byte[] data, byte[] iv, byte[] msg) {

            int i;

            // Create initVec for CBC ...
            for (i = 0; i < cipher.getBlockSize(); i++)
                iv[i] = data[i];

            // ... followed by the encrypted message bytes
            int count = 0;
            for (i = cipher.getBlockSize(); i < data.length; i++) {
                msg[count++] = data[i];
            }
        }

    }

}
