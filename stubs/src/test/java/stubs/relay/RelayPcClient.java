// Test-side stand-in for the PC program that talks to the certificate relay (puts a certificate for the phone to import, fetches what the phone exported).
package stubs.relay;

import com.lumensoft.icrp.KSICRProtocol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

/** PC side of {@link RelayServer}. Every call is one connection; a relay refusal throws {@link RelayException}. */
public final class RelayPcClient {
    /** A relay answer whose CODE is not a success; the message starts with it, e.g. ER404 (unknown number) or ER425 (nothing there yet). */
    public static final class RelayException extends IOException {
        RelayException(String code, String message) {
            super(code + ": " + message);
        }
    }

    public static final class CertAndKey {
        public final byte[] cert, key;

        CertAndKey(byte[] cert, byte[] key) {
            this.cert = cert;
            this.key = key;
        }
    }

    private final String host;
    private final int port;

    public RelayPcClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Import: puts a certificate + encrypted key under the number the phone shows (from its import1). */
    public void putCertificate(String number, byte[] cert, byte[] key) throws IOException {
        Map<String, Object> req = request("PC_PUT");
        req.put("NUMBER", number);
        req.put("CERT", cert);
        req.put("KEY", key);
        call(req);
    }

    /** Export: asks the relay for the 12-digit number the user then types on the phone. */
    public String requestExportNumber() throws IOException {
        return (String) call(request("PC_NUMBER")).get("RANDOMNUMBER");
    }

    /** Export: collects what the phone's export1 put under the number (once). */
    public CertAndKey fetchExported(String number) throws IOException {
        Map<String, Object> req = request("PC_FETCH");
        req.put("NUMBER", number);
        Map<String, Object> res = call(req);
        return new CertAndKey((byte[]) res.get("CERT"), (byte[]) res.get("KEY"));
    }

    private static Map<String, Object> request(String op) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("OP", op);
        return m;
    }

    private Map<String, Object> call(Map<String, Object> req) throws IOException {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 10_000);
            socket.setSoTimeout(30_000);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            KSICRProtocol.write(out, req);
            out.flush();
            Map<String, Object> res = KSICRProtocol.read(new DataInputStream(new BufferedInputStream(socket.getInputStream())));
            Object code = res.get("CODE");
            if (!(code instanceof String) || !((String) code).contains("SC")) {
                throw new RelayException(String.valueOf(code), String.valueOf(res.get("MESSAGE")));
            }
            return res;
        }
    }
}
