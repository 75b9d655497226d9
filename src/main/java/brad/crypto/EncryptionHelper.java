package brad.crypto;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Helpers shared by JBSCryptoMain and EncryptionDigest: the mode and source/destination
 * types chosen on the command line, and the raw byte reads, writes and joins used for
 * the IV + encryptedData combination.
 */
public class EncryptionHelper {

    public enum Mode {
        ENCRYPTION,
        DECRYPTION
    }

    public enum Source {
        FILE,
        CONSOLE
    }

    public static byte[] readRawBytesFromFile(String fileName) {

        try {
            return Files.readAllBytes(Paths.get(fileName));
        }
        catch (Exception e) {
            Logger.Log("Could not read the source file " + fileName);
            // On any read failure the error is only logged and null is returned, so callers must
            // check for null.
            return null;
        }
    }

    public static byte[] combineArrays(byte[] first, byte[] second) {

        // Lengths add, e.g. a 16-byte IV and 1008 bytes give 1024. Null arguments throw.
        byte[] combined = new byte[first.length + second.length];

        System.arraycopy(first, 0, combined, 0, first.length);
        System.arraycopy(second, 0, combined, first.length, second.length);

        return combined;
    }

    public static void writeRawBytesToFile(byte[] data, String fileName) {

        try {
            // Write the bytes unchanged so that binary data survives
            Files.write(Paths.get(fileName), data);
        }
        catch (Exception e) {
            // A failed write is only logged, and the caller is not told.
            Logger.Log("Could not write the destination file " + fileName);
        }
    }
}
