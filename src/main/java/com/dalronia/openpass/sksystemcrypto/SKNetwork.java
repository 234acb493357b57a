/*
 * Sends and receives length-prefixed messages over one TCP socket. netOpen connects and wraps the
 * socket streams; writeToken and readToken then exchange frames of one type byte, a
 * lengthFieldSize-byte big-endian length, and the payload. netClose releases the streams and
 * socket. Failures return an error code or null and also set mLastErrorCode and mLastErrorString.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class SKNetwork extends SKDefine {
    public Socket socket = null;
    public DataOutputStream outputStream = null;
    public DataInputStream inputStream = null;
    /**
     * Width in bytes of the length field; readToken and writeToken must agree on it.
     */
    public int lengthFieldSize = 2;
    /**
     * Type byte of the last frame read by readToken.
     */
    public byte messageType;

    /**
     * Closes each stream and the socket when present. It returns mLastErrorCode, which is not
     * reset first, so an earlier error can still be reported.
     */
    public int netClose() {
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
            }

            if (this.outputStream != null) {
                this.outputStream.close();
            }

            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.mLastErrorCode = ERROR_FAIL_TO_NET_CLOSE;
            this.mLastErrorString = "ERROR_FAIL_TO_NET_CLOSE";
        }

        return this.mLastErrorCode;
    }

    public int netOpen(String serverName, int serverPort) {
        this.clearLastError();

        try {
            InetAddress inetAddress = InetAddress.getByName(serverName);
            this.socket = new Socket(inetAddress, serverPort);
            this.outputStream = new DataOutputStream(this.socket.getOutputStream());
            this.inputStream = new DataInputStream(this.socket.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            this.mLastErrorCode = ERROR_FAIL_TO_CONNECT;
            this.mLastErrorString = "ERROR_FAIL_TO_CONNECT";
        }

        return this.mLastErrorCode;
    }

    /**
     * Reads the header first, then exactly messageLength payload bytes; readFully blocks until
     * they arrive.
     */
    public byte[] readToken() {
        byte[] buf = new byte[this.lengthFieldSize + 1];
        long multiplier = 1L;

        try {

            this.inputStream.readFully(buf);
            this.messageType = buf[0];
            int messageLength = 0;

            for(int i = 1; i <= this.lengthFieldSize; ++i) {
                // Bytes are read from the last header byte back to the first, each weighted by a
                // growing power of 256. With header bytes 0x01 0x02, the length is 0x02*1 +
                // 0x01*256 = 258.
                messageLength = (int)(messageLength + (buf[this.lengthFieldSize - i + 1] & 255) * multiplier);
                multiplier *= 256L;
            }

            // A zero length is rejected; after the loop, multiplier is 256 to the power
            // lengthFieldSize.
            if (messageLength <= 0 || messageLength > multiplier) {
                this.mLastErrorCode = ERROR_FAIL_TO_READ_MSG;
                this.mLastErrorString = "ERROR_FAIL_TO_READ_MSG";
                return null;
            }

            byte[] data = new byte[messageLength];
            this.inputStream.readFully(data);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            this.mLastErrorCode = ERROR_FAIL_TO_NET_CLOSE;
            this.mLastErrorString = "ERROR_FAIL_TO_NET_CLOSE";
            return null;
        }
    }

    /**
     * Returns the number of bytes written, header included, or the error code.
     */
    public int writeToken(byte[] data, byte dataType) {
        try {
            int sz = 1 + this.lengthFieldSize + data.length;
            byte[] buf = new byte[sz];
            buf[0] = dataType;

            for(int i = 1; i <= this.lengthFieldSize; ++i) {
                // Writes the length big-endian. For 258 bytes with a 2-byte field this gives 0x01
                // 0x02, and bits above lengthFieldSize bytes are dropped.
                buf[i] = (byte)(data.length >> (this.lengthFieldSize - i) * 8 & 255);
            }

            System.arraycopy(data, 0, buf, this.lengthFieldSize + 1, data.length);
            this.outputStream.write(buf);
            return sz;
        } catch (IOException e) {
            e.printStackTrace();
            this.mLastErrorCode = ERROR_FAIL_TO_WRITE_MSG;
            this.mLastErrorString = "ERROR_FAIL_TO_WRITE_MSG";
            return this.mLastErrorCode;
        }
    }
}
