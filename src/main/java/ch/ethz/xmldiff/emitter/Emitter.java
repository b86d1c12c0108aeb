package ch.ethz.xmldiff.emitter;

import ch.ethz.xmldiff.algorithms.EditScript;

import java.io.IOException;

/**
 * Turns a computed EditScript into one textual output format. Implementations return the whole
 * result in one buffer.
 */
public interface Emitter {
    /**
     * Converts an EditScript to the output format of the emitter.
     * @param d EditScript to be converted
     * @return The output format of the emitter, represented as a StringBuffer
     * @throws java.io.IOException
     */
    public StringBuffer emit(EditScript d) throws IOException;
}
