// Test-side stand-in for the certificate relay server (the vendor's relay host is not reachable and must not be called).
package stubs.relay;

import com.lumensoft.icrp.KSICRProtocol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds a certificate + encrypted key under a 12-digit number between the PC and the phone, on loopback.
 * Import: phone IMPORT1 → number; PC PC_PUT(number, cert, key); phone IMPORT2(number) → cert, key.
 * Export: PC PC_NUMBER → number; phone EXPORT1(number, cert, key); PC PC_FETCH(number) → cert, key.
 * A slot is gone once collected. Wire format: com.lumensoft.icrp.KSICRProtocol's, read and written by its own methods.
 */
public final class RelayServer {
    private enum Kind { IMPORT, EXPORT }

    private static final class Slot {
        final Kind kind;
        byte[] cert, key;

        Slot(Kind kind) { this.kind = kind; }
    }

    private final Map<String, Slot> slots = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private ServerSocket server;
    private ExecutorService pool;

    /** Listens on 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cert-relay");
            t.setDaemon(true);
            return t;
        });
        ServerSocket s = server;
        pool.execute(() -> {
            while (!s.isClosed()) {
                try {
                    Socket c = s.accept();
                    pool.execute(() -> serve(c));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return server.getLocalPort();
    }

    public synchronized void stop() throws IOException {
        if (server == null) return;
        server.close();
        pool.shutdownNow();
        server = null;
        slots.clear();
    }

    private void serve(Socket c) {
        try (Socket socket = c) {
            socket.setSoTimeout(10_000);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            Map<String, Object> res;
            try {
                res = handle(KSICRProtocol.read(in));
            } catch (IOException e) {
                res = reply("ER400", "잘못된 요청입니다: " + e.getMessage());
            }
            KSICRProtocol.write(out, res);
            out.flush();
        } catch (IOException e) {
            // client went away
        }
    }

    private Map<String, Object> handle(Map<String, Object> req) {
        Object op = req.get("OP");
        String number = req.get("NUMBER") instanceof String ? (String) req.get("NUMBER") : null;
        byte[] cert = req.get("CERT") instanceof byte[] ? (byte[]) req.get("CERT") : null;
        byte[] key = req.get("KEY") instanceof byte[] ? (byte[]) req.get("KEY") : null;
        if ("IMPORT1".equals(op)) return withNumber("SC200", newSlot(Kind.IMPORT));
        if ("PC_NUMBER".equals(op)) return withNumber("SC210", newSlot(Kind.EXPORT));
        if ("PC_PUT".equals(op)) return put(Kind.IMPORT, number, cert, key, "SC211");
        if ("EXPORT1".equals(op)) return put(Kind.EXPORT, number, cert, key, "SC202");
        if ("IMPORT2".equals(op)) return take(Kind.IMPORT, number, "SC201");
        if ("PC_FETCH".equals(op)) return take(Kind.EXPORT, number, "SC212");
        return reply("ER400", "알 수 없는 요청입니다: " + op);
    }

    private String newSlot(Kind kind) {
        while (true) {
            StringBuilder sb = new StringBuilder(12);
            for (int i = 0; i < 12; i++) sb.append((char) ('0' + random.nextInt(10)));
            String n = sb.toString();
            if (slots.putIfAbsent(n, new Slot(kind)) == null) return n;
        }
    }

    private Map<String, Object> put(Kind kind, String number, byte[] cert, byte[] key, String okCode) {
        if (number == null || cert == null || key == null) return reply("ER400", "인증번호와 인증서가 필요합니다");
        Slot slot = slots.get(number);
        if (slot == null || slot.kind != kind) return reply("ER404", "등록되지 않은 인증번호입니다");
        synchronized (slot) {
            if (slot.cert != null) return reply("ER409", "이미 인증서가 올라와 있습니다");
            slot.cert = cert;
            slot.key = key;
        }
        return reply(okCode, "인증서를 올렸습니다");
    }

    private Map<String, Object> take(Kind kind, String number, String okCode) {
        if (number == null) return reply("ER400", "인증번호가 필요합니다");
        Slot slot = slots.get(number);
        if (slot == null || slot.kind != kind) return reply("ER404", "등록되지 않은 인증번호입니다");
        synchronized (slot) {
            if (slot.cert == null) return reply("ER425", "아직 인증서가 올라오지 않았습니다");
            slots.remove(number, slot);
            Map<String, Object> res = reply(okCode, "인증서를 받았습니다");
            res.put("CERT", slot.cert);
            res.put("KEY", slot.key);
            return res;
        }
    }

    private static Map<String, Object> withNumber(String code, String number) {
        Map<String, Object> res = reply(code, "인증번호를 발급했습니다");
        res.put("RANDOMNUMBER", number);
        return res;
    }

    static Map<String, Object> reply(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("CODE", code);
        m.put("MESSAGE", message);
        return m;
    }
}
