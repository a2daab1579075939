/*
 * Decrypts a whole file with the password-derived cipher that Writer builds, checks that the
 * plaintext starts with the password block, and returns the rest as a character stream.
 */
package pt.elsanor.ci.xml.editor;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Reads a policy file that Writer encrypted.
 */
public final class Reader {

	private Reader() {
	}

	/**
	 * The decrypted content of the file. A wrong password gives InvalidKeyException.
	 */
	public static java.io.Reader getCipherIn(File file, String password) throws IOException, InvalidKeyException,
			InvalidKeySpecException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchPaddingException {
		Cipher cipher = Writer.cipher(Cipher.DECRYPT_MODE, password);
		String content;
		try {
			content = new String(cipher.doFinal(Files.readAllBytes(file.toPath())), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			// Decryption failures, such as bad padding from a wrong key, are reported as
			// InvalidKeyException, the same as the prefix check below.
			throw new InvalidKeyException(e);
		}
		// A wrong key can still decrypt without error into other bytes, so the known prefix is
		// what confirms the password.
		if (!content.startsWith(XmlEditorConstants.PASSWORD_BLOCK)) {
			throw new InvalidKeyException("Wrong password for " + file);
		}
		return new StringReader(content.substring(XmlEditorConstants.PASSWORD_BLOCK.length()));
	}
}
