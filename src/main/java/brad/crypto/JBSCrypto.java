package brad.crypto;

/**
 * A convenience wrapper for the brad.crypto.EncryptionDigest class object. Offers
 * methods to encrypt and decrypt a message String. Returns the encrypted or decrypted
 * String to the caller for further action like comparison or saving to file.
 */
public class JBSCrypto {

    public JBSCrypto() {
        super();
    }

    /**
     * Returns the Base64 of a fresh random IV plus the ciphertext.
     */
    public String encrypt(String text) {
        return EncryptionDigest.Encrypt.start(text);
    }

    /**
     * Returns null when the text cannot be decoded or decrypted.
     */
    public String decrypt(String text) {
        return EncryptionDigest.Decrypt.start(text);
    }

}
