// Stand-in for com.lumensoft.ks.KSCertificateLoader (certificate library, no registry serves it): lists the certificates in the device store.
package com.lumensoft.ks;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class KSCertificateLoader {
    private KSCertificateLoader() {}

    /** Every readable certificate+key pair in the store (by folder name); damaged entries are skipped. */
    public static List<KSCertificate> getUserCertificateList(Context context) {
        List<KSCertificate> out = new ArrayList<>();
        File[] dirs = KSCertificateManager.storeDir(context).listFiles(File::isDirectory);
        if (dirs == null) return out;
        Arrays.sort(dirs);
        for (File dir : dirs) {
            try {
                out.add(new KSCertificate(KSCertificateManager.read(new File(dir, KSCertificateManager.CERT_FILE)),
                        KSCertificateManager.read(new File(dir, KSCertificateManager.KEY_FILE)), dir));
            } catch (Exception e) {
                // missing or unreadable part: not a usable certificate
            }
        }
        return out;
    }
}
