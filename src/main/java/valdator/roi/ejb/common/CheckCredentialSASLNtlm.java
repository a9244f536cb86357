package valdator.roi.ejb.common;

import valdator.commons.encrypt.ntlm.DesEncryption;
import valdator.commons.encrypt.ntlm.NTLMEncryption;
import valdator.commons.string.StringUtils;
import valdator.commons.utils.ChallengeGenerator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;

/**
 * The server side of a SASL NTLM login (NTLMSSP messages in base64): the client's type 1 message,
 * the server's type 2 message with a new challenge, the client's type 3 message with user, domain
 * and LM/NT responses, which checkCredential checks against the user's hashes (NTLM, LM and
 * NTLMv2 responses, as CheckCredentialSMB does).
 */
public class CheckCredentialSASLNtlm implements CheckCredentialInterface {

   private static final byte[] SIGNATURE = {'N', 'T', 'L', 'M', 'S', 'S', 'P', 0};
   private static final int NEGOTIATE_UNICODE = 0x00000001;
   private static final int NEGOTIATE_OEM = 0x00000002;
   private static final int REQUEST_TARGET = 0x00000004;
   private static final int NEGOTIATE_NTLM = 0x00000200;
   private static final int NEGOTIATE_ALWAYS_SIGN = 0x00008000;

   private int clientFlags;
   private byte[] challenge;
   private boolean unicode;
   private String userName;
   private String domain;
   private byte[] lmResponse;
   private byte[] ntResponse;

   public void setType1Message(String type1B64) throws Exception {
      ByteBuffer b = message(type1B64, 1);
      clientFlags = (b.limit() >= 16) ? b.getInt(12) : NEGOTIATE_UNICODE;
   }

   /** the type 2 message: a new 8 byte challenge, no target information */
   public String getType2MessageB64() {
      challenge = ChallengeGenerator.getRealChallenge(8);
      int flags = NEGOTIATE_NTLM | NEGOTIATE_ALWAYS_SIGN | REQUEST_TARGET
            | (((clientFlags & NEGOTIATE_UNICODE) != 0) ? NEGOTIATE_UNICODE : NEGOTIATE_OEM);
      ByteBuffer b = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
      b.put(SIGNATURE);
      b.putInt(2);
      // target name: empty, after the header
      b.putShort((short) 0).putShort((short) 0).putInt(48);
      b.putInt(flags);
      b.put(challenge);
      // context and target information: none
      b.putLong(0);
      b.putShort((short) 0).putShort((short) 0).putInt(48);
      return Base64.getEncoder().encodeToString(b.array());
   }

   public void setType3Message(String type3B64) throws Exception {
      ByteBuffer b = message(type3B64, 3);
      lmResponse = field(b, 12);
      ntResponse = field(b, 20);
      int flags = (b.limit() >= 64) ? b.getInt(60) : clientFlags;
      unicode = (flags & NEGOTIATE_UNICODE) != 0;
      domain = text(field(b, 28));
      userName = text(field(b, 36));
   }

   public String getUserName() {
      return userName;
   }

   private static ByteBuffer message(String b64, int type) throws Exception {
      byte[] data = Base64.getDecoder().decode(b64.trim());
      ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
      for (int i = 0; i < SIGNATURE.length; i++) {
         if (data.length < 12 || data[i] != SIGNATURE[i]) {
            throw new Exception("No NTLM message");
         }
      }
      if (b.getInt(8) != type) {
         throw new Exception("NTLM message of type " + b.getInt(8) + ", expected " + type);
      }
      return b;
   }

   /** a security buffer of the message: length, allocated length, offset */
   private static byte[] field(ByteBuffer b, int pos) {
      int length = b.getShort(pos) & 0xffff;
      int offset = b.getInt(pos + 4);
      byte[] data = new byte[length];
      for (int i = 0; i < length; i++) {
         data[i] = b.get(offset + i);
      }
      return data;
   }

   private String text(byte[] data) throws Exception {
      return new String(data, unicode ? "UTF-16LE" : "US-ASCII");
   }

   public boolean checkCredential(CredentialObject credential, String lmHash, String ntlmHash, String ngosPassword)
         throws Exception {
      if (challenge == null || ntResponse == null) {
         return false;
      }
      StringUtils su = new StringUtils();
      String nt = su.toHexString(ntResponse);
      if (ntlmHash != null) {
         NTLMEncryption ntlm = new NTLMEncryption();
         if (ntResponse.length == 24 && nt.equalsIgnoreCase(su.toHexString(ntlm.encryptFromHash(ntlmHash, challenge)))) {
            return true;
         }
         if (ntResponse.length > 24) {
            if (nt.equalsIgnoreCase(ntlm.getCompletePasswordHash(nt, userName, ntlmHash, domain, challenge, false))
                  || nt.equalsIgnoreCase(ntlm.getCompletePasswordHash(nt, userName, ntlmHash, domain, challenge, true))) {
               return true;
            }
         }
      }
      if (lmHash != null && lmResponse != null && lmResponse.length == 24) {
         String lm = su.toHexString(new DesEncryption().getDesEncodedPasswordFromBase(lmHash, challenge));
         return lm.equalsIgnoreCase(su.toHexString(lmResponse));
      }
      return false;
   }
}
