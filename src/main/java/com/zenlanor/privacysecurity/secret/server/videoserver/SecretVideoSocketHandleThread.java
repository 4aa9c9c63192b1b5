/*
 * Serves a single HTTP connection for the local video server. It reads the request line and the
 * headers up to the blank line, keeping only a byte range. It then resolves the requested entry
 * through SecretVideoAuthentication and SecretFileBeanPaser, and answers 404 when either step
 * fails. Otherwise it writes a 200 or 206 header and streams the requested bytes, XOR-decoding
 * those that come from the encrypted file and copying the rest from the body file.
 */
package com.zenlanor.privacysecurity.secret.server.videoserver;

import com.zenlanor.privacysecurity.secret.SecretFileBean;
import com.zenlanor.privacysecurity.secret.SecretFileBeanPaser;
import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.SecretMasterConstant;
import com.zenlanor.privacysecurity.secret.server.arithmetic.SecretArithmeticBehead;
import com.zenlanor.privacysecurity.secret.server.arithmetic.SecretArithmeticXor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

/**
 * Answers one HTTP request of the local video server: checks the play url and streams the
 * decrypted video, honouring a "Range: bytes=a-b" header so that a player can seek.
 */
public class SecretVideoSocketHandleThread extends Thread {

	private Socket mSocket;

	public SecretVideoSocketHandleThread(Socket socket) {
		mSocket = socket;
	}

	@Override
	public void run() {
		RandomAccessFile enc = null;
		RandomAccessFile body = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
			String requestLine = reader.readLine();
			String range = null;
			String line;
			while ((line = reader.readLine()) != null && line.length() > 0) {
				// Matched case-insensitively; a later Range header replaces an earlier one.
				if (line.toLowerCase().startsWith("range: bytes=")) {
					range = line.substring("range: bytes=".length()).trim();
				}
			}
			OutputStream os = mSocket.getOutputStream();
			// Only the request line is passed to the lookup; a null line or an unknown url leads
			// to the 404 answer.
			SecretInfo info = requestLine == null ? null : SecretVideoAuthentication.getAuthIdByUrl(requestLine);
			SecretFileBean bean = info == null ? null : SecretFileBeanPaser.parse(info.encryptPath);
			if (bean == null) {
				os.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
				os.flush();
				return;
			}
			// The payload starts after the header. For BEHEAD it is only the head of the video;
			// the rest comes from the body file.
			enc = new RandomAccessFile(info.encryptPath, "r");
			// The bytes after the file header are the encrypted payload: the whole video for XOR,
			// and only the decoded prefix for BEHEAD.
			long headLength = enc.length() - bean.encryptContentIndex;
			boolean behead = bean.arithmetic == SecretMasterConstant.ENCRYPT_ARITHMETIC_BEHEAD;
			long total = headLength;
			if (behead) {
				File bodyFile = SecretArithmeticBehead.getBeheaderFile(info);
				body = new RandomAccessFile(bodyFile, "r");
				// With BEHEAD the video length is the body file's length, and the body is read at
				// the same offsets as the video; its first headLength offsets are served from the
				// encrypted file instead.
				total = bodyFile.length();
			}

			long start = 0;
			// Without a range the whole video is sent, e.g. total 1000 gives bytes 0 to 999; a
			// total of 0 gives end -1, Content-Length 0 and no body.
			long end = total - 1;
			if (range != null) {
				// The limit -1 keeps a trailing empty part, so "100-" yields ["100", ""] and end
				// stays total - 1; an explicit end is capped at total - 1.
				String[] parts = range.split("-", -1);
				start = Long.parseLong(parts[0]);
				if (parts.length > 1 && parts[1].length() > 0) {
					end = Math.min(Long.parseLong(parts[1]), total - 1);
				}
			}
			StringBuilder header = new StringBuilder();
			header.append(range != null ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
			header.append("Content-Type: video/mp4\r\nAccept-Ranges: bytes\r\nConnection: close\r\n");
			// Inclusive range length, e.g. bytes=100- of a 1000-byte video gives 900 and
			// Content-Range bytes 100-999/1000.
			header.append("Content-Length: ").append(end - start + 1).append("\r\n");
			if (range != null) {
				header.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(total).append("\r\n");
			}
			header.append("\r\n");
			os.write(header.toString().getBytes());

			byte[] buffer = new byte[64 * 1024];
			long pos = start;
			while (pos <= end) {
				// Each read is capped at the buffer size and at the bytes still to send.
				int want = (int) Math.min(buffer.length, end - pos + 1);
				int len;
				// A read never crosses headLength: e.g. with headLength 1000 and pos 990 only 10
				// decoded bytes are read, and the next pass starts at 1000 in the body file.
				// Without BEHEAD, end never passes total - 1 = headLength - 1, so the body branch
				// is not reached.
				if (pos < headLength) {
					enc.seek(bean.encryptContentIndex + pos);
					len = enc.read(buffer, 0, (int) Math.min(want, headLength - pos));
					for (int i = 0; i < len; i++) {
						buffer[i] ^= behead ? SecretArithmeticBehead.PASSWORD : SecretArithmeticXor.PASSWORD;
					}
				} else {
					body.seek(pos);
					len = body.read(buffer, 0, want);
				}
				// End of file or an empty read stops the stream early, leaving the response
				// shorter than its Content-Length.
				if (len <= 0) {
					break;
				}
				os.write(buffer, 0, len);
				pos += len;
			}
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This also runs after the 404 return, so that path closes the socket too.
			try {
				if (enc != null)
					enc.close();
				if (body != null)
					body.close();
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
