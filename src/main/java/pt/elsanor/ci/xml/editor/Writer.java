/*
 * Builds the password-based cipher shared with Reader and opens an encrypting UTF-8 writer on a
 * file. The writer's content begins with the password block, which Reader checks and strips.
 */
package pt.elsanor.ci.xml.editor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Writes the policy file encrypted with a password; Reader reads it back.
 */
public final class Writer {

	/**
	 * Reader decrypts with these same values through cipher(), so changing either one makes
	 * existing files unreadable.
	 */
	private static final byte[] SALT = { 0x5a, 0x41, 0x53, 0x2d, 0x70, 0x6f, 0x6c, 0x21 };
	private static final int ITERATIONS = 1000;

	private Writer() {
	}

	/**
	 * A writer of the file's new content, which starts with the password block that Reader
	 * checks.
	 */
	public static BufferedWriter getCipherOut(File file, String password) throws IOException, InvalidKeyException,
			InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException {
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE, password);
		// FileOutputStream replaces any existing content. The caller must close the writer,
		// because CipherOutputStream writes the final padded block only on close; an unclosed file
		// lacks that last block.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				new CipherOutputStream(new FileOutputStream(file), cipher), StandardCharsets.UTF_8));
		writer.write(XmlEditorConstants.PASSWORD_BLOCK);
		return writer;
	}

	/**
	 * Package-private so that Reader gets a cipher with the same key and parameters; mode chooses
	 * encryption or decryption.
	 */
	static Cipher cipher(int mode, String password) throws InvalidKeyException, InvalidKeySpecException,
			NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException {
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(XmlEditorConstants.PBEWITH_MD5AND_DES);
		Cipher cipher = Cipher.getInstance(XmlEditorConstants.PBEWITH_MD5AND_DES);
		cipher.init(mode, keyFactory.generateSecret(new PBEKeySpec(password.toCharArray())),
				new PBEParameterSpec(SALT, ITERATIONS));
		return cipher;
	}
}
