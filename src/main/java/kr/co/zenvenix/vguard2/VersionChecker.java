/*
 * Decides whether an update is needed by comparing the version string a server returns with the
 * first field of a local version file. checkVersion first asks checkBreakTime whether enough time
 * has passed, using a native wait interval and a timestamp on the third line of that same file. It
 * then calls fetchVersion, which posts the device id over HTTP or hands off to fetchVersionSsl
 * when the environment enables SSL. Network and file failures come back as the marker strings "*"
 * and "*TimeoutException", not as exceptions, and checkVersion maps them to return codes.
 */
package kr.co.zenvenix.vguard2;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

class VersionChecker {
	private final String fallbackUrl = "http://update.vendor.example:8080/VGuard_Server_New/version.jsp";
	/**
	 * Built when the object is created from VGuard's static host and port, so those must be set
	 * before construction.
	 */
	private String serverUrl = "http://" + VGuard.hostIP + ":" + Integer.toString(VGuard.hostPort)
			+ "/VGuard_Server_New/version.jsp";
	/**
	 * Assembled in the constructor from decoded fragments around the host and the SSL port.
	 */
	private String sslServerUrl;
	private String dataDir = null;

	private Context context = null;
	private String packageName = "";

	public VersionChecker(Context context) {
		sslServerUrl = StringUtil.decode("38176073ec4d43432d79e47479bd6b32") + VGuard.hostIP + ":"
				+ Integer.toString(VGuard.hostClosureSSLPort)
				+ StringUtil.decode("e3e2cfabf9f23c33763cbb067cda6beadcd1d7391c777bc91fe066232aea529be3c13af0650cb34755288960379eaee0");
		dataDir = context.getApplicationInfo().dataDir + "/";

		this.packageName = context.getApplicationContext().getPackageName();
		// For this host name the fixed URL, with its own port, replaces the one built from
		// VGuard.hostPort.
		if (VGuard.hostIP.equals("update.vendor.example"))
			serverUrl = fallbackUrl;
	}

	/**
	 * Returns 2 when the check is skipped or the versions match, 1 when they differ, 0 when either
	 * side is "*", and -2 on a server timeout. For example, a server reply "1.2.3,x\r\n" is
	 * trimmed and split to "1.2.3"; a local "1.2.3" gives 2. The SSL error reply "*,*" splits to
	 * "*" and gives 0.
	 */
	public int checkVersion(boolean useSSL) {
		if (!checkBreakTime(context)) // 대기 시간이 지나지 않았으면 업데이트 확인하지 않음
			return 2;
		String version = fetchVersion(useSSL).trim().split(",")[0];
		String local = readLocalVersion();
		if (version.equals("*") || local.equals("*"))
			return 0;
		if (version.endsWith("*TimeoutException"))
			return -2;
		if (!version.equals(local))
			return 1;
		else if (version.equals(local))
			return 2;

		return 0;
	}

