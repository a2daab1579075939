package pt.elsanor.ci;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Text file written anew; write errors are reported on standard error.
 */
public class FileStream {

	private PrintWriter writer;

	public FileStream(String fileName) {
		try {
			writer = new PrintWriter(new FileWriter(fileName));
		} catch (IOException e) {
			System.err.println("Cannot write " + fileName + ": " + e);
		}
	}

	public void write(String text) {
		if (writer != null) writer.write(text);
	}

	public void close() {
		if (writer != null) writer.close();
	}
}
