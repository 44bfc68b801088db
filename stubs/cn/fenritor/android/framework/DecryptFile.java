// Stand-in for the app maker's DecryptFile (cn.fenritor.android.framework, not served by any
// registry): the key and encrypted configuration are not available, so this decrypts nothing.
// It closes the input and always throws; the caller catches that and reads every key as "".
package cn.fenritor.android.framework;

import java.io.IOException;
import java.io.InputStream;

public final class DecryptFile {
    private DecryptFile() {
    }

    public static InputStream decryptFile(InputStream in) throws Exception {
        if (in != null) {
            in.close();
        }
        throw new IOException("DecryptFile stand-in: no key, nothing is decrypted");
    }
}
