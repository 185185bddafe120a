package com.dorrezo.hermes.smime;

import java.io.File;
import java.io.IOException;

/** Makes PKCS#12 test certificates at run time with the JDK's keytool. */
final class TestCerts {

    private TestCerts() {
    }

    /** A self-signed RSA certificate with its key, protected by the password. */
    static File pkcs12(File dir, String name, String email, String password)
            throws IOException, InterruptedException {
        File p12 = new File(dir, name + ".pfx");
        p12.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", name, "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "30", "-dname", "CN=" + name + ", EMAILADDRESS=" + email,
                "-storetype", "PKCS12", "-keystore", p12.getAbsolutePath(),
                "-storepass", password, "-keypass", password)
                .redirectErrorStream(true).start();
        byte[] out = new byte[8192];
        int n = p.getInputStream().read(out);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + (n > 0 ? new String(out, 0, n) : ""));
        }
        return p12;
    }
}
