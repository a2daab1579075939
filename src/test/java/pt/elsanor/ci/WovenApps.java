package pt.elsanor.ci;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Path;
import org.aspectj.bridge.MessageHandler;
import org.aspectj.lang.JoinPoint;
import org.aspectj.tools.ant.taskdefs.AjcTask;

/**
 * Builds the tests' separate applications (src/test/apps) as the example is built: one iajc build
 * of the application's and the library's sources. Runs them in a new JVM.
 */
public final class WovenApps {

	private static final String ASPECTJ = location(JoinPoint.class) + File.pathSeparator + location(AjcTask.class);

	private WovenApps() {
	}

	/**
	 * Builds the application with ZasMessageHolder as message holder; the returned classes folder
	 * also holds the advised-joinpoints.txt that it wrote.
	 */
	public static File build(String app) throws IOException {
		File classes = new File("target/apps/" + app);
		AjcTask iajc = iajc(app, classes);
		iajc.setMessageHolderClass(ZasMessageHolder.class.getName());
		iajc.execute();
		Files.move(Paths.get("advised-joinpoints.txt"), classes.toPath().resolve("advised-joinpoints.txt"),
				StandardCopyOption.REPLACE_EXISTING);
		return classes;
	}

	/** Compiles an application that breaks compile-time rules and returns the compiler's messages. */
	public static MessageHandler compile(String app) {
		MessageHandler messages = new MessageHandler();
		AjcTask iajc = iajc(app, new File("target/apps/" + app));
		iajc.setMessageHolder(messages);
		iajc.setFailonerror(false);
		iajc.execute();
		return messages;
	}

	private static AjcTask iajc(String app, File classes) {
		Project project = new Project();
		project.init();
		AjcTask iajc = new AjcTask();
		iajc.setProject(project);
		iajc.setSourceRoots(new Path(project, "src/test/apps/" + app + File.pathSeparator + "src/main/java" + File.pathSeparator + "stubs"));
		classes.mkdirs();
		iajc.setDestdir(classes);
		iajc.setClasspath(new Path(project, ASPECTJ));
		iajc.setSource("17");
		iajc.setTarget("17");
		iajc.setCompliance("17");
		iajc.setShowWeaveInfo(true);
		return iajc;
	}

	/**
	 * Runs java with the folders first on the classpath, in the working directory, and returns
	 * what it printed. The arguments are the JVM options, the main class and its arguments.
	 */
	public static String run(File workingDirectory, List<File> classpath, String... arguments) throws IOException, InterruptedException {
		StringBuilder path = new StringBuilder();
		for (File folder : classpath) {
			path.append(folder.getAbsolutePath()).append(File.pathSeparator);
		}
		List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", path + ASPECTJ));
		command.addAll(Arrays.asList(arguments));
		Process process = new ProcessBuilder(command).directory(workingDirectory).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return output;
	}

	private static String location(Class<?> type) {
		try {
			return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}
}
