package ch.ethz.xmldiff;

import ch.ethz.xmldiff.algorithms.DiffAlgorithm;
import ch.ethz.xmldiff.algorithms.movedetector.MoveDetector;
import ch.ethz.xmldiff.algorithms.simple.SimpleDiff;
import ch.ethz.xmldiff.emitter.Emitter;
import ch.ethz.xmldiff.emitter.SimpleDOMOutput;
import ch.ethz.xmldiff.emitter.XUpdateOutput;
import ch.ethz.xmldiff.parser.DOMBuilder;

import org.w3c.dom.Document;

/**
 * Starts the diff: parses two XML files, diffs them and prints the edit script as XUpdate, or
 * with -dom as the script's document.
 */
public class Main {

    /**
     * Usage: <code>[-dom] [-moves] old.xml new.xml</code>
     * @param args the options, then the old and the new file
     */
    public static void main(final String[] args) {
        boolean dom = false, moves = false, wrong = false;
        int i = 0;
        for (; i < args.length && args[i].startsWith("-"); i++) {
            dom |= args[i].equals("-dom");
            moves |= args[i].equals("-moves");
            wrong |= !args[i].equals("-dom") && !args[i].equals("-moves");
        }
        if (wrong || args.length - i != 2) {
            System.out.println("Usage: java -jar xmldiff.jar [-dom] [-moves] old.xml new.xml");
            return;
        }

        try {
            Document doc1 = DOMBuilder.parseDocument(args[i]);
            Document doc2 = DOMBuilder.parseDocument(args[i + 1]);

            DiffAlgorithm algorithm = new SimpleDiff();
            if (moves)
                algorithm = new MoveDetector(algorithm);
            Emitter emitter = dom ? new SimpleDOMOutput() : new XUpdateOutput();
            System.out.println(emitter.emit(algorithm.diff(doc1, doc2)));
        } catch (final Exception e) {
            System.err.println(e);
        }
    }
}
