/*
 * Reads each line of the classpath resource advised-joinpoints.txt into a set, once, when the
 * class is initialized. It answers whether a signature pattern matches one of those lines. The
 * static block creates the single instance and calls load. isSignaturePatternAccessControlled then
 * compares the text before the first "=" of each line against the pattern using
 * ExpressionParser.areExpressionsEquivalent. When the resource is missing, every pattern counts as
 * controlled.
 */
package pt.elsanor.ci.zas.authorization;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import pt.elsanor.ci.logical.ExpressionParser;

public class AdvisedJoinpointsLoader {

    private static final String ADVISED_JOINPOINTS_TXT = "advised-joinpoints.txt";

    private Set<String> joinpointsSignatures = new HashSet<>();

    private boolean wasLoaded;

    private boolean doesAdviseFileExist = false;

    /**
     * Static initializers run in textual order, so this field is set before the static block below
     * uses it.
     */
    private static AdvisedJoinpointsLoader instance = new AdvisedJoinpointsLoader();

    static {
        instance.load();
    }

    private AdvisedJoinpointsLoader() {
    }

    void load() {
        // Makes load run its body once; later calls return at once.
        if(wasLoaded)
            return;

        wasLoaded = true;

        // Read the advised joinpoints file from the classpath
        URL url = getClass().getClassLoader().getResource(ADVISED_JOINPOINTS_TXT);
        System.out.println(this.getClass().getClassLoader());
        System.out.println("\t" + getClass().getClassLoader().getResource(ADVISED_JOINPOINTS_TXT));
        // The resource is read through its URL, so it may lie in a folder or inside an archive.
        if (url != null) {
            doesAdviseFileExist = true;
            processFile(url);
        } else {
            System.out.println("File " + ADVISED_JOINPOINTS_TXT + " does not exist");
        }
    }

    private void processFile(URL advisedJoinpointsFile) {
        String record = "";
        try (BufferedReader br = new BufferedReader(new InputStreamReader(advisedJoinpointsFile.openStream()))) {
            // Each line is stored as it is; duplicate lines collapse into one entry of the set,
            // and empty lines are kept.
            while ( (record = br.readLine()) != null ) {
                joinpointsSignatures.add(record);
            }

        } catch (IOException e) {
            // The IOException is wrapped in an Error. When load is reached from the static block,
            // this makes class initialization fail with ExceptionInInitializerError.
            throw new Error("Error processing file " + advisedJoinpointsFile
                    + ".\n" + e);
        }
    }

    static boolean isSignaturePatternAccessControlled(String joinpointPattern) {
        if(! instance.doesAdviseFileExist) {
            System.out.println("File advise does not exist. Bypassing verification");
            return true;
        }

        for (String joinpoint : instance.joinpointsSignatures) {
            // Each line must contain "=", or indexOf returns -1 and subSequence throws. For
            // example, "a.B.m()=x" yields "a.B.m()".
            String joinpointName = joinpoint.subSequence(0, joinpoint.indexOf("=")).toString();

            if (ExpressionParser.areExpressionsEquivalent(joinpointName, joinpointPattern))
                return true;
        }

        return false;
    }
}