	/**
	 * Returns true when a check may proceed. A native break time of 0 turns off the wait.
	 */
	private boolean checkBreakTime(Context context) {
		int breakTime = 0;
		try {
			breakTime = new EdexJNI().GetBreakTime();
		} catch (UnsatisfiedLinkError e) {
			// Loads the native library only after a first call fails, then retries; a second
			// failure is not caught.
			System.loadLibrary("edex");
			breakTime = new EdexJNI().GetBreakTime();
		}

		if (breakTime == 0)
			return true;

		BufferedReader reader = null;
		long versionReadedTime = 0L;
		long currentTime = 0L;
		long differentOfTime = 0L;
		try {
			reader = new BufferedReader(new FileReader(dataDir + FileNames.VERSION_INFO));
			// 세 번째 줄에 기록된 시각을 읽음
			String extractTime = "";
			// Keeps only the third line. A shorter file makes readLine return null, which allows
			// the check.
			for (int i = 0; i < 3; i++)
				extractTime = reader.readLine();

			if ((extractTime == null) || (extractTime.length() == 0))
				return true;

			versionReadedTime = Long.parseLong(extractTime);
			currentTime = Calendar.getInstance().getTimeInMillis();
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		differentOfTime = currentTime - versionReadedTime;
		// A negative gap, where the stored time is later than now, allows the check.
		if (differentOfTime < 0L)
			return true;

		// The break time is compared directly with milliseconds: with 3600000 and a 1800000 ms gap
		// the method returns false, and checkVersion returns 2.
		if (differentOfTime > breakTime) {
			return true;
		}
		return false;
	}

	public String fetchVersion(boolean useSSL) {
		if (Environment2.isSslEnabled())
			return fetchVersionSsl(useSSL);
		byte[] buffer = new byte[1024];
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		String key = "";

		VGuard vg = VGuard.getInstance();
		if (vg != null) {
			// Without a VGuard instance the key stays empty, and an encoded empty string is sent.
			key = VGuard.getInstance().DeviceId();
		}
		try {
			URL url = new URL(serverUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(5000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setDefaultUseCaches(false);
			connection.setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate");
			connection.setRequestProperty("Pragma", "no-cache");
			connection.setRequestProperty("Expires", "0");
			connection.setRequestProperty("Connection", "close");
			// The headers carry the encoded auth key, device id and package name, and the body
			// repeats the encoded device id.
			connection.setRequestProperty("KEY", StringUtil.encode(VGuard.AuthKey));
			connection.setRequestProperty("MID", StringUtil.encode(key));
			connection.setRequestProperty("PKG", StringUtil.encode(this.packageName));
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(StringUtil.encode(key).getBytes());

			outputStream.flush();
			outputStream.close();
			inputStream = connection.getInputStream();

			// Reads chunks of up to 1024 bytes decoded as EUC-KR, strips a leading "\r\n\r\n", and
			// returns the first chunk that is still non-empty, so anything past that chunk is
			// ignored. A chunk of only "\r\n\r\n" becomes empty and the loop reads on; end of
			// stream gives "".
			while (true) {
				int read = inputStream.read(buffer);
				if (read == -1)
					return "";
				String result = new String(buffer, 0, read, "euc-kr");

				if (result.startsWith("\r\n\r\n")) {
					result = result.substring(4, result.length());
				}
				if (result.length() > 0) {
					return result;
				}
			}
		} catch (SocketTimeoutException e) {
			// Connect or read timeouts become the marker that checkVersion turns into -2.
			e.printStackTrace();
			return "*TimeoutException";
		} catch (Exception exception) {
			// Any other failure becomes "*", which checkVersion turns into 0.
			exception.printStackTrace();
			return "*";
		} finally {
			connection.disconnect();

			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Uses the same request and reply handling as fetchVersion, but over HTTPS to sslServerUrl.
	 * With useSSL, the current default socket factory is saved before CertManager.install. It is
	 * put back on each install error and again in the finally block.
	 */
	public String fetchVersionSsl(boolean useSSL) {
		byte[] buffer = new byte[1024];
		HttpsURLConnection connection = null;
		InputStream inputStream = null;
		String key = "";

		VGuard vg = VGuard.getInstance();
		if (vg != null)
			key = VGuard.getInstance().DeviceId();
		SSLSocketFactory ssf = null;
		if (useSSL) {
			String id = FileUtil.readFile(dataDir + FileNames.CERT_FILE);
			if (id == null) {
				// A missing certificate file gives "*,*"; its first field "*" makes checkVersion
				// return 0.
				return "*,*";
			}
			try {
				ssf = HttpsURLConnection.getDefaultSSLSocketFactory();
				CertManager.install(id);
			} catch (KeyManagementException e) {
				HttpsURLConnection.setDefaultSSLSocketFactory(ssf);
				return "*,*";
			} catch (UnrecoverableKeyException e) {
				HttpsURLConnection.setDefaultSSLSocketFactory(ssf);
				return "*,*";
			} catch (NoSuchAlgorithmException e) {
				HttpsURLConnection.setDefaultSSLSocketFactory(ssf);
				return "*,*";
			} catch (KeyStoreException e) {
				HttpsURLConnection.setDefaultSSLSocketFactory(ssf);
				return "*,*";
			} catch (CertificateException e) {
				HttpsURLConnection.setDefaultSSLSocketFactory(ssf);
				return "*,*";
			} catch (IOException e) {
				HttpsURLConnection.setDefaultSSLSocketFactory(ssf);
				return "*,*";
			}
		}
		try {
			URL url = new URL(sslServerUrl);
			connection = (HttpsURLConnection) url.openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(5000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setDefaultUseCaches(false);
			connection.setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate");
			connection.setRequestProperty("Pragma", "no-cache");
			connection.setRequestProperty("Expires", "0");
			connection.setRequestProperty("Connection", "close");
			connection.setRequestProperty("KEY", StringUtil.encode(VGuard.AuthKey));
			connection.setRequestProperty("MID", StringUtil.encode(key));
			connection.setRequestProperty("PKG", StringUtil.encode(this.packageName));

			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(StringUtil.encode(key).getBytes());

			outputStream.flush();
			outputStream.close();
			inputStream = connection.getInputStream();

			while (true) {
				int read = inputStream.read(buffer);
				if (read == -1)
					return "";
				String result = new String(buffer, 0, read, "euc-kr");

				if (result.startsWith("\r\n\r\n")) {
					result = result.substring(4, result.length());
				}
				if (result.length() > 0) {
					return result;
				}
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return "*TimeoutException";
		} catch (Exception exception) {
			exception.printStackTrace();
			return "*";
		} finally {
			connection.disconnect();

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// ssf is set only on the useSSL path, so other calls leave the default factory
			// untouched.
			if (ssf != null)
				HttpsURLConnection.setDefaultSSLSocketFactory(ssf);
		}
	}

	/**
	 * Skips empty lines and returns the first comma field of the first non-empty line, e.g.
	 * "\n1.0.5,abc" gives "1.0.5". A missing file, a read error or a file with no non-empty line
	 * gives "*".
	 */
	public String readLocalVersion() {
		String line = "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(dataDir + FileNames.VERSION_INFO));
			do {
				line = reader.readLine();
			} while ((line != null) && (line.length() <= 0));
			reader.close();
		} catch (FileNotFoundException e) {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException exception) {
					exception.printStackTrace();
				}
			}
			return "*";
		} catch (IOException e) {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException exception) {
					exception.printStackTrace();
				}
			System.err.println(e);
			return "*";
		}
		if (line == null)
			return "*";
		return line.split(",")[0];
	}
}
