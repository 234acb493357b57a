// Stand-in for com.lumensoft.icrp.KSICRProtocol (certificate relay client, no registry serves it): moves a certificate between a PC and the phone through a relay server over TCP.
package com.lumensoft.icrp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Phone side of the relay. Import: import1 asks the relay for a 12-digit number (shown to the user, who types it
 * on the PC, which uploads a certificate under it); import2 collects what the PC uploaded under that number.
 * Export: the PC asks the relay for a number, the user types it on the phone, export1 uploads under it.
 *
 * The relay actually dialled is {@code -Domp.certrelay.host} (default 127.0.0.1) and {@code -Domp.certrelay.port}
 * (default: the port given here); the host given to the constructor is never dialled.
 *
 * Wire format, both ways, one request and one response per connection: u16 field count, then per field
 * writeUTF(name), a tag byte (0 = writeUTF string, 1 = s32 length + bytes). Requests carry OP; responses CODE,
 * MESSAGE and the payload fields. CODE contains "SC" on success.
 */
public class KSICRProtocol {
    private static final String HOST_PROPERTY = "omp.certrelay.host";
    public static final String PORT_PROPERTY = "omp.certrelay.port";

    private static final int CONNECT_TIMEOUT_MS = 10_000, READ_TIMEOUT_MS = 30_000;
    private static final int MAX_FIELDS = 16, MAX_BYTES = 1 << 20;

    private final int configuredPort;
    private String importNumber;

    /** host is recorded nowhere: the relay host comes from {@link #HOST_PROPERTY} only. */
    public KSICRProtocol(String host, int port) {
        this.configuredPort = port;
    }

    /** Asks the relay for a fresh 12-digit number to receive a certificate under: CODE, MESSAGE, RANDOMNUMBER. */
    public Hashtable<String, Object> import1() {
        Hashtable<String, Object> res = call(request("IMPORT1"));
        if (isSuccess(res) && res.get("RANDOMNUMBER") instanceof String) {
            synchronized (this) { importNumber = (String) res.get("RANDOMNUMBER"); }
        }
        return res;
    }

    /** Collects the certificate the PC put under the import1 number: CODE, MESSAGE, CERT (byte[]), KEY (byte[]). */
    public Hashtable<String, Object> import2() {
        String number;
        synchronized (this) { number = importNumber; }
        if (number == null) return result("ER400", "인증번호를 먼저 발급받으십시오");
        Map<String, Object> req = request("IMPORT2");
        req.put("NUMBER", number);
        Hashtable<String, Object> res = call(req);
        if (isSuccess(res)) {
            synchronized (this) { if (number.equals(importNumber)) importNumber = null; }
        }
        return res;
    }

    /** Puts a certificate and its encrypted key on the relay under the number the PC showed: CODE, MESSAGE. */
    public Hashtable<String, Object> export1(byte[] cert, byte[] key, String authNumber) {
        if (cert == null || key == null || authNumber == null || !authNumber.matches("\\d{12}")) {
            return result("ER400", "인증번호 또는 인증서가 올바르지 않습니다");
        }
        Map<String, Object> req = request("EXPORT1");
        req.put("NUMBER", authNumber);
        req.put("CERT", cert);
        req.put("KEY", key);
        return call(req);
    }

    private Hashtable<String, Object> call(Map<String, Object> req) {
        String host = System.getProperty(HOST_PROPERTY, "127.0.0.1");
        int port = Integer.getInteger(PORT_PROPERTY, configuredPort);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            socket.setSoTimeout(READ_TIMEOUT_MS);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            write(out, req);
            out.flush();
            Hashtable<String, Object> res = read(new DataInputStream(new BufferedInputStream(socket.getInputStream())));
            if (!(res.get("CODE") instanceof String)) return result("NT300", "중계 서버 응답이 올바르지 않습니다");
            return res;
        } catch (IOException e) {
            return result("NT300", "중계 서버 통신 오류: " + e.getMessage());
        }
    }

    private static Map<String, Object> request(String op) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("OP", op);
        return m;
    }

    private static Hashtable<String, Object> result(String code, String message) {
        Hashtable<String, Object> h = new Hashtable<>();
        h.put("CODE", code);
        h.put("MESSAGE", message);
        return h;
    }

    private static boolean isSuccess(Hashtable<String, Object> res) {
        Object code = res.get("CODE");
        return code instanceof String && ((String) code).contains("SC");
    }

    /** Writes one message in the wire format (also the relay stand-in's). */
    public static void write(DataOutputStream out, Map<String, Object> fields) throws IOException {
        out.writeShort(fields.size());
        for (Map.Entry<String, Object> f : fields.entrySet()) {
            out.writeUTF(f.getKey());
            if (f.getValue() instanceof byte[]) {
                byte[] b = (byte[]) f.getValue();
                out.writeByte(1);
                out.writeInt(b.length);
                out.write(b);
            } else {
                out.writeByte(0);
                out.writeUTF(String.valueOf(f.getValue()));
            }
        }
    }

    /** Reads one message in the wire format (also the relay stand-in's). */
    public static Hashtable<String, Object> read(DataInputStream in) throws IOException {
        int n = in.readUnsignedShort();
        if (n > MAX_FIELDS) throw new IOException("too many fields");
        Hashtable<String, Object> h = new Hashtable<>();
        for (int i = 0; i < n; i++) {
            String name = in.readUTF();
            int tag = in.readUnsignedByte();
            if (tag == 0) {
                h.put(name, in.readUTF());
            } else if (tag == 1) {
                int len = in.readInt();
                if (len < 0 || len > MAX_BYTES) throw new IOException("field too large");
                byte[] b = new byte[len];
                in.readFully(b);
                h.put(name, b);
            } else {
                throw new IOException("bad field tag " + tag);
            }
        }
        return h;
    }
}
