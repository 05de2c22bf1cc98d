/*
 * Checks whether a named feature may run at a given version, taking the license either from a
 * local file or from a license server, as chosen by the ASIPS_LICENSE environment variable. Both
 * paths produce one line of license text. Its part before "SIG=" is verified as SHA1withDSA
 * against the embedded public key, then split into fields for version, date range and node lock.
 * In server mode the reply is first checked with an HMAC over the data plus a fresh random seed,
 * and a keep-alive thread holds the socket open until licrel interrupts it. Each outcome sets
 * licmsg and returns 0 or a distinct negative code.
 */
package peas3;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Lic {
  private static final byte[] pubkey;
  private static final byte[] hmacKey;

 static {
// X.509 encoded DSA public key (placeholder)
pubkey = new byte[] {
};
// HMAC-SHA1 key shared with the license server (placeholder)
hmacKey = new byte[] {
};
}

 /**
  * Set only by a successful server-mode licget, and replaced on each such call; licrel interrupts
  * whichever thread it holds.
  */
 private static LicThread thread = null;
 public static String licmsg;

  /**
   * Returns 0 on success; codes -1 to -11 cover the file path and shared checks, and -20 to -26
   * the server exchange.
   */
  public static int licget(String feature,double version) {
	// initialize
    String licvalue = System.getenv("ASIPS_LICENSE");
    if (licvalue == null) {licmsg = "environment variable not defined"; return -1;}
    String licdata;
    int flip;
    int posat = licvalue.indexOf('@');
    // A value without '@' is a file path (flip 0); with '@' it names a server (flip 1).
    if (posat == -1) flip = 0; else flip = 1;
    if (flip == 0) {
      FileReader fr;
      BufferedReader br;
      try {
    	fr = new FileReader(licvalue);
    	br = new BufferedReader(fr);
      }
      catch (Exception e) {licmsg = "cannot open license file"; return -2;}
      // scan for feature
      boolean flag = false;
      try {
        licdata = br.readLine();
        while (licdata != null) {
          // The feature name is the text from index 4 up to the next space, so the first four
          // characters of each line are skipped; the first matching line becomes licdata.
          if (licdata.substring(4,licdata.indexOf(' ',4)).equals(feature)) {flag = true; break;}
          licdata = br.readLine();
        }
        if (!flag) {licmsg = "feature not available in this license"; return -4;}
      }
      catch (Exception e) {licmsg = "license file read error"; return -3;}
    } else {
      int port;
      if (posat <= 0) {licmsg = "bad environment variable value"; return -20;}
      // For "27000@host" the port is 27000 and the host is "host"; posat of 0 means an empty port
      // and is rejected above.
      port = Integer.parseInt(licvalue.substring(0,posat));
      if (licvalue.length()-posat-1 <= 0) {licmsg = "bad environment variable value"; return -20;}
      String lichost = licvalue.substring(posat+1);
      Socket sock = null;
      InputStream istr = null;
      OutputStream ostr = null;
      // connect
      try {
        sock = new Socket(lichost,port);
        istr = sock.getInputStream();
        ostr = sock.getOutputStream();
      }
      catch (Exception e) {licmsg = "connection to license server failed"; return -21;}
      // generate a 32bit random number ("seed")
      SecureRandom rand = new SecureRandom();
      byte[] seed = new byte[4];
      // The seed goes into the HMAC below, so a reply captured from another request fails the
      // comparison.
      rand.nextBytes(seed);
      // send the random number
      try {ostr.write(seed);}
      catch (Exception e) {licmsg = "sending request failed"; return -23;}
      // send the feature
      try {ostr.write(feature.getBytes());}
      catch (Exception e) {licmsg = "sending request failed"; return -23;}
      // receive the signature
      byte[] signature;
      try {
        signature = new byte[20];
        // An HMAC-SHA1 result is 20 bytes; a short read is reported as the license being refused.
        if (istr.read(signature) != 20) throw new Exception();
      } catch (Exception e) {
        licmsg = "license not avialble. another instance is running";
        return -24;
      }
      // receive the data
      byte[] data;
      int datlen;
      try {
        data = new byte[260];
        // datlen is whatever one read returns, at most 260 bytes.
        datlen = istr.read(data);
        if (datlen <= 0) throw new Exception();
      } catch (Exception e) {licmsg = "receive failed"; return -24;}
      // generate digest
      byte[] signature2;
      // Data followed by the seed, e.g. 100 data bytes give a 104-byte buffer.
      byte[] aux = new byte[datlen+4];
      System.arraycopy(data,0,aux,0,datlen);
      System.arraycopy(seed,0,aux,datlen,4);
      try {
        SecretKeySpec key = new SecretKeySpec(hmacKey, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(key);
        mac.update(aux);
        signature2 = mac.doFinal();
      } catch (Exception e) {licmsg = "error while receive data verification"; return -25;}
      // compare signatures
      if (!Arrays.equals(signature2,signature)) {licmsg = "receive data corrupted"; return -26;}
      licdata = new String(data,0,datlen);
      // launch thread
      thread = new LicThread(sock);
      thread.start();
    }
    // find signature
    int pos1 = licdata.indexOf("SIG=");
    if (pos1 == -1) {licmsg = "license signature not found"; return -5;}
    String hashval = licdata.substring(0,pos1);
    // convert signature to binary
    int siglen = (licdata.length()-pos1-4)/2;
    byte[] sigbin = new byte[siglen]; 
    for (int i=0;i<siglen;i++)
      sigbin[i] = (byte)Integer.parseInt(licdata.substring(pos1+4+2*i,pos1+4+2*(i+1)),16);
    PublicKey pk;
    try {
      // read public key
      X509EncodedKeySpec spec = new X509EncodedKeySpec(pubkey);
      KeyFactory kf = KeyFactory.getInstance("DSA");
      pk = kf.generatePublic(spec);
    }
    catch (Exception e) {licmsg = "public key is corrupted"; return -6;}
    // check signature
    try {
      Signature sig = Signature.getInstance("SHA1withDSA");
      sig.initVerify(pk);
      sig.update(hashval.getBytes());
      if (!sig.verify(sigbin)) {licmsg = "bad signature"; return -7;};
    }
    catch (Exception e) {licmsg = "sign verify error"; return -7;}
    // parse hash value
    String[] hashvals = hashval.split(" ");
    // A license for 2.0 rejects a request for 2.1 but allows 1.5.
    if (Double.parseDouble(hashvals[2]) < version) {licmsg = "cannot run this version"; return -8;}
    // get date
    GregorianCalendar cal = new GregorianCalendar();
    // Calendar.MONTH is zero-based, hence +1; the yyyy-MM-dd form makes string comparison match
    // date order.
    String today = String.format("%04d-%02d-%02d", 
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH)+1,
            cal.get(Calendar.DAY_OF_MONTH));
    // Both the start and end dates are inclusive.
    if (today.compareTo(hashvals[3]) < 0) {licmsg = "license period has not started yet"; return -9;}
    if (today.compareTo(hashvals[4]) > 0) {licmsg = "license expired"; return -10;}
    if (flip == 0) {
      // check if valid per host
      if (!hashvals[5].equals("0")) {licmsg = "this license is not a node lock license"; return -11;}
      boolean flag;
      try {
        Enumeration e = NetworkInterface.getNetworkInterfaces();
        flag = false;
        while (e.hasMoreElements()) {
          NetworkInterface n = (NetworkInterface) e.nextElement();
          byte[] mac = n.getHardwareAddress();
          if (mac == null || mac.length == 0) continue;
          String macstr = "";
          // The first six bytes as uppercase hex, e.g. 00:1A:2B:3C:4D:5E becomes "001A2B3C4D5E",
          // to compare with field 6.
          for (int i=0;i<6;i++) macstr += String.format("%02X",mac[i]);
          // Interfaces reporting an all-zero address are skipped.
          if (macstr.equals("000000000000")) continue;
          if (macstr.equals(hashvals[6])) {flag = true; break;}
        }
      }
      catch (Exception e) {e.printStackTrace(); licmsg = "cannot get hardare address"; return -11;}
      if (!flag) {licmsg = "locked to different host"; return -11;}
    }
    licmsg = "no error";
    return 0;
  }

  /**
   * Does nothing in file mode or before any server-mode licget; exceptions are ignored.
   */
  public static void licrel() {try {
    if (thread != null) thread.interrupt();
  } catch (Exception e) {}
  }

  private static class LicThread extends Thread {
	private volatile Socket sock;

	public LicThread(Socket sock_) {
		sock = sock_;
	}

    // keep-alive: send a byte to the license server every minute until interrupted
    public void run() {try {
      // Writes one '.' and then sleeps 60 seconds; an interrupt during the sleep or a failed write
      // ends the loop silently.
      OutputStream ostr = sock.getOutputStream();
      while (true) {
        ostr.write('.');
        Thread.sleep(60000);
      }
    } catch (Exception e) {}
    }
  }
}
